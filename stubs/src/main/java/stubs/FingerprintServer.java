/*
 * Stand-in for the fingerprint server that the Android SDK posts to; the real server is not part of
 * this project. It answers each POST that NetworkClient.buildSender makes with the JSON that
 * FingerprintResponse.parse reads: deviceId is the MD5 of the request's features (32 lowercase hex
 * characters), udid is the UDID feature or a new random one, and the answer holds WAIT_SECONDS.
 * A request with no features gets 400. JDK only: it shares the tests' class path with Android's
 * org.json.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class FingerprintServer implements HttpHandler {
    static final long WAIT_SECONDS = 86400L;

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: FingerprintServer PORT");
            System.exit(2);
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", new FingerprintServer());
        server.start();
        System.out.println("fingerprint server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String features = stringField(body, "features");
        if (features == null || features.isEmpty()) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        String udid = null;
        for (String pair : features.split("&")) {
            if (pair.startsWith("UDID=")) {
                udid = pair.substring("UDID=".length());
            }
        }
        if (udid == null || udid.isEmpty()) {
            udid = UUID.randomUUID().toString();
        }
        String answer = "{\"deviceId\":\"" + md5Hex(features) + "\",\"expireTime\":"
                + (System.currentTimeMillis() + WAIT_SECONDS * 1000L) + ",\"udid\":\""
                + udid.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"waitSeconds\":" + WAIT_SECONDS + "}";
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The string value of a top-level key of a JSON object, unescaped; null when the key is absent
     * or its value is not a string.
     */
    static String stringField(String json, String key) {
        int depth = 0;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            } else if (c == '"') {
                StringBuilder text = new StringBuilder();
                i = readString(json, i + 1, text);
                int colon = i + 1;
                while (colon < json.length() && Character.isWhitespace(json.charAt(colon))) {
                    colon++;
                }
                if (depth != 1 || colon >= json.length() || json.charAt(colon) != ':' || !key.contentEquals(text)) {
                    continue;
                }
                int value = colon + 1;
                while (value < json.length() && Character.isWhitespace(json.charAt(value))) {
                    value++;
                }
                if (value >= json.length() || json.charAt(value) != '"') {
                    return null;
                }
                StringBuilder result = new StringBuilder();
                readString(json, value + 1, result);
                return result.toString();
            }
        }
        return null;
    }

    /** Reads a JSON string from just after its opening quote; returns the index of its closing quote. */
    private static int readString(String json, int i, StringBuilder out) {
        for (; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                return i;
            }
            if (c == '\\' && i + 1 < json.length()) {
                char e = json.charAt(++i);
                switch (e) {
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'u':
                        out.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
                        i += 4;
                        break;
                    default: out.append(e);
                }
            } else {
                out.append(c);
            }
        }
        return i;
    }
}
