/*
 * Holds one purchase order as plain state with no logic of its own. It stores header data (type,
 * series, number, dates, supplier, destination warehouse, status, terminal, employee), five tax
 * slots and document totals, and either a list of Lineas_Pedidos or a list of Producto. Nothing is
 * computed: bases, tax amounts and totals are stored exactly as set, so callers must keep them
 * consistent.
 */
package com.example.glopstock.models;

import java.util.ArrayList;

public class Pedido {
    private int id_tipo;
    private int id_serie;
    private int numero;
    /**
     * Dates are kept as strings, and the class applies no format or parsing.
     */
    private String fecha_creacion;
    private int id_proveedor;
    private String nombre_proveedor;
    private String fecha_entrega;
    /**
     * base1 to base5, iva1 to iva5 and total_iva1 to total_iva5 form five parallel slots matched
     * by suffix. Nothing derives total_iva from base and iva; with base1 = 100 and iva1 = 21,
     * total_iva1 stays 0 until it is set.
     */
    private double base1;
    private double base2;
    private double base3;
    private double base4;
    private double base5;
    private double iva1;
    private double iva2;
    private double iva3;
    private double iva4;
    private double iva5;
    private double total_iva1;
    private double total_iva2;
    private double total_iva3;
    private double total_iva4;
    private double total_iva5;
    /**
     * These sums are independent fields: changing a base or a tax amount does not update them.
     */
    private double suma_bases;
    private double suma_ivas;
    private double total_documento;
    private int id_almacen_destino;
    private String fechaRecepFact;
    /**
     * Stored as a bare int; the class defines no allowed values.
     */
    private int estadoPedido;
    private int idTerminalCabecera;
    private int idEmpleado;
    /**
     * Stays null until setLin_ped is called; neither constructor fills it.
     */
    private ArrayList<Lineas_Pedidos> lin_ped;

    public int getIdTerminal() {
        return idTerminal;
    }

    public void setIdTerminal(int idTerminal) {
        this.idTerminal = idTerminal;
    }

    /**
     * Separate from idTerminalCabecera; only the three-argument constructor and setIdTerminal
     * write it.
     */
    private int idTerminal;

    public int getIdProveedor() {
        return idProveedor;
    }

    public void setIdProveedor(int idProveedor) {
        this.idProveedor = idProveedor;
    }

    /**
     * Separate from id_proveedor: getIdProveedor and getId_proveedor read different fields, and
     * setting one leaves the other unchanged.
     */
    private int idProveedor;
    /**
     * Alternative to lin_ped for holding order contents as Producto objects. Only the
     * three-argument constructor and its setter fill it.
     */
    private ArrayList<Producto> productosPedidos;

    public ArrayList<Producto> getProductosPedidos() {
        return productosPedidos;
    }

    public void setProductosPedidos(ArrayList<Producto> productosPedidos) {
        this.productosPedidos = productosPedidos;
    }

    /**
     * Sets only the terminal, supplier and product list. The list is kept by reference, so the
     * caller's later edits show through. All other fields keep their Java defaults.
     */
    public Pedido(int idTerminal, int idProveedor, ArrayList<Producto> productosPedidos) {
        this.idTerminal = idTerminal;
        this.idProveedor = idProveedor;
        this.productosPedidos = productosPedidos;
    }

    /**
     * Leaves numbers at 0 and strings and lists at null, so callers must null-check lin_ped and
     * productosPedidos.
     */
    public Pedido(){

    }


    public int getId_tipo() {
        return id_tipo;
    }

    public void setId_tipo(int id_tipo) {
        this.id_tipo = id_tipo;
    }

    public int getId_serie() {
        return id_serie;
    }

    public void setId_serie(int id_serie) {
        this.id_serie = id_serie;
    }

