// Stand-in for the news site's XML-RPC server (xmlrpc.php), which can't be had here. It answers
// cs.getLive, cs.getHome and cs.getUltimaOra from a JSON data file, read anew on every call:
// {"live": "<url or empty>", "sezioni": [{"nome", "slug", "immagine"}], "posts": [{"sezione", "tipo", ..., "updateTime"}]}
package newssite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSiteServer {
    private static final Pattern METHOD = Pattern.compile("<methodName>\\s*([^<\\s]+)\\s*</methodName>");

    private final Path data;
    private final HttpServer server;

    /** Listens on 127.0.0.1 at the given port (0 for a free one). */
    public NewsSiteServer(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/xmlrpc.php", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/xmlrpc.php";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher method = METHOD.matcher(request);
        String body;
        try {
            String answer = answer(method.find() ? method.group(1) : "");
            body = "<params><param><value><string>" + escape(answer) + "</string></value></param></params>";
        } catch (IllegalArgumentException | JSONException e) {
            body = "<fault><value><struct>"
                    + "<member><name>faultCode</name><value><int>-32601</int></value></member>"
                    + "<member><name>faultString</name><value><string>" + escape(e.getMessage()) + "</string></value></member>"
                    + "</struct></value></fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\"?><methodResponse>" + body + "</methodResponse>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String method) throws IOException, JSONException {
        JSONObject site = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        switch (method) {
            case "cs.getLive":
                return site.optString("live", "");
            case "cs.getHome":
                JSONArray home = new JSONArray();
                JSONArray sezioni = site.getJSONArray("sezioni");
                for (int i = 0; i < sezioni.length(); i++) {
                    JSONObject sezione = sezioni.getJSONObject(i);
                    home.put(new JSONObject()
                            .put("nome", sezione.getString("nome"))
                            .put("slug", sezione.getString("slug"))
                            .put("immagine", sezione.getString("immagine"))
                            .put("posts", posts(site, sezione.getString("slug"))));
                }
                return home.toString();
            case "cs.getUltimaOra":
                return posts(site, "ultima-ora").toString();
            default:
                throw new IllegalArgumentException("metodo sconosciuto: " + method);
        }
    }

    /** The posts of one section, newest updateTime first. */
    private static JSONArray posts(JSONObject site, String sezione) throws JSONException {
        List<JSONObject> scelti = new ArrayList<>();
        JSONArray posts = site.getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getString("sezione").equals(sezione)) {
                scelti.add(posts.getJSONObject(i));
            }
        }
        scelti.sort(Comparator.comparingLong((JSONObject post) -> post.optLong("updateTime")).reversed());
        return new JSONArray(scelti);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
