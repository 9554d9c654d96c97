// Part of the stand-in for the app's backend: one request and its answer, with the readers for the
// query, form, JSON and multipart bodies, the log-in check, and the writer of the reply envelope.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Call {

    /** Writes every reply; null fields are kept, as the app reads keys that may hold null. */
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    /** The prefix of the authorization header; the app sends token_type + access_token. */
    static final String BEARER = "Bearer ";

    /** Thrown by {@link #user()} when the caller is not logged in; answered with HTTP 401. */
    public static final class Unauthorized extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    /** One part of a multipart body. */
    public static final class Part {
        public String name;
        public String filename;
        public byte[] data;
    }

    public final String method;
    /** The path without its leading "/", e.g. "uc/register/add". */
    public final String path;
    /** For a prefix route, the rest of the path after the prefix (e.g. an order id). */
    public String tail;
    private final HttpExchange exchange;
    private final Store store;
    private byte[] body;
    private int status;

    Call(HttpExchange exchange, Store store) {
        this.exchange = exchange;
        this.store = store;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
    }

    public Store store() {
        return store;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A query parameter, decoded; null when absent. */
    public String query(String name) {
        return params(exchange.getRequestURI().getRawQuery()).get(name);
    }

    /** The fields of an x-www-form-urlencoded body. */
    public Map<String, String> form() throws IOException {
        return params(new String(body(), LATIN1));
    }

    /** The JSON object body; an empty body (the app often sends "") is an empty object. */
    public JsonObject json() throws IOException {
        String text = new String(body(), UTF8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    /** The parts of a multipart/form-data body (the app writes boundary "*****"). */
    public List<Part> parts() throws IOException {
        List<Part> parts = new ArrayList<Part>();
        String type = header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String delimiter = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        // Latin-1 maps each byte to one char, so the bytes come back unchanged.
        String all = new String(body(), LATIN1);
        int start = all.indexOf(delimiter);
        while (start >= 0 && !all.startsWith("--", start + delimiter.length())) {
            int headEnd = all.indexOf("\r\n\r\n", start);
            int next = headEnd < 0 ? -1 : all.indexOf("\r\n" + delimiter, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(all.substring(start, headEnd).getBytes(LATIN1), UTF8);
            Part part = new Part();
            part.name = find(head, "[; ]name=\"([^\"]*)\"");
            part.filename = find(head, "filename=\"([^\"]*)\"");
            part.data = all.substring(headEnd + 4, next).getBytes(LATIN1);
            parts.add(part);
            start = next + 2;
        }
        return parts;
    }

    /** The logged-in user ("authorization: Bearer <token>"); throws Unauthorized otherwise. */
    public Store.User user() {
        String auth = header("authorization");
        Store.User user = auth != null && auth.startsWith(BEARER)
                ? store.userByToken(auth.substring(BEARER.length())) : null;
        if (user == null) {
            throw new Unauthorized();
        }
        return user;
    }

    /** Answers success with the data (any object Gson can write, a String, or null). */
    public void ok(Object data) {
        reply(200, true, "操作成功", data);
    }

    /** Answers a refusal the app reads from the envelope (HTTP 200, success false). */
    public void fail(String msg) {
        reply(200, false, msg, null);
    }

    /** Answers the envelope {"success","msg","data"}. */
    public void reply(int status, boolean success, String msg, Object data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", success);
        envelope.addProperty("msg", msg);
        envelope.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        send(status, envelope);
    }

    /** Answers a bare JSON body. Only the first answer of a call is sent. */
    public void send(int status, JsonElement json) {
        sendBytes(status, "application/json;charset=UTF-8", GSON.toJson(json).getBytes(UTF8));
    }

    /** Answers raw bytes of a content type (e.g. a stored file). Only the first answer is sent. */
    public void sendBytes(int status, String contentType, byte[] bytes) {
        if (this.status != 0) {
            return;
        }
        this.status = status;
        try {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (IOException e) {
            System.out.println("[backend] reply lost: " + e);
        }
    }

    int status() {
        return status;
    }

    private byte[] body() throws IOException {
        if (body == null) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            body = out.toByteArray();
        }
        return body;
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /** Splits "a=1&b=2" into decoded fields; a field without "=" has the value "". */
    static Map<String, String> params(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    map.put(decode(eq < 0 ? pair : pair.substring(0, eq)),
                            eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return map;
    }

    /**
     * URL-decodes as UTF-8 ("+" is a space). Chars below 256 are taken as bytes, so a form body
     * sent with unencoded UTF-8 (read here as Latin-1) comes out right too.
     */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 256) {
                out.write(c);
            } else {
                byte[] b = String.valueOf(c).getBytes(UTF8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), UTF8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
