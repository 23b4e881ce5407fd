/*
 * Loads supplier records from a JSON file, whose path is resolved once from
 * Utilities.getPathByNumXml(3), into Proveedor objects. Each supplier's order templates become
 * Producto entries, and each entry carries a Parametros holding its stock and minimum order.
 * readProveedores expects a top-level array, while readProveedor expects a single object; both use
 * the same key-by-key mapping. provider_id and name are read unguarded, whereas every other
 * supplier field sits in its own try, so a missing or unparsable value just leaves that setter
 * uncalled. Failures are printed and never rethrown.
 */
package com.example.glopstock.json;

import com.example.glopstock.Utilities;
import com.example.glopstock.models.Parametros;
import com.example.glopstock.models.Producto;
import com.example.glopstock.models.Proveedor;

import java.io.FileReader;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JSONProveedores {
    /**
     * Resolved at class initialisation, so both methods always read the same file, and a path
     * change takes effect only after the class is reloaded.
     */
    private static final String SDproveedoresJSON = Utilities.getPathByNumXml(3);

    /**
     * The outer catch wraps the whole loop, so a bad record stops the read and returns the
     * suppliers built before it. For example, if the second of three records lacks provider_id,
     * the result holds one supplier. A missing file or an empty array yields an empty list, never
     * null.
     */
    public static ArrayList<Proveedor> readProveedores() {
        ArrayList<Proveedor> proveedores = new ArrayList<>();
        try (FileReader reader = new FileReader(SDproveedoresJSON)) {
            JSONParser parser = new JSONParser();
            // A top-level object instead of an array fails this cast, which is caught below and
            // gives an empty list.
            JSONArray proveedoresArray = (JSONArray) parser.parse(reader);

            for (int i = 0; i < proveedoresArray.size(); i++) {
                Proveedor proveedor = new Proveedor();
                JSONObject proveedorJson = (JSONObject) proveedoresArray.get(i);
                // These two keys are not guarded: a missing key makes get return null, and
                // toString then throws, which aborts the whole read.
                proveedor.setId(Integer.valueOf(proveedorJson.get("provider_id").toString()));
                proveedor.setNombre(proveedorJson.get("name").toString());
                // json-simple's get returns null for an absent key, so toString throws and the
                // empty catch skips the field, leaving the Proveedor default.
                try {
                    proveedor.setCiudad(proveedorJson.get("city").toString());
                } catch (Exception e) {
                }
                try {
                    proveedor.setDireccion(proveedorJson.get("address").toString());
                } catch (Exception e) {
                }
                try {
                    // Going through toString accepts both a JSON number such as 28001 and the
                    // string "28001"; a value such as "28001.0" fails Integer.valueOf and the
                    // postal code stays unset.
                    proveedor.setCp(Integer.valueOf(proveedorJson.get("postal_code").toString()));
                } catch (Exception e) {
                }
                try {
                    proveedor.setRegion(proveedorJson.get("region").toString());
                } catch (Exception e) {
                }
                try {
                    proveedor.setNif(proveedorJson.get("nif").toString());
                } catch (Exception e) {
                }
                try {
                    proveedor.setPais(proveedorJson.get("country").toString());
                } catch (Exception e) {
                }
                try {
                    proveedor.setTelefono(proveedorJson.get("phone").toString());
                } catch (Exception e) {
                }
                try {
                    proveedor.setFax(proveedorJson.get("fax").toString());
                } catch (Exception e) {
                }
                try {
                    proveedor.setId_terminal(Integer.valueOf(proveedorJson.get("terminal_id").toString()));
                } catch (Exception e) {
                }
                try {
                    // If order_templates is absent, productos is null and size() throws. The same
                    // happens if any template lacks product_id, format_name, product_name or
                    // format_id. Either way the partly built list is dropped, setPlantillaPedidos
                    // is never called and the supplier is still added without templates.
                    JSONArray productos = (JSONArray) proveedorJson.get("order_templates");
                    ArrayList<Producto> ped = new ArrayList<>();
                    for (int j = 0; j < productos.size(); j++) {
                        Producto producto = new Producto();
                        JSONObject productoJson = (JSONObject) productos.get(j);
                        producto.setId(Integer.valueOf(productoJson.get("product_id").toString()));
                        producto.setTipoEnvase(productoJson.get("format_name").toString());
                        producto.setNombre(productoJson.get("product_name").toString());
                        producto.setIdFormato(Integer.valueOf(productoJson.get("format_id").toString()));
                        Parametros param = new Parametros();
                        try {
                            // Stock rounded to three decimals
                            param.setStock(Math.round(Double.valueOf(productoJson.get("stock").toString()) * 1000) / 1000D);
                        } catch (Exception e) {
                        }
                        try {
                            param.setPedidoMinimo(Double.valueOf(productoJson.get("order_min").toString()));
                        } catch (Exception e) {
                            // Unlike stock, a missing or non-numeric minimum order is set to 0
                            // explicitly.
                            param.setPedidoMinimo(0D);
                        }
                        producto.setParametros(param);
                        ped.add(producto);
                    }
                    proveedor.setPlantillaPedidos(ped);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached even when the template block failed, so a supplier with broken templates
                // is kept.
                proveedores.add(proveedor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return proveedores;
    }

    /**
     * Maps a file holding a single supplier object, using the same rules as readProveedores. It
     * returns null when the file can't be read, the top level is not an object, or provider_id or
     * name is missing. A template failure still returns the supplier without templates.
     */
    public static Proveedor readProveedor() {
        try (FileReader reader = new FileReader(SDproveedoresJSON)) {
            JSONParser parser = new JSONParser();
            JSONObject proveedorJson = (JSONObject) parser.parse(reader);
            Proveedor proveedor = new Proveedor();

            proveedor.setId(Integer.valueOf(proveedorJson.get("provider_id").toString()));
            proveedor.setNombre(proveedorJson.get("name").toString());
            try {
                proveedor.setCiudad(proveedorJson.get("city").toString());
            } catch (Exception e) {
            }
            try {
                proveedor.setDireccion(proveedorJson.get("address").toString());
            } catch (Exception e) {
            }
            try {
                proveedor.setCp(Integer.valueOf(proveedorJson.get("postal_code").toString()));
            } catch (Exception e) {
            }
            try {
                proveedor.setRegion(proveedorJson.get("region").toString());
            } catch (Exception e) {
            }
            try {
                proveedor.setNif(proveedorJson.get("nif").toString());
            } catch (Exception e) {
            }
            try {
                proveedor.setPais(proveedorJson.get("country").toString());
            } catch (Exception e) {
            }
            try {
                proveedor.setTelefono(proveedorJson.get("phone").toString());
            } catch (Exception e) {
            }
            try {
                proveedor.setFax(proveedorJson.get("fax").toString());
            } catch (Exception e) {
            }
            try {
                proveedor.setId_terminal(Integer.valueOf(proveedorJson.get("terminal_id").toString()));
            } catch (Exception e) {
            }
            try {
                JSONArray productos = (JSONArray) proveedorJson.get("order_templates");
                ArrayList<Producto> ped = new ArrayList<>();
                for (int j = 0; j < productos.size(); j++) {
                    Producto producto = new Producto();
                    JSONObject productoJson = (JSONObject) productos.get(j);
                    producto.setId(Integer.valueOf(productoJson.get("product_id").toString()));
                    producto.setTipoEnvase(productoJson.get("format_name").toString());
                    producto.setNombre(productoJson.get("product_name").toString());
                    producto.setIdFormato(Integer.valueOf(productoJson.get("format_id").toString()));
                    Parametros param = new Parametros();
                    try {
                        // Stock rounded to three decimals
                        param.setStock(Math.round(Double.valueOf(productoJson.get("stock").toString()) * 1000) / 1000D);
                    } catch (Exception e) {
                    }
                    try {
                        param.setPedidoMinimo(Double.valueOf(productoJson.get("order_min").toString()));
                    } catch (Exception e) {
                        param.setPedidoMinimo(0D);
                    }
                    producto.setParametros(param);
                    ped.add(producto);
                }
                proveedor.setPlantillaPedidos(ped);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning inside the try still closes the reader through try-with-resources.
            return proveedor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
