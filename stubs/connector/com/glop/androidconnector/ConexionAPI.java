package com.glop.androidconnector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the maker's own API client library, which can't be had here. It makes real HTTP
 * calls with the four methods the app uses, against the base URL in the system property
 * "conexionapi.url" (default: http://localhost:8080/, the stand-in cloud server in stubs/cloud).
 * Each call returns the response body, error bodies included.
 */
public class ConexionAPI {

    private final String baseUrl = System.getProperty("conexionapi.url", "http://localhost:8080/");

    /** Asks a token for the client credentials: POST auth/oauth/token. */
    public String getTocken(String id, String secret) throws IOException {
        String form = "grant_type=client_credentials&client_id=" + URLEncoder.encode(id, "UTF-8")
                + "&client_secret=" + URLEncoder.encode(secret, "UTF-8");
        return send("POST", null, "auth/oauth/token", form, "application/x-www-form-urlencoded");
    }

    public String get(String token, String path) throws IOException {
        return send("GET", token, path, null, null);
    }

    public String post(String token, String body, String path) throws IOException {
        return send("POST", token, path, body, "application/json");
    }

    public String put(String token, String path, String body) throws IOException {
        return send("PUT", token, path, body, "application/json");
    }

    private String send(String method, String token, String path, String body, String type) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        con.setRequestMethod(method);
        con.setConnectTimeout(10000);
        con.setReadTimeout(30000);
        con.setRequestProperty("Accept", "application/json");
        if (token != null) {
            con.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", type + "; charset=utf-8");
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                res.write(buf, 0, n);
            }
            return res.toString("UTF-8");
        } finally {
            con.disconnect();
        }
    }
}
