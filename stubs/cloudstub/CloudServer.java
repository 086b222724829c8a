/*
 * STAND-IN for the Zalnovel cloud API (R.string.api_url), a server that commands other machines and
 * cannot run here. A small HTTP server on the JDK's com.sun.net.httpserver that keeps its state in
 * memory and answers the /api/1.0/... paths the app calls with what it computes from the requests
 * (the JSON fields the app's parsers read). Errors are a non-2xx status with the body
 * {"error_code": N, "error_info": "..."} that the app's error listeners read; 102 means the API key
 * sent in "Authorization: Basic <api key>" is unknown (the app then logs out). A path it does not
 * know gets 404. The login code it "e-mails" is kept and can be read with issuedCode(email).
 *
 * Start: CloudServer.start(port) from a test (0 = any free port), or `bash stubs/run-cloud.sh [port [seed.json]]`
 * (the seed file holds the maker's/operator's rows: see seed(json) and the CloudRoutes* comments).
 * A test adds such rows with server.state.table("factory").put(uid, json) or server.seed(text), and
 * reads the login code it "e-mailed" with issuedCode(email); a run from the shell finds it printed.
 * It speaks HTTPS (api_url is https://, as LogAdapter's video links expect) with a self-signed certificate for
 * 127.0.0.1 that the JDK's keytool makes once into KEY_STORE; a client trusts it by taking that file as its
 * trust store (javax.net.ssl.trustStore, password KEY_PASSWORD), as the tests do.
 */
package cloudstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class CloudServer {

    /** An answer: HTTP status and body. */
    public static final class Reply {
        public final int status;
        public final String body;
        public byte[] bytes;
        public String type = "application/json; charset=utf-8";

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        /** A file answer (uploaded images, video fragments). */
        static Reply file(byte[] bytes, String type) {
            Reply reply = new Reply(200, "");
            reply.bytes = bytes;
            reply.type = type;
            return reply;
        }
    }

    /** A failed call: the app reads error_code from the body. */
    public static final class ApiError extends Exception {
        final int status;
        final int code;

        public ApiError(int status, int code, String info) {
            super(info);
            this.status = status;
            this.code = code;
        }
    }

    /** One request as the handlers see it: query, form or JSON body, and the caller. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> form = new HashMap<>();
        public JSONObject json;
        public JSONArray jsonArray;
        public byte[] raw;
        public String apiKey;

        Call(String method, String path, String apiKey) {
            this.method = method;
            this.path = path;
            this.apiKey = apiKey;
        }

        /** A parameter from the query, the form or the JSON body, in that order. */
        public String param(String name) {
            if (query.containsKey(name)) return query.get(name);
            if (form.containsKey(name)) return form.get(name);
            if (json != null && json.has(name) && !json.isNull(name)) return json.opt(name).toString();
            return null;
        }

        public String require(String name) throws ApiError {
            String value = param(name);
            if (value == null) throw new ApiError(400, 400, "missing parameter " + name);
            return value;
        }
    }

    public interface Handler {
        Object handle(Call call) throws ApiError, JSONException;
    }

    static final String HELP_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Troubleshooting</title></head><body>"
            + "<h1>Troubleshooting</h1><p>Let the app run in the background: allow it in its settings.</p>"
            + "<button onclick=\"everou.startEverouAppSettings()\">App settings</button>"
            + "<pre id=\"info\"></pre><script>document.getElementById('info').textContent = everou.getDeviceInfo();</script>"
            + "</body></html>";

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    public final CloudState state = new CloudState();

    /** The stand-in's key store (certificate for 127.0.0.1), relative to the project directory. */
    public static final String KEY_STORE = "target/cloudstub/tls.p12";
    public static final String KEY_PASSWORD = "cloudstub";

    private CloudServer(int port) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        http = https;
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        CloudRoutes.register(this);
    }

    /** A TLS context serving the certificate of KEY_STORE, which keytool makes first if it is missing. */
    private static javax.net.ssl.SSLContext tls() throws IOException {
        java.io.File store = new java.io.File(KEY_STORE);
        try {
            if (!store.exists()) {
                store.getParentFile().mkdirs();
                java.io.File made = new java.io.File(store.getParentFile(), "tls-" + UUID.randomUUID() + ".p12");
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", made.getPath(), "-storetype", "PKCS12", "-storepass", KEY_PASSWORD, "-alias", "cloud",
                        "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "3650")
                        .redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0) throw new IOException("keytool could not make " + made);
                java.nio.file.Files.move(made.toPath(), store.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
            try (InputStream in = new java.io.FileInputStream(store)) {
                keys.load(in, KEY_PASSWORD.toCharArray());
            }
            javax.net.ssl.KeyManagerFactory managers = javax.net.ssl.KeyManagerFactory.getInstance(
                    javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, KEY_PASSWORD.toCharArray());
            javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static CloudServer start(int port) throws IOException {
        CloudServer server = new CloudServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's R.string.api_url must hold to reach this server. */
    public String baseUrl() {
        return "https://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** The last login code issued to this e-mail (what the app's user would read in the mail). */
    public String issuedCode(String email) {
        synchronized (state) {
            return state.codes.get(email);
        }
    }

    /**
     * Adds the rows only a maker or an operator creates, from JSON text of the form
     * {"factory": {"<uid>": {...}}, "cards": {"<code>": {...}}, ...} (table -> key -> row).
     */
    public void seed(String json) throws JSONException {
        JSONObject tables = new JSONObject(json);
        synchronized (state) {
            for (java.util.Iterator<String> t = tables.keys(); t.hasNext(); ) {
                String table = t.next();
                JSONObject rows = tables.getJSONObject(table);
                for (java.util.Iterator<String> k = rows.keys(); k.hasNext(); ) {
                    String key = k.next();
                    state.table(table).put(key, rows.getJSONObject(key));
                }
            }
        }
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Exception e) {
            reply = new Reply(500, error(500, String.valueOf(e)));
        }
        byte[] body = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        // the maker's troubleshooting page (R.string.help_path); its buttons call the app's "everou" bridge
        if (rawPath.equals("/help/troubleshooting.html")) return Reply.file(HELP_PAGE.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        String prefix = "/api/1.0/";
        if (!rawPath.startsWith(prefix)) return new Reply(404, error(404, "unknown path " + rawPath));
        String path = rawPath.substring(prefix.length());
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String apiKey = auth != null && auth.startsWith("Basic ") ? auth.substring(6).trim() : null;
        Call call = new Call(exchange.getRequestMethod(), path, apiKey);
        parseForm(exchange.getRequestURI().getRawQuery(), call.query);
        // camera/video links carry the key in the query (a player cannot set headers)
        if (call.apiKey == null) call.apiKey = call.query.get("api_key");
        byte[] body = readAll(exchange.getRequestBody());
        call.raw = body;
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && (type.startsWith("image/") || type.startsWith("video/") || type.contains("octet-stream"))) {
            // an upload: the handler reads call.raw
        } else if (text.startsWith("{")) {
            try {
                call.json = new JSONObject(text);
            } catch (JSONException e) {
                return new Reply(400, error(400, "bad JSON"));
            }
        } else if (text.startsWith("[")) {
            try {
                call.jsonArray = new JSONArray(text);
            } catch (JSONException e) {
                return new Reply(400, error(400, "bad JSON"));
            }
        } else if (!text.isEmpty() && (type == null || type.contains("form"))) {
            parseForm(text, call.form);
        }
        Handler handler = routes.get(path);
        String id = null;
        if (handler == null) {
            // DELETE payments/payment_methods/<id> and similar: the last segment is the id
            int slash = path.lastIndexOf('/');
            if (slash > 0) {
                handler = routes.get(path.substring(0, slash) + "/*");
                id = path.substring(slash + 1);
            }
        }
        if (handler == null) return new Reply(404, error(404, "unknown path " + path));
        if (id != null) call.query.put("*", id);
        try {
            Object result;
            synchronized (state) {
                result = handler.handle(call);
            }
            if (result == null) return new Reply(200, "");
            if (result instanceof Reply) return (Reply) result;
            return new Reply(200, result.toString());
        } catch (ApiError e) {
            return new Reply(e.status, error(e.code, e.getMessage()));
        } catch (JSONException e) {
            return new Reply(400, error(400, e.getMessage()));
        }
    }

    static String error(int code, String info) {
        JSONObject json = new JSONObject();
        try {
            json.put("error_code", code);
            json.put("error_info", info == null ? "" : info);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        CloudServer server = start(port);
        if (args.length > 1) server.seed(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(args[1])), StandardCharsets.UTF_8));
        System.out.println("cloud stand-in listening on " + server.baseUrl());
    }
}
