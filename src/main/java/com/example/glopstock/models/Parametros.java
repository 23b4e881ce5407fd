package com.example.glopstock.models;

/**
 * Stock figures of a product in an order template.
 */
public class Parametros {
    private double stock;
    private double pedidoMinimo;

    public double getStock() {
        return stock;
    }

    public void setStock(double stock) {
        this.stock = stock;
    }

    public double getPedidoMinimo() {
        return pedidoMinimo;
    }

    public void setPedidoMinimo(double pedidoMinimo) {
        this.pedidoMinimo = pedidoMinimo;
    }
}
