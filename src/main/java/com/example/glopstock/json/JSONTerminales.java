/*
 * Parses the terminal file at Utilities.getPathByNumXml(2), an array of objects with terminal_id
 * and description, into Terminal objects in file order. Any read or parse failure is printed, and
 * the terminals gathered so far are returned.
 */
package com.example.glopstock.json;

import com.example.glopstock.Utilities;
import com.example.glopstock.models.Terminal;

import java.io.FileReader;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Reads the terminals saved at Utilities.getPathByNumXml(2) from "cloud/terminals".
 */
public class JSONTerminales {

    /**
     * Never returns null: a missing or unreadable file gives an empty list.
     */
    public static ArrayList<Terminal> readTerminales() {
        ArrayList<Terminal> terminales = new ArrayList<>();
        try (FileReader reader = new FileReader(Utilities.getPathByNumXml(2))) {
            JSONParser parser = new JSONParser();
            JSONArray terminalesArray = (JSONArray) parser.parse(reader);
            for (int i = 0; i < terminalesArray.size(); i++) {
                JSONObject terminalJson = (JSONObject) terminalesArray.get(i);
                // terminal_id goes through toString, so Integer.valueOf accepts it whether
                // json-simple returned a Long or a string; a missing key throws and stops the
                // loop.
                terminales.add(new Terminal(Integer.valueOf(terminalJson.get("terminal_id").toString()),
                        terminalJson.get("description").toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return terminales;
    }
}
