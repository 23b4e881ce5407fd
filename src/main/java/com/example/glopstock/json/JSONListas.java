/*
 * Converts the device's count lists between Lista/Producto objects and a JSON array in the file at
 * Utilities.getPathByNumXml(0). readListasXML parses the whole file into new objects, and
 * saveListas serialises the lists it is given for that same path. Each article keeps only its
 * barcode, product name and amount. Container type and Parametros are not written, and reading
 * fills them with "" and a fresh Parametros.
 */
package com.example.glopstock.json;

import com.example.glopstock.Utilities;
import com.example.glopstock.models.Lista;
import com.example.glopstock.models.Parametros;
import com.example.glopstock.models.Producto;
import com.example.glopstock.ui.configuracion.ConfiguracionFragment;

import java.io.FileReader;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Reads and writes the local documents kept at Utilities.getPathByNumXml(0): an array of lists,
 * each with its name and its counted articles (barcode, name, quantity).
 */
public class JSONListas {
    /**
     * These keys are shared by readListasXML and saveListas, so a saved file only reads back if
     * both keep using the same ones.
     */
    private static final String NOMBRE = "name";
    private static final String ARTICULOS = "articles";
    private static final String CODIGO = "barcode";
    private static final String DESCRIPCION = "product_name";
    private static final String CANTIDAD = "amount";

    /**
     * Never returns null: a missing or unreadable file gives an empty list.
     */
    public static ArrayList<Lista> readListasXML() {
        ArrayList<Lista> listas = new ArrayList<>();
        try (FileReader reader = new FileReader(Utilities.getPathByNumXml(0))) {
            JSONParser parser = new JSONParser();
            JSONArray listasArray = (JSONArray) parser.parse(reader);
            for (int i = 0; i < listasArray.size(); i++) {
                JSONObject listaJson = (JSONObject) listasArray.get(i);
                // A list without "name", or an article missing one of its three keys, throws a
                // NullPointerException that ends the whole read; lists added before it are still
                // returned.
                Lista lista = new Lista(listaJson.get(NOMBRE).toString());
                JSONArray articulos = (JSONArray) listaJson.get(ARTICULOS);
                for (int j = 0; j < articulos.size(); j++) {
                    JSONObject articuloJson = (JSONObject) articulos.get(j);
                    Producto articulo = new Producto();
                    articulo.setCodigoBarras(articuloJson.get(CODIGO).toString());
                    articulo.setNombre(articuloJson.get(DESCRIPCION).toString());
                    // json-simple may give amount back as a Double or a Long. Going through
                    // toString and Double.valueOf accepts both, so 3 and 3.0 both become 3.0.
                    articulo.setCantidadPedida(Double.valueOf(articuloJson.get(CANTIDAD).toString()));
                    articulo.setTipoEnvase("");
                    articulo.setParametros(new Parametros());
                    lista.getArticulos().add(articulo);
                }
                listas.add(lista);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listas;
    }

    public static void saveListas(ArrayList<Lista> listas) {
        // The JSON is built in the order of listas and of each list's articles, which is the order
        // readListasXML returns them in.
        JSONArray listasArray = new JSONArray();
        for (Lista lista : listas) {
            JSONArray articulos = new JSONArray();
            for (Producto articulo : lista.getArticulos()) {
                JSONObject articuloJson = new JSONObject();
                articuloJson.put(CODIGO, articulo.getCodigoBarras());
                articuloJson.put(DESCRIPCION, articulo.getNombre());
                articuloJson.put(CANTIDAD, articulo.getCantidadPedida());
                articulos.add(articuloJson);
            }
            JSONObject listaJson = new JSONObject();
            listaJson.put(NOMBRE, lista.getNombre());
            listaJson.put(ARTICULOS, articulos);
            listasArray.add(listaJson);
        }
        // Every list has to be passed in, because the text handed over here holds only the lists
        // in this call.
        ConfiguracionFragment.compruebaYcopia(listasArray.toJSONString(), Utilities.getPathByNumXml(0));
    }
}
