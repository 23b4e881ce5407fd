/*
 * Turns a small integer code into the path of a JSON file in an "InventarioGlop" folder under
 * external storage. Callers pass a code and then read or write the file at the returned path. Only
 * code 0 creates the folder.
 */
package com.example.glopstock;

import android.os.Environment;

import java.io.File;

public class Utilities {
    public static final String EMAIL = "noreply@mail.example";
    public static final String PASSWORD = "YOUR_PASSWORD";
    public static String SDcardPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * Built once, when the class loads, from the external storage root. A trailing slash is
     * included so the file names below can be appended directly.
     */
    public static String SDcardPathInventario= SDcardPath + "/InventarioGlop/";
    private static String listas = "listas";
    private static String terminales = "terminales";
    private static String proveedores = "proveedores";
    private static String productos = "productos";
    private static String pedidos = "pedidos";
    private static String token = "token";

    /**
     * Codes 0 to 5 map to listas, token, terminales, proveedores, productos and pedidos; any other
     * code returns null. Only code 0 creates the folder when it is missing, and mkdir creates that
     * one level only. A path for codes 1 to 5 can point into a folder that does not exist yet.
     */
    public static   String getPathByNumXml(int num) {

        switch (num) {
            case 0:
                File inv = new File(SDcardPathInventario);
                if (!inv.exists()) inv.mkdir();
                return SDcardPathInventario + listas + ".json";
            case 1:
                return SDcardPathInventario + token + ".json";
            case 2:
                return SDcardPathInventario + terminales + ".json";
            case 3:
                return SDcardPathInventario + proveedores + ".json";
            case 4:
                return SDcardPathInventario + productos + ".json";
            case 5:
                return SDcardPathInventario + pedidos + ".json";
            default:
                return null;
        }
    }


}
