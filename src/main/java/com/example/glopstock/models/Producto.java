/*
 * Product data holder shared by supplier order templates and orders. It adds per-order state:
 * cantidadPedida and the seleccionado flag.
 */
package com.example.glopstock.models;

public class Producto {
    private int id;
    private String nombre;
    private String codigoBarras;
    private String namePos;
    private String fechaCreacion;
    private String fechaModificacion;
    private int idGrupoCocina;
    /**
     * Null after the no-arg constructor until set; JSONProveedores sets one on every template
     * product it builds.
     */
    private Parametros parametros;
    private int idFormato;
    private String descripcion_grupoCocina;
    private String tipoEnvase;
    /**
     * Neither constructor sets this, so it starts at 0.0.
     */
    private double cantidadPedida;
    /**
     * Starts false on both constructors; only setSeleccionado changes it.
     */
    private boolean seleccionado = false;

    public Producto() {
    }

    /**
     * The parameter order differs from the field order: descripcion_grupoCocina comes fourth,
     * before namePos, and both are Strings. Swapped positional arguments compile without error but
     * store values in the wrong fields.
     */
    public Producto(int id, String nombre, String codigoBarras, String descripcion_grupoCocina, String namePos, String fechaCreacion, String fechaModificacion, int idGrupoCocina, Parametros parametros, int idFormato, String tipoEnvase) {
        this.id = id;
        this.nombre = nombre;
        this.codigoBarras = codigoBarras;
        this.namePos = namePos;
        this.fechaCreacion = fechaCreacion;
        this.fechaModificacion = fechaModificacion;
        this.idGrupoCocina = idGrupoCocina;
        this.parametros = parametros;
        this.idFormato = idFormato;
        this.descripcion_grupoCocina = descripcion_grupoCocina;
        this.tipoEnvase = tipoEnvase;
    }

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

    public String getCodigoBarras() {
        return codigoBarras;
    }

    public void setCodigoBarras(String codigoBarras) {
        this.codigoBarras = codigoBarras;
    }

    public String getNamePos() {
        return namePos;
    }

    public void setNamePos(String namePos) {
        this.namePos = namePos;
    }

    public String getFechaCreacion() {
        return fechaCreacion;
    }

    public void setFechaCreacion(String fechaCreacion) {
        this.fechaCreacion = fechaCreacion;
    }

    public String getFechaModificacion() {
        return fechaModificacion;
    }

    public void setFechaModificacion(String fechaModificacion) {
        this.fechaModificacion = fechaModificacion;
    }

    public int getIdGrupoCocina() {
        return idGrupoCocina;
    }

    public void setIdGrupoCocina(int idGrupoCocina) {
        this.idGrupoCocina = idGrupoCocina;
    }

    public Parametros getParametros() {
        return parametros;
    }

    /**
     * Stores the given object by reference, so products sharing one Parametros see each other's
     * changes.
     */
    public void setParametros(Parametros parametros) {
        this.parametros = parametros;
    }

    public int getIdFormato() {
        return idFormato;
    }

    public void setIdFormato(int idFormato) {
        this.idFormato = idFormato;
    }

    public String getDescripcion_grupoCocina() {
        return descripcion_grupoCocina;
    }

    public void setDescripcion_grupoCocina(String descripcion_grupoCocina) {
        this.descripcion_grupoCocina = descripcion_grupoCocina;
    }

    public String getTipoEnvase() {
        return tipoEnvase;
    }

    public void setTipoEnvase(String tipoEnvase) {
        this.tipoEnvase = tipoEnvase;
    }

    public double getCantidadPedida() {
        return cantidadPedida;
    }

    public void setCantidadPedida(double cantidadPedida) {
        this.cantidadPedida = cantidadPedida;
    }

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }
}
