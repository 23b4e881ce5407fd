package com.example.glopstock.models;

/**
 * A point-of-sale terminal of the API account. toString is the spinner text and the value saved
 * as the "terminal" preference.
 */
public class Terminal {
    private int id;
    private String descripcion;

    public Terminal(int id, String descripcion) {
        this.id = id;
        this.descripcion = descripcion;
    }

    public int getId() {
        return id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    @Override
    public String toString() {
        return id + " - " + descripcion;
    }
}
