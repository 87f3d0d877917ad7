// Stand-in for the app's API server, which can't be had here: it serves the six form-encoded POSTs of
// ApiService and the BigBlueButton join address that it signs for the app, keeping its state in memory.
// Run: java stubs/ApiServer.java [port]   (port 8080 by default, where the app's base_url points)
// Settings: -Djitsi.server (default http://localhost:8000), -Djitsi.secret (signs Jitsi tokens; unset: none),
// -Dbbb.secret (default "bbb-secret").
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {
    static final String JITSI_SERVER = System.getProperty("jitsi.server", "http://localhost:8000");
    static final String JITSI_SECRET = System.getProperty("jitsi.secret");
    static final String BBB_SECRET = System.getProperty("bbb.secret", "bbb-secret");
    static final SecureRandom RANDOM = new SecureRandom();

    static final Set<Long> deleted = new HashSet<>();
    static final Map<String, String> bbbMeetings = new HashMap<>();   // meeting id -> moderator password
    static final Map<Long, String> meetings = new HashMap<>();        // stream -> Zoom or Meet meeting
    static final Map<String, String> attendance = new HashMap<>();    // user and stream -> type

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 400, json(Map.of("success", 0, "message", String.valueOf(e.getMessage()))));
            }
        });
        server.start();
        System.out.println("API stand-in on http://localhost:" + port + "/");
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.equals("bigbluebutton/api/join")) {
            join(exchange);
            return;
        }
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        long stream = (long) Double.parseDouble(form.getOrDefault("stream_id", "0"));
        Map<String, Object> result = new LinkedHashMap<>();
        int success = 1;
        switch (path) {
            case "deleteLiveStreamLatest":
                success = deleted.add(stream) ? 1 : 0;
                break;
            case "startAlphaStream":
                result.put("server_url", JITSI_SERVER);
                result.put("user_auth", JITSI_SECRET != null ? "true" : "false");
                if (JITSI_SECRET != null) result.put("jwt_token", jwt(form));
                break;
            case "startBetaStream":
                String meetingId = "stream-" + stream + "-" + token(4);
                String moderatorPassword = token(8);
                bbbMeetings.put(meetingId, moderatorPassword);
                String query = "fullName=" + URLEncoder.encode(form.get("name"), StandardCharsets.UTF_8).replace("+", "%20")
                        + "&meetingID=" + meetingId + "&userID=" + URLEncoder.encode(form.get("client_user_id"), StandardCharsets.UTF_8)
                        + "&password=" + moderatorPassword + "&allowStartStopRecording=true&redirect=true";
                result.put("join_url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/bigbluebutton/api/join?"
                        + query + "&checksum=" + sha1("join" + query + BBB_SECRET));
                break;
            case "startZoomStream":
            case "startGoogleStream":
                meetings.put(stream, form.get("meeting_id"));
                break;
            case "addLiveStreamAttendanceOfStudent":
                attendance.put(form.get("client_user_id") + "@" + stream, form.get("type"));
                break;
            default:
                reply(exchange, 404, json(Map.of("success", 0, "message", "no such call: " + path)));
                return;
        }
        System.out.println(path + " " + form + " -> success " + success + " " + result);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", success);
        body.put("result", result);
        reply(exchange, 200, json(body));
    }

    // The join address: checksum = SHA-1 of "join" + the query without its checksum + the secret
    static void join(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String checksumKey = "&checksum=";
        int at = query.lastIndexOf(checksumKey);
        Map<String, String> params = parse(query);
        String moderatorPassword = bbbMeetings.get(params.get("meetingID"));
        String answer;
        if (at < 0 || !sha1("join" + query.substring(0, at) + BBB_SECRET).equals(query.substring(at + checksumKey.length()))) {
            answer = "refused: wrong checksum";
        } else if (moderatorPassword == null || !moderatorPassword.equals(params.get("password"))) {
            answer = "refused: unknown meeting or wrong password";
        } else {
            answer = params.get("fullName") + " (user " + params.get("userID") + ") joined " + params.get("meetingID") + " as moderator";
        }
        System.out.println("join -> " + answer);
        // With redirect=true, a BigBlueButton server answers an accepted join by redirecting the
        // browser to its meeting client. Here an accepted join gets status 200 and a plain-text
        // line instead, and the redirect parameter is ignored.
        reply(exchange, answer.startsWith("refused") ? 403 : 200, answer);
    }

    static String jwt(Map<String, String> form) {
        Map<String, Object> user = Map.of("id", form.get("client_user_id"), "name", form.get("name"));
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("aud", "jitsi");
        claims.put("iss", "api");
        claims.put("sub", "*");
        claims.put("room", form.get("room_name"));
        claims.put("exp", System.currentTimeMillis() / 1000 + 3600);
        claims.put("context", Map.of("user", user));
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(json(claims).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(JITSI_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return unsigned + "." + b64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha1(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.ISO_8859_1)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String token(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        return HexFormat.of().formatHex(data);
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (out.length() > 1) out.append(',');
                out.append(json(String.valueOf(entry.getKey()))).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof Number) return value.toString();
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
