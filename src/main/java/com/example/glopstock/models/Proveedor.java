/*
 * Plain provider bean filled through its setters. Most contact fields are write-only here, while
 * id, nombre and the order template can be read back.
 */
package com.example.glopstock.models;

import java.util.ArrayList;

/**
 * Provider record as read from the API. toString is the text the provider lists show.
 */
public class Proveedor {
    private int id;
    private String nombre;
    private String ciudad;
    private String direccion;
    private int cp;
    private String region;
    private String nif;
    private String pais;
    private String telefono;
    private String fax;
    private int id_terminal;
    /**
     * This field has no initializer, so getPlantillaPedidos returns null until setPlantillaPedidos
     * is called. The setter keeps the very list passed in rather than a copy.
     */
    private ArrayList<Producto> plantillaPedidos;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public void setCp(int cp) {
        this.cp = cp;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setNif(String nif) {
        this.nif = nif;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setId_terminal(int id_terminal) {
        this.id_terminal = id_terminal;
    }

    public ArrayList<Producto> getPlantillaPedidos() {
        return plantillaPedidos;
    }

    public void setPlantillaPedidos(ArrayList<Producto> plantillaPedidos) {
        this.plantillaPedidos = plantillaPedidos;
    }

    /**
     * Returns nombre alone, so two providers with the same name look identical in a list, and a
     * provider whose name was never set gives null.
     */
    @Override
    public String toString() {
        return nombre;
    }
}
