/*
 * Stand-in for the SDK's HTTP servers (the maker's servers are not here): one small HTTP server
 * of the JDK on 127.0.0.1 and a free port that answers each endpoint the code calls, computed
 * from the request. start() points the SDK's base URL at it (system property
 * ConfigCenter.SERVER_PROPERTY). Each area registers its endpoints in a class of its own, named
 * in AREAS. Replies have the SDK servers' form {"retcode", "message", "data"}.
 */
package com.torvinor.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class LocalServer {
    /** An area's endpoints: registers each with server.register(path, handler). */
    public interface Endpoints {
        void register(LocalServer server);
    }

    /** Each area's endpoints, one line each. */
    private static final List<Endpoints> AREAS = Arrays.asList(
            new UgcEndpoints(),
            new PassportEndpoints(),
            new PayEndpoints(),
            new LoginEndpoints(),
            new NoticeEndpoints(),
            new PhoneEndpoints()
    );

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        /** The path under the base URL, without a leading "/". */
        public final String path;
        public final Map<String, String> query;
        /** Header names in lower case. */
        public final Map<String, String> headers;
        public final String body;
        /** Every value of each query name, in order (for names given more than once, like "ids[]"). */
        public final Map<String, List<String>> queryAll;

        Request(String method, String path, Map<String, List<String>> queryAll, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = new LinkedHashMap<>();
            queryAll.forEach((name, values) -> query.put(name, values.get(values.size() - 1)));
            this.queryAll = queryAll;
            this.headers = headers;
            this.body = body;
        }

        /** The body as a JSON object (an empty one when there is no body). */
        public JsonObject json() {
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }
    }

    public static final class Reply {
        final int status;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();
        String contentType = "application/json; charset=utf-8";

        private Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        /** A web page. */
        public static Reply page(String html) {
            Reply reply = new Reply(200, html);
            reply.contentType = "text/html; charset=utf-8";
            return reply;
        }

        public static Reply ok(Object data) {
            return reply(0, "OK", data);
        }

        public static Reply fail(int retcode, String message) {
            return reply(retcode, message, null);
        }

        private static Reply reply(int retcode, String message, Object data) {
            JsonObject json = new JsonObject();
            json.addProperty("retcode", retcode);
            json.addProperty("message", message);
            json.add("data", GSON.toJsonTree(data));
            return new Reply(200, json.toString());
        }

        /** This reply with a header (a redirect's Location, …). */
        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /** A bare HTTP status, such as 500. */
        public static Reply http(int status) {
            return new Reply(status, "");
        }
    }

    private static final Gson GSON = new Gson();
    private static LocalServer running;

    private final HttpServer server;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    /** Every request, as "METHOD path", for tests to read. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    private LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "local-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::serve);
        server.start();
        for (Endpoints area : AREAS) {
            area.register(this);
        }
    }

    /** Starts the server once and points the SDK's base URL at it. */
    public static synchronized LocalServer start() throws IOException {
        if (running == null) {
            running = new LocalServer();
        }
        System.setProperty("combo.server", running.baseUrl());
        return running;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A path that ends with "/" also answers every path under it. */
    public void register(String path, Handler handler) {
        handlers.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        requests.add(exchange.getRequestMethod() + " " + path);
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestMethod(), path,
                query(exchange.getRequestURI().getRawQuery()), headers, body);
        Handler handler = handlers.get(path);
        for (int slash = path.lastIndexOf('/'); handler == null && slash > 0; slash = path.lastIndexOf('/', slash - 1)) {
            handler = handlers.get(path.substring(0, slash + 1));
        }
        Reply reply;
        try {
            reply = handler == null ? Reply.http(404) : handler.handle(request);
        } catch (Exception e) {
            reply = Reply.http(500);
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.computeIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8), k -> new java.util.ArrayList<>())
                        .add(URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
