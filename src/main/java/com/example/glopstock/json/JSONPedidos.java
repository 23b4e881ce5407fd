/*
 * Builds order request bodies by string concatenation and reads stored orders from the pedidos
 * file (path code 5) into Pedido objects with their lines. createJson builds the body for creating
 * an order from products and amounts. createPedidoAlbaran builds the conversion body, which names
 * an existing order by type, series and number. Its amounts are the pending quantities that
 * readPedido computes. readPedido reads each field in its own try, so a missing or malformed key
 * leaves only that field at its default instead of dropping the whole order.
 */
package com.example.glopstock.json;

import com.example.glopstock.Utilities;
import com.example.glopstock.models.Lineas_Pedidos;
import com.example.glopstock.models.Pedido;

import java.io.FileReader;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JSONPedidos {
//campos para crear pedido
private static final String ID_TERMINAL ="terminal_id";
/**
 * Keys for the create-order body. ID_PRODUCT and PRODUCT_AMOUNT are also used inside the
 * conversion body's lines.
 */
private static final String ID_PROVIDER ="provider_id";
private static final String LINES ="lines";
private static final String ID_PRODUCT ="product_id";
private static final String PRODUCT_AMOUNT ="product_amount";


    //campos para convertir en albaran
    private static final String ID_TIPO ="type_id";
    /**
     * Keys for reading stored order headers and lines, plus the conversion body. Several share a
     * string with the creation keys. ID_TERMINAL_CABECERA and ID_TERMINAL are both "terminal_id",
     * ID_PROVEEDOR and ID_PROVIDER are both "provider_id", and ID_ARTICULO and ID_PRODUCT are both
     * "product_id".
     */
    private static final String ID_SERIE ="serie_id";
    private static final String NUM_DOC ="num_doc";
    private static final String LINEA = "line";
    private static final String ID_TERMINAL_CABECERA ="terminal_id";
    private static final String ESTADO_PEDIDO ="order_status";
    private static final String FECHA_CREACION ="creation_date";
    private static final String ID_PROVEEDOR ="provider_id";
    private static final String NOMBRE_PROVEEDOR ="provider_name";
    private static final String FECHA_ENTREGA ="delivery_date";
    private static final String FECHA_RECEPT_FRA ="fecha_recept_fra";
    private static final String BASE1 ="base1";
    private static final String BASE2 ="base2";
    private static final String BASE3 ="base3";
    private static final String BASE4 ="base4";
    private static final String BASE5 ="base5";
    private static final String IVA1 ="tax1";
    private static final String IVA2 ="tax2";
    private static final String IVA3 ="tax3";
    private static final String IVA4 ="tax4";
    private static final String IVA5 ="tax5";
    private static final String TOTAL_IVA1 ="total_tax1";
    private static final String TOTAL_IVA2 ="total_tax2";
    private static final String TOTAL_IVA3 ="total_tax3";
    private static final String TOTAL_IVA4 ="total_tax4";
    private static final String TOTAL_IVA5 ="total_tax5";
    private static final String SUMA_BASES ="sum_bases";
    private static final String SUMA_IVAS ="sum_taxes";
    private static final String TOTAL_DOCUMENTO ="total_doc";
    private static final String ID_EMPLEADO ="employee_id";
    private static final String ID_ALMACEN_DESTINO ="id_almacen_destino";
    private static final String ID_ENVASE ="package_id";
    private static final String TOTAL_LINEA ="total_line";
    /**
     * SERVIDO is the quantity already delivered. readPedido subtracts it from CANTIDAD to get what
     * is still pending.
     */
    private static final String SERVIDO ="delivered";
    private static final String ID_ARTICULO ="product_id";
    private static final String DESCRIPCION_ARTICULO ="product_name";
    private static final String PRECIO ="price";
    /**
     * CANTIDAD is the ordered quantity on a stored line, read under the key "product_ud".
     */
    private static final String CANTIDAD ="product_ud";
    private static final String DTO ="dto";
    private static final String TOTAL_DTO ="total_dto";
    private static final String TOTAL_BRUTO ="total_bruto";
    private static final String IVA ="tax";
    private static final String BASE_IMP_IVA ="tax_amount";
    private static final String TOTAL_IVA ="total_tax";
    /**
     * When isUniPedido is true, "enviar": "1" is placed before the other keys. Every value,
     * numbers included, is written as a quoted string. For example, terminal 2, provider 7 and one
     * product 10 with amount 3 give
     * {"enviar":"1","terminal_id":"2","provider_id":"7","lines":[{"product_id":"10","product_amount":"3"}]},
     * apart from whitespace.
     */
    public static String createJson(Pedido pedido, boolean isUniPedido) {
        String JSONstring="{";
        if(isUniPedido){
            JSONstring+="\n    \"enviar\": \"1\",\n";
        }
        JSONstring+="\n    \""+ID_TERMINAL+"\": \""+pedido.getIdTerminal()+"\"," +
                "\n   \""+ID_PROVIDER+"\": \""+pedido.getIdProveedor()+"\"," +
                "\n  \""+LINES+"\": [\n  ";
        // A comma is added after each line object except the last. An empty product list still
        // yields a valid "lines": [] array.
        for(int i=0; i<pedido.getProductosPedidos().size();i++) {
            JSONstring+="{\n      \""+ID_PRODUCT+"\": \""+pedido.getProductosPedidos().get(i).getId()+"\"," +
                    "\n    \""+PRODUCT_AMOUNT+"\": \""+pedido.getProductosPedidos().get(i).getCantidadPedida()+"\"\n   }";
            if(i!=pedido.getProductosPedidos().size()-1){JSONstring+=",";}
        }
        // Closes the lines array and the outer object opened at the start. The whitespace inside
        // the string has no effect on the JSON.
        JSONstring+="\n   ]\n     }";


        return JSONstring;
    }
    /**
     * The order is identified by type_id, serie_id and num_doc. Each line carries its line number,
     * product id and getCantidad(). For lines that came from readPedido, that amount is the
     * pending quantity (ordered minus delivered), not the ordered one.
     */
    public static String createPedidoAlbaran(Pedido pedido) {
        String JSONstring="{";
        JSONstring+="\n    \""+ID_TIPO+"\": \""+pedido.getId_tipo()+"\"," +
                "\n   \""+ID_SERIE+"\": \""+pedido.getId_serie()+"\"," +
                "\n   \""+NUM_DOC+"\": \""+pedido.getNumero()+"\"," +
                "\n  \""+LINES+"\": [\n  ";
        // Commas are placed the same way as in createJson, so a Pedido without lines gives an
        // empty array.
        for(int i=0; i<pedido.getLin_ped().size();i++) {
            JSONstring+="{\n      \""+LINEA+"\": \""+pedido.getLin_ped().get(i).getLinea()+"\"," +
                    "\n      \""+ID_PRODUCT+"\": \""+pedido.getLin_ped().get(i).getId_articulo()+"\"," +
                    "\n    \""+PRODUCT_AMOUNT+"\": \""+pedido.getLin_ped().get(i).getCantidad()+"\"\n   }";
            if(i!=pedido.getLin_ped().size()-1){JSONstring+=",";}
        }
        JSONstring+="\n   ]\n     }";


        return JSONstring;
    }
    
    /**
     * Resolved once, when this class first loads. Code 5 does not create the folder, so the file
     * is only found if something else has written it.
     */
    private static final String  SDpedidosJSON = Utilities.getPathByNumXml(5);

    /**
     * Returns whatever orders were parsed before any failure. A missing file, a file that cannot
     * be parsed, or a top level that is not an array gives an empty list, and the exception is
     * only printed.
     */
    public static ArrayList<Pedido> readPedido() {

        ArrayList<Pedido> pedido = new ArrayList<Pedido>();
        try (FileReader reader = new FileReader(SDpedidosJSON)) {
            JSONParser parser = new JSONParser();

            // The file must hold a JSON array of order objects; any other top-level value fails
            // this cast.
            JSONArray pedidosArray = (JSONArray) parser.parse(reader);

            for (int i = 0; i < pedidosArray.size(); i++) {

                Pedido ped = new Pedido();
                ArrayList<Lineas_Pedidos> lin_ped = new ArrayList<Lineas_Pedidos>();
                // Elements that are not objects fail this cast, which ends the whole read and
                // keeps only the orders before it.
                JSONObject pedidoJson = (JSONObject) pedidosArray.get(i);

                // A missing key makes get return null, and toString then throws. A value that does
                // not parse also throws, for example "5.0" through Integer.valueOf. Either way the
                // field stays at Pedido's default. Going through toString accepts both 5 and "5".
                try {
                    ped.setId_tipo(Integer.valueOf(pedidoJson.get(ID_TIPO).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setId_serie(Integer.valueOf(pedidoJson.get(ID_SERIE).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setNumero(Integer.valueOf(pedidoJson.get(NUM_DOC).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setFecha_creacion(pedidoJson.get(FECHA_CREACION).toString());
                } catch (Exception e) {
                }
                try {
                    ped.setId_proveedor(Integer.valueOf(pedidoJson.get(ID_PROVEEDOR).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setNombre_proveedor(pedidoJson.get(NOMBRE_PROVEEDOR).toString());
                } catch (Exception e) {
                }
                try {
                    ped.setFecha_entrega(pedidoJson.get(FECHA_ENTREGA).toString());
                } catch (Exception e) {
                }
                try {
                    // Double.valueOf accepts both "12" and 12.5 here, because the value is first
                    // turned into text.
                    ped.setBase1(Double.valueOf(pedidoJson.get(BASE1).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setBase2(Double.valueOf(pedidoJson.get(BASE2).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setBase3(Double.valueOf(pedidoJson.get(BASE3).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setBase4(Double.valueOf(pedidoJson.get(BASE4).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setBase5(Double.valueOf(pedidoJson.get(BASE5).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setIva1(Double.valueOf(pedidoJson.get(IVA1).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setIva2(Double.valueOf(pedidoJson.get(IVA2).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setIva3(Double.valueOf(pedidoJson.get(IVA3).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setIva4(Double.valueOf(pedidoJson.get(IVA4).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setIva5(Double.valueOf(pedidoJson.get(IVA5).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setTotal_iva1(Double.valueOf(pedidoJson.get(TOTAL_IVA1).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setTotal_iva2(Double.valueOf(pedidoJson.get(TOTAL_IVA2).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setTotal_iva3(Double.valueOf(pedidoJson.get(TOTAL_IVA3).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setTotal_iva4(Double.valueOf(pedidoJson.get(TOTAL_IVA4).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setTotal_iva5(Double.valueOf(pedidoJson.get(TOTAL_IVA5).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setSuma_bases(Double.valueOf(pedidoJson.get(SUMA_BASES).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setSuma_ivas(Double.valueOf(pedidoJson.get(SUMA_IVAS).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setTotal_documento(Double.valueOf(pedidoJson.get(TOTAL_DOCUMENTO).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setId_almacen_destino(Integer.valueOf(pedidoJson.get(ID_ALMACEN_DESTINO).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setFechaRecepFact(pedidoJson.get(FECHA_RECEPT_FRA).toString());
                } catch (Exception e) {
                }
                try {
                    ped.setEstadoPedido(Integer.valueOf(pedidoJson.get(ESTADO_PEDIDO).toString()));
                } catch (Exception e) {
                }
                try {
                    // The header's terminal id is read from the same "terminal_id" key that
                    // createJson writes.
                    ped.setIdTerminal(Integer.valueOf(pedidoJson.get(ID_TERMINAL_CABECERA).toString()));
                } catch (Exception e) {
                }
                try {
                    ped.setIdEmpleado(Integer.valueOf(pedidoJson.get(ID_EMPLEADO).toString()));
                } catch (Exception e) {
                }

                // If LINES is missing, lineas stays null. lineas.size() then throws, and the
                // surrounding catch skips all lines, so the order is kept with an empty line list.
                JSONArray lineas = null;
                try {
                    lineas = (JSONArray) pedidoJson.get(LINES);
                } catch (Exception e) {
                }
                try {
                    // Each line is parsed with the same per-field pattern as the header. A field
                    // that fails stays at Lineas_Pedidos' default.
                    for (int j = 0; j < lineas.size(); j++) {
                        Lineas_Pedidos linea = new Lineas_Pedidos();
                        JSONObject lineasJSONObject = (JSONObject) lineas.get(j);
                        try {
                            linea.setIdTipo(Integer.valueOf(lineasJSONObject.get(ID_TIPO).toString()));
                        } catch (Exception e) {
                        }
                        try {
                            linea.setIdSerie(Integer.valueOf(lineasJSONObject.get(ID_SERIE).toString()));
                        } catch (Exception e) {
                        }
                        try {
                            linea.setNumero(Integer.valueOf(lineasJSONObject.get(NUM_DOC).toString()));
                        } catch (Exception e) {
                        }
                        try {
                            linea.setLinea(Integer.valueOf(lineasJSONObject.get(LINEA).toString()));
                        } catch (Exception e) {
                        }
                        try {
                            linea.setId_articulo(Integer.valueOf(lineasJSONObject.get(ID_ARTICULO).toString()));
                        } catch (Exception e) {
                        }
                        try {
                            linea.setDescripcion_articulo(lineasJSONObject.get(DESCRIPCION_ARTICULO).toString());
                        } catch (Exception e) {
                        }
                        try {
                            linea.setPrecio(Double.valueOf(lineasJSONObject.get(PRECIO).toString()));
                        } catch (Exception e) {
                        }
                        try {
                            // Stores the pending quantity, ordered minus delivered. For example,
                            // 10 ordered and 4 delivered give 6. If either key is missing or not
                            // numeric, cantidad keeps its default.
                            linea.setCantidad(Double.valueOf(lineasJSONObject.get(CANTIDAD).toString()) - Double.valueOf(lineasJSONObject.get(SERVIDO).toString()));
                        } catch (Exception e) {
                        }
                        try {
                            linea.setDto(Double.valueOf(lineasJSONObject.get(DTO).toString()));
                        } catch (Exception e) {
                        }
                        try {
                            linea.setTotal_linea(Double.valueOf(lineasJSONObject.get(TOTAL_LINEA).toString()));
                        } catch (Exception e) {
                        }
                        try {
                            linea.setIva(Double.valueOf(lineasJSONObject.get(IVA).toString()));
                        } catch (Exception e) {
                        }
                        try {
                            linea.setBase_imp_linea(Double.valueOf(lineasJSONObject.get(BASE_IMP_IVA).toString()));
                        } catch (Exception e) {
                        }
                        try {
                            linea.setId_envase(Integer.valueOf(lineasJSONObject.get(ID_ENVASE).toString()));
                        } catch (Exception e) {
                        }
                        try {
                            linea.setTotal_iva(Double.valueOf(lineasJSONObject.get(TOTAL_IVA).toString()));
                        } catch (Exception e) {
                        }
                        try {
                            linea.setTotal_dto(Double.valueOf(lineasJSONObject.get(TOTAL_DTO).toString()));
                        } catch (Exception e) {
                        }
                        try {
                            linea.setTotal_bruto(Double.valueOf(lineasJSONObject.get(TOTAL_BRUTO).toString()));
                        } catch (Exception e) {
                        }
                        try {
                            // The delivered amount is kept on its own as well, apart from the
                            // pending quantity computed above.
                            linea.setServido(Double.valueOf(lineasJSONObject.get(SERVIDO).toString()));
                        } catch (Exception e) {
                        }
                        try {
                            linea.setId_almacenDestino(Integer.valueOf(lineasJSONObject.get(ID_ALMACEN_DESTINO).toString()));
                        } catch (Exception e) {
                        }
                        // Only lines with something still pending are kept. 10 ordered and 10
                        // delivered gives 0, so that line is dropped. If this check throws, the
                        // remaining lines of this order are skipped.
                        try {
                            if (linea.getCantidad() > 0) {
                                lin_ped.add(linea);
                            }
                        } catch (Exception e) {
                            break;
                        }
                    }
                } catch (Exception e) { }
                // The line list is set even when it is empty, and the order is added either way.
                // An order with nothing pending still appears in the result.
                try {ped.setLin_ped(lin_ped);} catch (Exception e) {}
                pedido.add(ped);
            }

        } catch (Exception e) { e.printStackTrace(); }

        return pedido;
    }
}
