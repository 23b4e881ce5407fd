package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * STAND-IN for the cloud back office the app's API mode talks to, which can't be had here. It
 * serves, on 127.0.0.1 only, exactly the calls the app makes, from the terminals, providers (with
 * their order templates) and purchase orders of one data file (stubs/cloud/data.json). Orders that
 * the app posts or converts change the server's state in memory; the file is only read.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=stub.CloudServer -Dexec.classpathScope=test
 */
public class CloudServer {

    private final JSONObject data;
    private final Set<String> tokens = new HashSet<>();
    private HttpServer server;

    public CloudServer(String dataFile) throws Exception {
        data = (JSONObject) new JSONParser().parse(new FileReader(dataFile));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new CloudServer(args.length > 1 ? args[1] : "stubs/cloud/data.json").start(port);
        System.out.println("Stand-in cloud server on http://127.0.0.1:" + port + "/");
    }

    public CloudServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The purchase orders as the server holds them now. */
    public synchronized JSONArray orders() {
        return (JSONArray) data.get("orders");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String method = ex.getRequestMethod();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (method.equals("POST") && path.equals("auth/oauth/token")) {
                Map<String, String> credentials = form(body);
                if (!data.get("client_id").equals(credentials.get("client_id"))
                        || !data.get("client_secret").equals(credentials.get("client_secret"))) {
                    reply(ex, 401, message("error", "invalid_client"));
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                JSONObject res = message("access_token", token);
                res.put("token_type", "Bearer");
                res.put("expires_in", 3600);
                reply(ex, 200, res);
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
                reply(ex, 401, message("message", "Unauthenticated."));
                return;
            }
            String[] parts = path.split("/");
            if (method.equals("POST") && path.equals("auth/oauth/token/valid")) {
                reply(ex, 200, message("message", "Authenticated"));
            } else if (method.equals("GET") && path.equals("cloud/terminals")) {
                reply(ex, 200, data.get("terminals"));
            } else if (method.equals("GET") && path.equals("cloud/providers")) {
                JSONArray res = new JSONArray();
                for (Object p : (JSONArray) data.get("providers")) {
                    JSONObject provider = forTerminal((JSONObject) p, query.get("terminal"));
                    if (provider != null) {
                        provider.remove("order_templates");
                        res.add(provider);
                    }
                }
                reply(ex, 200, res);
            } else if (method.equals("GET") && parts.length == 3 && path.startsWith("cloud/providers/")) {
                JSONObject provider = forTerminal(provider(parts[2]), query.get("terminal"));
                reply(ex, provider == null ? 404 : 200, provider == null ? message("message", "Not found.") : provider);
            } else if (method.equals("GET") && path.equals("cloud/documents/purchase")) {
                JSONArray res = new JSONArray();
                for (Object o : orders()) {
                    JSONObject order = (JSONObject) o;
                    if (order.get("terminal_id").toString().equals(query.get("terminal"))
                            && order.get("provider_id").toString().equals(query.get("proveedor")) && pending(order)) {
                        res.add(order);
                    }
                }
                reply(ex, 200, res);
            } else if (method.equals("POST") && path.equals("cloud/documents/purchase")) {
                newOrder(ex, (JSONObject) new JSONParser().parse(body));
            } else if (method.equals("PUT") && parts.length == 4 && path.startsWith("cloud/documents/purchase/")) {
                deliver(ex, parts[3], query.get("terminal"), (JSONObject) new JSONParser().parse(body));
            } else {
                reply(ex, 404, message("message", "Not found."));
            }
        } catch (Exception e) {
            reply(ex, 422, message("message", "Invalid request: " + e));
        }
    }

