/* Stand-in for the app's server (see README: stubs/). It serves the two pages the app posts to,
 * on 127.0.0.1, keeping its users and uploads in memory:
 * - mailprimeravez.php registers the posted email ("correo") with its hash and answers the user's
 *   id as a decimal; an email already registered keeps its id and takes the new hash.
 * - subite.php answers "NO USER" for an unknown "usuarioid", "NO MATCH" when the posted hash is not
 *   the one computed from the posted fields and the user (the app's upload formula), and otherwise
 *   keeps the record's fields and photo and answers "<the user's infraction flag>/<hash>". */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UploadServer {
    public static final class User {
        public final long id;
        public final String email;
        public String hash;
        /** Sent back with each upload; the app stores it as its userInfractionFlag. */
        public int infractionFlag;

        User(long id, String email) {
            this.id = id;
            this.email = email;
        }
    }

    public static final class Upload {
        public final Map<String, String> fields;
        public final byte[] photo;

        Upload(Map<String, String> fields, byte[] photo) {
            this.fields = fields;
            this.photo = photo;
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private final HttpServer http;
    private final Map<String, User> users = new LinkedHashMap<>();
    public final List<Upload> uploads = new ArrayList<>();

    private UploadServer(int port) throws IOException {
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.http.createContext("/mailprimeravez.php", exchange -> answer(exchange, register(read(exchange))));
        this.http.createContext("/subite.php", exchange -> answer(exchange, upload(read(exchange))));
    }

    /** Starts on the given port of 127.0.0.1; 0 takes a free one. */
    public static UploadServer start(int port) throws IOException {
        UploadServer server = new UploadServer(port);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + this.http.getAddress().getPort() + "/";
    }

    public void stop() {
        this.http.stop(0);
    }

    public synchronized User user(String email) {
        return this.users.get(email);
    }

    private synchronized String register(Map<String, Object> form) {
        String email = text(form, "correo");
        String hash = text(form, "hash");
        if (email.isEmpty() || hash.isEmpty()) {
            return null;
        }
        User user = this.users.computeIfAbsent(email, e -> new User(this.users.size() + 1, e));
        user.hash = hash;
        return String.valueOf(user.id);
    }

    private synchronized String upload(Map<String, Object> form) {
        User user = null;
        for (User candidate : this.users.values()) {
            if (String.valueOf(candidate.id).equals(text(form, "usuarioid"))) {
                user = candidate;
            }
        }
        if (user == null) {
            return "NO USER";
        }
        String lat = text(form, "lat");
        String lon = text(form, "lon");
        String expected = sha256(lat + user.id + md5(user.email) + lon + user.hash + "<upload-salt>"
                + text(form, "cuando") + sha256(lon));
        if (!expected.equals(text(form, "hash"))) {
            return "NO MATCH";
        }
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, Object> entry : form.entrySet()) {
            if (entry.getValue() instanceof String) {
                fields.put(entry.getKey(), (String) entry.getValue());
            }
        }
        this.uploads.add(new Upload(fields, (byte[]) form.get("foto")));
        return user.infractionFlag + "/" + expected;
    }

    private static String text(Map<String, Object> form, String name) {
        Object value = form.get(name);
        return value instanceof String ? (String) value : "";
    }

    /** Reads a url-encoded or multipart form: text fields as strings, file parts as bytes. */
    private static Map<String, Object> read(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> form = new HashMap<>();
        int boundaryAt = type.indexOf("boundary=");
        if (boundaryAt < 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            return form;
        }
        // Latin-1 keeps one char per byte, so part offsets are byte offsets.
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(boundaryAt + 9).replace("\"", "").trim();
        for (String part : raw.split(Pattern.quote(delimiter))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            Matcher name = PART_NAME.matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            form.put(name.group(1), headers.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String reply) throws IOException {
        byte[] bytes = (reply == null ? "NO MAIL" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String s) {
        return hex(s, "MD5", 32);
    }

    private static String sha256(String s) {
        return hex(s, "SHA-256", 64);
    }

    private static String hex(String s, String algorithm, int digits) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + digits + "x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
