// Stand-in for the app's backend (part of StandInServer, a server that commands watches; not a rebuild of
// the real backend): the HTTP port. GET /d?dn=<host> is the HTTP-DNS lookup and answers with the stand-in's
// own address. POST /serviceapi?cmd=<cmd>&version=<v> carries a multipart/form-data body with the part
// "params" (the params as JSON) and, for uploads, the part "file"; the reply is flat JSON.
package com.selravan.kids.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

final class HttpPort {

    static final String API_PATH = "/serviceapi";

    private HttpPort() {
    }

    static HttpServer start(final StandInServer server, String host, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/d", exchange -> respond(exchange, "text/plain", server.host()));
        // A user's avatar by the picture id of getuserinfo, where ImageUriFactory addresses it.
        http.createContext(API_PATH + "/picture/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] picture = server.picture(path.substring(path.lastIndexOf('/') + 1));
            exchange.sendResponseHeaders(picture == null ? 404 : 200, picture == null ? -1 : picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture == null ? new byte[0] : picture);
            }
        });
        http.createContext(API_PATH, exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Map<String, byte[]> parts = parts(exchange.getRequestHeaders().getFirst("Content-Type"),
                    read(exchange.getRequestBody()));
            byte[] params = parts.get("params");
            JsonObject json = params == null ? new JsonObject()
                    : JsonParser.parseString(new String(params, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject reply = server.runHttp(query.get("cmd"), json, parts.get("file"));
            respond(exchange, "application/json; charset=UTF-8", reply.toString());
        });
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in http");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        return http;
    }

    private static void respond(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    /** The parts of a multipart/form-data body by name; any other body counts as the "params" part. */
    private static Map<String, byte[]> parts(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0 || !contentType.startsWith("multipart/form-data")) {
            parts.put("params", body);
            return parts;
        }
        // ISO-8859-1 maps bytes to chars one to one, so positions in the text are positions in body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "").trim();
        for (String part : text.split(Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
