/*
 * Holds the figures of one purchase-order line as a plain bean filled through its setters.
 * ItemFragment reads the selection flag to choose the lines of a delivery note, its select-all box
 * sets every line's flag, and ordenarLista puts the selected lines first. Of the amounts, only
 * cantidad has a getter in this class.
 */
package com.example.glopstock.models;

/**
 * One line of a purchase order. cantidad is what is still pending (ordered less delivered) and
 * seleccionado marks the lines chosen to convert into a delivery note.
 */
public class Lineas_Pedidos {
    /**
     * idTipo, idSerie and numero have setters but no getters. The delivery note built in
     * ItemFragment.convertir takes its type, series and number from the Pedido, not from these
     * fields.
     */
    private int idTipo;
    private int idSerie;
    private int numero;
    private int linea;
    private int id_articulo;
    private String descripcion_articulo;
    private double precio;
    private double cantidad;
    private double dto;
    private double total_linea;
    private double iva;
    private double base_imp_linea;
    private int id_envase;
    private double total_iva;
    private double total_dto;
    private double total_bruto;
    private double servido;
    private int id_almacenDestino;
    /**
     * Starts false, so a line joins a conversion only once something sets it, such as
     * ItemFragment's select-all box; the sort in ItemFragment.ordenarLista puts true before false.
     */
    private boolean seleccionado = false;

    public void setIdTipo(int idTipo) {
        this.idTipo = idTipo;
    }

    public void setIdSerie(int idSerie) {
        this.idSerie = idSerie;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public int getLinea() {
        return linea;
    }

    public void setLinea(int linea) {
        this.linea = linea;
    }

    public int getId_articulo() {
        return id_articulo;
    }

    public void setId_articulo(int id_articulo) {
        this.id_articulo = id_articulo;
    }

    public String getDescripcion_articulo() {
        return descripcion_articulo;
    }

    public void setDescripcion_articulo(String descripcion_articulo) {
        this.descripcion_articulo = descripcion_articulo;
    }

    public void setPrecio(double precio) {
        this.precio = precio;
    }

    public double getCantidad() {
        return cantidad;
    }

    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }

    public void setDto(double dto) {
        this.dto = dto;
    }

    public void setTotal_linea(double total_linea) {
        this.total_linea = total_linea;
    }

    public void setIva(double iva) {
        this.iva = iva;
    }

    public void setBase_imp_linea(double base_imp_linea) {
        this.base_imp_linea = base_imp_linea;
    }

    public void setId_envase(int id_envase) {
        this.id_envase = id_envase;
    }

    public void setTotal_iva(double total_iva) {
        this.total_iva = total_iva;
    }

    public void setTotal_dto(double total_dto) {
        this.total_dto = total_dto;
    }

    public void setTotal_bruto(double total_bruto) {
        this.total_bruto = total_bruto;
    }

    public void setServido(double servido) {
        this.servido = servido;
    }

    public void setId_almacenDestino(int id_almacenDestino) {
        this.id_almacenDestino = id_almacenDestino;
    }

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }
}
