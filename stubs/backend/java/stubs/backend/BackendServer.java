// Stands in for the app's backend, which cannot be had: a small working replacement on the
// JDK's HTTP server (loopback only) with in-memory state loaded from seed.json. It serves the
// endpoints that the app's Api class calls.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The HTTP side: API requests under {@code /1.0/} (JSON, no envelope), {@code POST batch},
 * placeholder PNGs under {@code /img/} and plain HTML pages under {@code /web/}.
 */
public class BackendServer {

    static final String PREFIX = "/1.0/";
    /** Written into seed URLs; replaced by {@code http://127.0.0.1:PORT} whenever an answer is sent. */
    static final String HOST_TOKEN = "@HOST@";
    static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping()
            .create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final String host;
    private final Store store;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    @SuppressWarnings("unchecked")
    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        Map<String, Object> seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("/stubs/backend/seed.json")) {
            if (in == null) {
                throw new IOException("stubs/backend/seed.json is not on the class path");
            }
            seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
        }
        store = new Store(seed, this::log);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a backend on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            backend.log("backend started at " + backend.baseUrl());
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("backend could not start: " + e.getMessage(), e);
        }
    }

    public String baseUrl() {
        return host + PREFIX;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** A copy of the log lines (requests, SMS codes as {@code SMS to <mobile>: <code>}). */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /**
     * Test-only: the payment provider's confirmation, which nothing else gives. Marks a bill's
     * (or one order's) unpaid orders as paid.
     */
    public void markPaid(String billOrOrderId) {
        synchronized (store) {
            store.markPaid(billOrOrderId);
        }
    }

    /** Test-only: moves a paid or cash order on one step, pending (2) to delivering (3) to done (4). */
    public void advanceOrder(String orderId) {
        synchronized (store) {
            store.advanceOrder(orderId);
        }
    }

    /** Test-only: moves the backend's clock forward (code expiry, the daily punch, coupon ends). */
    public void advanceClock(long seconds) {
        synchronized (store) {
            store.advanceClock(seconds);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.baseUrl());
        Thread.currentThread().join();
    }

    void log(String line) {
        if (line.startsWith("SMS to ") || line.startsWith("backend ")) {
            System.out.println(line);
        }
        synchronized (log) {
            log.add(line);
            if (log.size() > 5000) {
                log.subList(0, 1000).clear();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith(PREFIX)) {
                handleApi(ex);
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path), null);
            } else if (path.startsWith("/web/")) {
                String html;
                synchronized (store) {
                    html = store.webPage(path.substring(5), ex.getRequestHeaders().getFirst("X-Session-Token"));
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "<html><body>404</body></html>" : html).replace(HOST_TOKEN, host)
                                .getBytes(StandardCharsets.UTF_8), null);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), null);
            }
        } catch (RuntimeException e) {
            log("backend error: " + e);
            byte[] body = GSON.toJson(Store.map("code", 500, "message", "服务器开小差了，请稍后再试"))
                    .getBytes(StandardCharsets.UTF_8);
            send(ex, 500, "application/json; charset=utf-8", body, null);
        } finally {
            ex.close();
        }
    }

    private void handleApi(HttpExchange ex) throws IOException {
        Headers h = ex.getRequestHeaders();
        String method = ex.getRequestMethod().toUpperCase();
        String override = h.getFirst("X-HTTP-Method-Override");
        if ("POST".equals(method) && override != null && !override.isEmpty()) {
            method = override.toUpperCase();
        }
        String raw = ex.getRequestURI().getRawPath().substring(PREFIX.length());
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> headers = new LinkedHashMap<>();
        for (String name : new String[]{"X-Session-Token", "X-Device-Id", "X-Campus-Id", "X-Coordinate"}) {
            String v = h.getFirst(name);
            if (v != null && !v.isEmpty()) {
                headers.put(name, v);
            }
        }
        Store.Res res;
        Object body = null;
        try {
            body = parseBody(ex.getRequestBody());
            if ("POST".equals(method) && "batch".equals(raw)) {
                res = new Store.Res(200, batch(body, headers), null);
            } else {
                res = dispatch(method, raw, query, body, headers);
            }
        } catch (Store.ApiError e) {
            res = e.toRes();
        }
        log(method + " " + PREFIX + raw + (query == null ? "" : "?" + query) + " -> " + res.status);
        byte[] out = GSON.toJson(res.body).replace(HOST_TOKEN, host).getBytes(StandardCharsets.UTF_8);
        send(ex, res.status, "application/json; charset=utf-8", out,
                res.link == null ? null : "<" + res.link.replace(HOST_TOKEN, host) + ">; rel=\"next\"");
    }

    private Store.Res dispatch(String method, String rawPath, String rawQuery, Object body, Map<String, String> headers) {
        List<String> segs = new ArrayList<>();
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty()) {
                segs.add(decode(s));
            }
        }
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        synchronized (store) {
            return store.handle(new Store.Req(method, segs, q, body, headers));
        }
    }

    /** {"requests":[{method, path:"/1.0/...?...", body?}]} -> [{status, body}] in the same order. */
    private List<Object> batch(Object body, Map<String, String> headers) {
        Object requests = body instanceof Map ? ((Map<?, ?>) body).get("requests") : null;
        if (!(requests instanceof List)) {
            throw new Store.ApiError(400, "批量请求格式错误");
        }
        List<Object> out = new ArrayList<>();
        for (Object o : (List<?>) requests) {
            Store.Res res;
            try {
                if (!(o instanceof Map)) {
                    throw new Store.ApiError(400, "批量请求格式错误");
                }
                Map<?, ?> r = (Map<?, ?>) o;
                String method = String.valueOf(r.get("method")).toUpperCase();
                String path = r.get("path") instanceof String ? (String) r.get("path") : "";
                if (!path.startsWith(PREFIX)) {
                    throw new Store.ApiError(404, "接口不存在");
                }
                path = path.substring(PREFIX.length());
                int qm = path.indexOf('?');
                String rawPath = qm < 0 ? path : path.substring(0, qm);
                if ("batch".equals(rawPath)) {
                    throw new Store.ApiError(400, "批量请求不能嵌套");
                }
                res = dispatch(method, rawPath, qm < 0 ? null : path.substring(qm + 1), r.get("body"), headers);
            } catch (Store.ApiError e) {
                res = e.toRes();
            }
            out.add(Store.map("status", res.status, "body", res.body));
        }
        return out;
    }

    private static Object parseBody(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(text, Object.class);
        } catch (JsonParseException e) {
            throw new Store.ApiError(400, "请求格式错误");
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String link) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (link != null) {
            ex.getResponseHeaders().set("Link", link);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Placeholder image: a 32x32 PNG of one solid colour picked from the path.

    private static final int[] PALETTE = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x90A4AE};

    static byte[] png(String path) {
        int rgb = PALETTE[Math.floorMod(path.hashCode(), PALETTE.length)];
        int size = 32;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
