package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * Stand-in for the app's own servers (notices, firmware information, account, error-log upload),
 * which can't be reached from here: a small HTTP server on this machine that a test or the start
 * starts, with the answers that the job needs. Starting it sets the setting {@link #SETTING} to its
 * address; the code that calls a server then sends https://host/path to
 * http://127.0.0.1:port/host/path, so one server stands for every host. It keeps every request it
 * gets, so a test can check what the code sent (an uploaded log, a posted token).
 * Starting it also stands in for Android's HTTP stack: Android's HttpURLConnection is OkHttp's,
 * which sends methods that the JVM's refuses (PATCH), so OkHttp's URL factory takes http and https
 * URLs, set once per JVM.
 */
public final class LocalServer {
    /** Java system property with the base address of this machine's server. */
    public static final String SETTING = "cameraconnect.server";

    /** One request as the server got it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, Answer> answers = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private static boolean androidHttp;

    private LocalServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on a free port of 127.0.0.1 and points the setting at it. */
    public static LocalServer start() throws IOException {
        useAndroidHttp();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        LocalServer local = new LocalServer(server);
        server.createContext("/", local::handle);
        server.start();
        System.setProperty(SETTING, local.baseUrl());
        return local;
    }

    private static synchronized void useAndroidHttp() {
        if (androidHttp) {
            return;
        }
        androidHttp = true;
        try {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadySet) {
            // A JVM takes one factory: this class of an earlier Robolectric sandbox set it.
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * What the server answers to method on "host/path" (the host and path of the URL that the code
     * names, without query). A request without an answer gets 404.
     */
    public LocalServer answer(String method, String hostAndPath, int status, String contentType, byte[] body) {
        answers.put(method + " /" + hostAndPath, new Answer(status, contentType, body));
        return this;
    }

    public LocalServer answerJson(String method, String hostAndPath, String json) {
        return answer(method, hostAndPath, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Stops the server and clears the setting, so the code calls the servers it names again. */
    public void stop() {
        server.stop(0);
        if (baseUrl().equals(System.getProperty(SETTING))) {
            System.clearProperty(SETTING);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            body = out.toByteArray();
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(new Request(method, path, exchange.getRequestURI().getQuery(),
                new LinkedHashMap<>(exchange.getRequestHeaders()), body));
        Answer answer = answers.get(method + " " + path);
        if (answer == null) {
            answer = new Answer(404, "text/plain", ("no answer for " + method + " " + path).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }
}
