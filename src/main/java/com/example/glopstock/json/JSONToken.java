package com.example.glopstock.json;

import com.example.glopstock.Utilities;

import java.io.FileReader;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Reads the token response saved at Utilities.getPathByNumXml(1).
 */
public class JSONToken {

    /**
     * The saved access_token, or "" when there is no file or no token in it.
     */
    public static String readAccessTocken() {
        try (FileReader reader = new FileReader(Utilities.getPathByNumXml(1))) {
            JSONParser parser = new JSONParser();
            JSONObject token = (JSONObject) parser.parse(reader);
            return token.get("access_token").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
