/*
 * Stand-in for the app's own server, which can't be had here. A small working replacement on the
 * JDK's com.sun.net.httpserver: it keeps its data in memory (seeded from stubs/server/data) and
 * answers each servlet by the last segment of the request path, whatever the prefix (/alviria,
 * /app, /farmapp, /forum name the same server). Wire format: stubs/README.md.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class AppServer {

    /** One servlet: the request's parameters (query and form body) and its raw body; returns the answer. */
    public interface Servlet {
        Answer handle(Map<String, String> params, byte[] body) throws Exception;
    }

    /** An answer: content type and bytes. */
    public static class Answer {
        final String type;
        final byte[] bytes;

        public Answer(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    public final Store store;
    // concurrent: a servlet may add another while requests are served (an uploaded picture's)
    private final Map<String, Servlet> servlets = new ConcurrentHashMap<String, Servlet>();
    private HttpServer http;

    public AppServer(Store store) {
        this.store = store;
        LoginServlets.register(this);
        NewsServlets.register(this);
        ContactServlets.register(this);
        ExpertServlets.register(this);
        ForumServlets.register(this);
        SettingsServlets.register(this);
    }

    /** Pictures and packages: a path under /upload/ answers data/upload/... as it is stored. */
    static final String UPLOAD = "/upload/";

    private static Servlet file(final String path) {
        final InputStream in = AppServer.class.getResourceAsStream("/stubdata" + path);
        if (in == null) return null;
        return new Servlet() {
            public Answer handle(Map<String, String> params, byte[] body) throws Exception {
                return new Answer(path.endsWith(".png") ? "image/png" : "application/octet-stream", readAll(in));
            }
        };
    }

    public void add(String name, Servlet servlet) {
        servlets.put(name, servlet);
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        http = listen(port, this::serve);
        return http.getAddress().getPort();
    }

    /** The server's own address once started, http://127.0.0.1:PORT; answers build full addresses on it. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** An HTTP server on 127.0.0.1 at the port (0: a free one), all paths to the handler, started. */
    static HttpServer listen(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Servlet servlet = servlets.get(path.substring(path.lastIndexOf('/') + 1));
        int upload = path.indexOf(UPLOAD);
        if (servlet == null && upload >= 0) {
            servlet = file(path.substring(upload));
        }
        byte[] body = readAll(ex.getRequestBody());
        Answer answer;
        int status = 200;
        try {
            if (servlet == null) {
                status = 404;
                answer = text("no servlet " + path);
            } else {
                Map<String, String> params = new HashMap<String, String>();
                parse(ex.getRequestURI().getRawQuery(), params);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type == null || !type.startsWith("multipart/")) {
                    parse(new String(body, "UTF-8"), params);
                }
                synchronized (store) {
                    answer = servlet.handle(params, body);
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = text(String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", answer.type);
        ex.sendResponseHeaders(status, answer.bytes.length == 0 ? -1 : answer.bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(answer.bytes);
        out.close();
    }

    /** Reads "a=1&b=2" (also "a=1&&b=2": the empty pair is skipped) into params. */
    static void parse(String form, Map<String, String> params) throws IOException {
        if (form == null) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty() || eq <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    public static Answer text(String s) {
        try {
            return new Answer("text/plain; charset=UTF-8", s.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Answer json(Object o) {
        Answer a = text(String.valueOf(o));
        return new Answer("application/json; charset=UTF-8", a.bytes);
    }

    /** A yes/no answer, {"changeInt": n}, as BaseURL.parseJSON reads it. */
    public static Answer change(boolean ok) throws Exception {
        return json(new JSONObject().put("changeInt", ok ? 1 : 0));
    }

    public static JSONArray array(Iterable<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject row : rows) a.put(row);
        return a;
    }
}
