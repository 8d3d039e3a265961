// Stand-in for the app's server: a small HTTP server on 127.0.0.1 that answers the app's calls by path.
package yxserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs an HTTP server on the loopback address whose requests are handled on a cached thread pool,
 * each under the lock of one shared Store, which also guards latestCode and markPaid. A GET under
 * /pic/ or /up/ returns stored image bytes or 404. A multipart body is answered only at a path
 * ending /uploadImage.action, where its first file part goes to Api.upload. Any other request
 * merges query and form-body parameters, with body values overriding, and passes them to Api.call.
 * A null answer gives 404, any other answer is sent as JSON, and an exception gives 500 with its
 * text.
 */
public class StubServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store;
    private final Api api;

    private StubServer(int port, String seedPath) throws Exception {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort(), seedPath);
        api = new Api(store);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on port (0: any free port) with the seed file of the system property yxserver.seed. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port, System.getProperty("yxserver.seed", "stubs/server/seed.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }

    /** The newest SMS code made for (phone, type), or null. */
    public String latestCode(String phone, String type) {
        synchronized (store) {
            JSONObject c = store.codes.get(phone + "#" + type);
            return c == null ? null : c.getString("code");
        }
    }

    /** Settles an unpaid order as paid by an outside channel (Alipay, WeChat): answers its points, or -1 when no such unpaid order. */
    public int markPaid(String orderNo) {
        synchronized (store) {
            JSONObject o = store.order(orderNo);
            if (o == null || o.getIntValue("order_state") != 0 || o.getBooleanValue("cancelled")) return -1;
            return store.settle(o, "outside");
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 1) System.setProperty("yxserver.seed", args[1]);
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[yxserver] stand-in for the app's server listening on http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            JSONObject answer;
            synchronized (store) {
                if (ex.getRequestMethod().equals("GET") && (path.startsWith("/pic/") || path.startsWith("/up/"))) {
                    byte[] img = store.picture(path.substring(1));
                    send(ex, img == null ? 404 : 200, URLConnection.guessContentTypeFromName(path), img == null ? new byte[0] : img);
                    return;
                }
                if (type != null && type.startsWith("multipart/form-data")) {
                    answer = path.endsWith("/uploadImage.action") ? upload(body, type) : null;
                } else {
                    Map<String, String> p = form(ex.getRequestURI().getRawQuery());
                    p.putAll(form(new String(body, StandardCharsets.UTF_8)));
                    answer = api.call(path, p);
                }
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, path.startsWith("/sns/") ? "application/json" : "application/json;charset=UTF-8",
                    JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The first file part of a multipart body. */
    private JSONObject upload(byte[] body, String type) {
        String text = new String(body, StandardCharsets.ISO_8859_1), boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("filename=")) continue;
            String name = part.substring(0, head).replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
            String data = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            return api.upload(data.getBytes(StandardCharsets.ISO_8859_1), ext.matches("\\.[a-z]{3,4}") ? ext : ".jpg");
        }
        return api.upload(null, "");
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }
}