    public int getNumero() {
        return numero;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public String getFecha_creacion() {
        return fecha_creacion;
    }

    public void setFecha_creacion(String fecha_creacion) {
        this.fecha_creacion = fecha_creacion;
    }

    public int getId_proveedor() {
        return id_proveedor;
    }

    public void setId_proveedor(int id_proveedor) {
        this.id_proveedor = id_proveedor;
    }

    public String getNombre_proveedor() {
        return nombre_proveedor;
    }

    public void setNombre_proveedor(String nombre_proveedor) {
        this.nombre_proveedor = nombre_proveedor;
    }

    public String getFecha_entrega() {
        return fecha_entrega;
    }

    public void setFecha_entrega(String fecha_entrega) {
        this.fecha_entrega = fecha_entrega;
    }

    public double getBase1() {
        return base1;
    }

    public void setBase1(double base1) {
        this.base1 = base1;
    }

    public double getBase2() {
        return base2;
    }

    public void setBase2(double base2) {
        this.base2 = base2;
    }

    public double getBase3() {
        return base3;
    }

    public void setBase3(double base3) {
        this.base3 = base3;
    }

    public double getBase4() {
        return base4;
    }

    public void setBase4(double base4) {
        this.base4 = base4;
    }

    public double getBase5() {
        return base5;
    }

    public void setBase5(double base5) {
        this.base5 = base5;
    }

    public double getIva1() {
        return iva1;
    }

    public void setIva1(double iva1) {
        this.iva1 = iva1;
    }

    public double getIva2() {
        return iva2;
    }

    public void setIva2(double iva2) {
        this.iva2 = iva2;
    }

    public double getIva3() {
        return iva3;
    }

    public void setIva3(double iva3) {
        this.iva3 = iva3;
    }

    public double getIva4() {
        return iva4;
    }

    public void setIva4(double iva4) {
        this.iva4 = iva4;
    }

    public double getIva5() {
        return iva5;
    }

    public void setIva5(double iva5) {
        this.iva5 = iva5;
    }

    public double getTotal_iva1() {
        return total_iva1;
    }

    public void setTotal_iva1(double total_iva1) {
        this.total_iva1 = total_iva1;
    }

    public double getTotal_iva2() {
        return total_iva2;
    }

    public void setTotal_iva2(double total_iva2) {
        this.total_iva2 = total_iva2;
    }

    public double getTotal_iva3() {
        return total_iva3;
    }

    public void setTotal_iva3(double total_iva3) {
        this.total_iva3 = total_iva3;
    }

    public double getTotal_iva4() {
        return total_iva4;
    }

    public void setTotal_iva4(double total_iva4) {
        this.total_iva4 = total_iva4;
    }

    public double getTotal_iva5() {
        return total_iva5;
    }

    public void setTotal_iva5(double total_iva5) {
        this.total_iva5 = total_iva5;
    }

    public double getSuma_bases() {
        return suma_bases;
    }

    public void setSuma_bases(double suma_bases) {
        this.suma_bases = suma_bases;
    }

    public double getSuma_ivas() {
        return suma_ivas;
    }

    public void setSuma_ivas(double suma_ivas) {
        this.suma_ivas = suma_ivas;
    }

    public double getTotal_documento() {
        return total_documento;
    }

    public void setTotal_documento(double total_documento) {
        this.total_documento = total_documento;
    }

    public int getId_almacen_destino() {
        return id_almacen_destino;
    }

    public void setId_almacen_destino(int id_almacen_destino) {
        this.id_almacen_destino = id_almacen_destino;
    }

    public String getFechaRecepFact() {
        return fechaRecepFact;
    }

    public void setFechaRecepFact(String fechaRecepFact) {
        this.fechaRecepFact = fechaRecepFact;
    }

    public int getEstadoPedido() {
        return estadoPedido;
    }

    public void setEstadoPedido(int estadoPedido) {
        this.estadoPedido = estadoPedido;
    }

    public int getIdTerminalCabecera() {
        return idTerminalCabecera;
    }

    public void setIdTerminalCabecera(int idTerminalCabecera) {
        this.idTerminalCabecera = idTerminalCabecera;
    }

    public int getIdEmpleado() {
        return idEmpleado;
    }

    public void setIdEmpleado(int idEmpleado) {
        this.idEmpleado = idEmpleado;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this order.
     */
    public ArrayList<Lineas_Pedidos> getLin_ped() {
        return lin_ped;
    }

    public void setLin_ped(ArrayList<Lineas_Pedidos> lin_ped) {
        this.lin_ped = lin_ped;
    }
}