    private void newOrder(HttpExchange ex, JSONObject body) throws IOException {
        JSONObject provider = provider(body.get("provider_id").toString());
        if (provider == null) {
            reply(ex, 422, message("message", "Unknown provider."));
            return;
        }
        long num = 0;
        for (Object o : orders()) {
            num = Math.max(num, ((Number) ((JSONObject) o).get("num_doc")).longValue());
        }
        JSONObject order = message("tipo", "Pedido");
        order.put("type_id", 1L);
        order.put("serie_id", 1L);
        order.put("num_doc", num + 1);
        order.put("creation_date", LocalDate.now().toString());
        order.put("terminal_id", Long.valueOf(body.get("terminal_id").toString()));
        order.put("provider_id", provider.get("provider_id"));
        order.put("provider_name", provider.get("name"));
        order.put("send_mail", "1".equals(body.get("enviar")));
        JSONArray lines = new JSONArray();
        for (Object l : (JSONArray) body.get("lines")) {
            JSONObject sent = (JSONObject) l;
            JSONObject product = null;
            for (Object p : (JSONArray) provider.get("order_templates")) {
                if (((JSONObject) p).get("product_id").toString().equals(sent.get("product_id").toString())) {
                    product = (JSONObject) p;
                }
            }
            if (product == null) {
                reply(ex, 422, message("message", "Product " + sent.get("product_id") + " is not in the provider's template."));
                return;
            }
            JSONObject line = message("line", lines.size() + 1L);
            line.put("product_id", product.get("product_id"));
            line.put("product_name", product.get("product_name"));
            line.put("product_ud", Double.valueOf(sent.get("product_amount").toString()));
            line.put("delivered", 0.0);
            lines.add(line);
        }
        order.put("lines", lines);
        orders().add(order);
        reply(ex, 201, order);
    }

    private void deliver(HttpExchange ex, String num, String terminal, JSONObject body) throws IOException {
        for (Object o : orders()) {
            JSONObject order = (JSONObject) o;
            if (order.get("num_doc").toString().equals(num) && order.get("terminal_id").toString().equals(terminal)) {
                for (Object l : (JSONArray) body.get("lines")) {
                    JSONObject sent = (JSONObject) l;
                    for (Object ol : (JSONArray) order.get("lines")) {
                        JSONObject line = (JSONObject) ol;
                        if (line.get("line").toString().equals(sent.get("line").toString())) {
                            line.put("delivered", ((Number) line.get("delivered")).doubleValue()
                                    + Double.parseDouble(sent.get("product_amount").toString()));
                        }
                    }
                }
                JSONObject res = new JSONObject(order);
                res.put("tipo", "Albaran");
                reply(ex, 200, res);
                return;
            }
        }
        reply(ex, 404, message("message", "Order " + num + " not found for terminal " + terminal + "."));
    }

    private static boolean pending(JSONObject order) {
        for (Object l : (JSONArray) order.get("lines")) {
            JSONObject line = (JSONObject) l;
            if (((Number) line.get("product_ud")).doubleValue() > ((Number) line.get("delivered")).doubleValue()) {
                return true;
            }
        }
        return false;
    }

    private JSONObject provider(String id) {
        for (Object p : (JSONArray) data.get("providers")) {
            if (((JSONObject) p).get("provider_id").toString().equals(id)) {
                return (JSONObject) p;
            }
        }
        return null;
    }

    /** A copy of the provider as seen from one terminal, or null when it serves another. */
    private static JSONObject forTerminal(JSONObject provider, String terminal) {
        if (provider == null || !((JSONArray) provider.get("terminals")).contains(Long.valueOf(terminal))) {
            return null;
        }
        JSONObject copy = new JSONObject(provider);
        copy.remove("terminals");
        copy.put("terminal_id", Long.valueOf(terminal));
        return copy;
    }

    private static JSONObject message(String key, Object value) {
        JSONObject res = new JSONObject();
        res.put(key, value);
        return res;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> res = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            res.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return res;
    }

    private static void reply(HttpExchange ex, int status, Object json) throws IOException {
        byte[] bytes = ((JSONAware) json).toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
