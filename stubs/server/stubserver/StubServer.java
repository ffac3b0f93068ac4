// Stand-in for the app's servers (the booster server and the account server), which can't be had here.
// One small HTTP server on 127.0.0.1: the start command and the tests start it on the port of the build's
// server setting (R.string.server_url, Maven property server.url). Each server's paths live in its own
// Routes class; they keep their state in memory for as long as the server runs. A Range request gets its part
// (206 with Content-Range), as file servers answer downloaders.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    /** One request as the routes see it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            path = uri.getPath();
            query = parseForm(uri.getRawQuery());
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Form fields of a url-encoded body, or the query when the body is not a form. */
        public Map<String, String> form() {
            String type = headers.getOrDefault("content-type", "");
            return type.startsWith("application/x-www-form-urlencoded") ? parseForm(text()) : query;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /** An answer: status, content type and bytes. */
    public static final class Response {
        public final int status;
        public final String type;
        public final byte[] body;
        /** Bytes a second the body is sent at; 0: at once. */
        public final int rate;

        public Response(int status, String type, byte[] body) {
            this(status, type, body, 0);
        }

        public Response(int status, String type, byte[] body, int rate) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.rate = rate;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response status(int status, String message) {
            return new Response(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The paths of one server: answers a request, or null when the path is not its own. */
    public interface Routes {
        Response handle(Request request) throws Exception;
    }

    private final HttpServer http;
    private final Routes[] routes;

    private StubServer(HttpServer http, Routes... routes) {
        this.http = http;
        this.routes = routes;
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port) with the given routes. */
    public static StubServer start(int port, Routes... routes) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer server = new StubServer(http, routes);
        http.createContext("/", server::serve);
        http.setExecutor(Executors.newCachedThreadPool()); // slow downloads hold their threads
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            response = null;
            for (Routes r : routes) {
                response = r.handle(request);
                if (response != null) break;
            }
            if (response == null) response = Response.status(404, "no such path: " + request.path);
            String range = request.header("Range"); // "bytes=from-[to]", as downloaders ask for a part
            if (response.status == 200 && range != null && range.startsWith("bytes=") && response.body.length > 0) {
                String[] fromTo = range.substring(6).split("-", -1);
                int from = Integer.parseInt(fromTo[0]);
                int to = fromTo[1].isEmpty() ? response.body.length - 1 : Math.min(Integer.parseInt(fromTo[1]), response.body.length - 1);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + response.body.length);
                response = new Response(206, response.type, Arrays.copyOfRange(response.body, from, to + 1), response.rate);
            }
        } catch (Exception e) {
            response = Response.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            int step = response.rate > 0 ? response.rate / 8 : Math.max(response.body.length, 1);
            for (int at = 0; at < response.body.length; at += step) {
                out.write(response.body, at, Math.min(step, response.body.length - at));
                out.flush();
                if (response.rate > 0 && at + step < response.body.length) Thread.sleep(125);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }
}
