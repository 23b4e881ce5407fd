package com.example.glopstock.models;

import java.util.ArrayList;

/**
 * A local stock-count document: its name and the articles counted in it.
 */
public class Lista {
    private String nombre;
    private ArrayList<Producto> articulos = new ArrayList<>();

    public Lista(String nombre) {
        this.nombre = nombre;
    }

    public String getNombre() {
        return nombre;
    }

    public ArrayList<Producto> getArticulos() {
        return articulos;
    }

    @Override
    public String toString() {
        return nombre;
    }
}
