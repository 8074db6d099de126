// Stand-in event server (stands in for the event's REST server): a parsed request.
package eventserver;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Method, path parameters, query parameters, form fields and multipart parts of one request, and
 * the user and event its "token" query parameter stands for.
 */
public class Request {
    private final String method;
    private final Map<String, String> pathParameters;
    private final Map<String, String> query;
    private final Map<String, String> form;
    private final Map<String, Part> parts;
    private final byte[] body;
    private final ServerState state;

    public Request(String method, Map<String, String> pathParameters, String rawQuery, String contentType, byte[] body, ServerState state) {
        this.method = method;
        this.pathParameters = pathParameters;
        this.query = parseForm(rawQuery);
        this.form = new HashMap<>();
        this.parts = new HashMap<>();
        this.body = body;
        this.state = state;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            query.putAll(form);
        }
    }

    public String method() {
        return method;
    }

    public ServerState state() {
        return state;
    }

    /**
     * A {name} part of the route's pattern.
     */
    public String path(String name) {
        return pathParameters.get(name);
    }

    /**
     * A query parameter or form field, else a multipart text part; null when absent.
     */
    public String param(String name) {
        if (query.containsKey(name)) {
            return query.get(name);
        }
        Part part = parts.get(name);
        return part == null || part.getFilename() != null ? null : part.text();
    }

    /**
     * A form field of the body (never a query parameter), or null.
     */
    public String field(String name) {
        return form.get(name);
    }

    /**
     * A multipart part (a file part has a file name), or null.
     */
    public Part part(String name) {
        return parts.get(name);
    }

    public Map<String, Part> parts() {
        return parts;
    }

    /**
     * The raw request body.
     */
    public byte[] body() {
        return body;
    }

    public String token() {
        return param("token");
    }

    /**
     * The session of the token ({userId, eventId}), or null for an unknown token.
     */
    public JsonObject session() {
        return state.session(token());
    }

    /**
     * The user the token belongs to, or null.
     */
    public JsonObject user() {
        JsonObject session = session();
        return session == null ? null : state.find("users", "_id", ServerState.text(session, "userId"));
    }

    /**
     * The event the token's session loaded (events/parse), or null.
     */
    public JsonObject event() {
        JsonObject session = session();
        return session == null ? null : state.find("events", "_id", ServerState.text(session, "eventId"));
    }

    /**
     * The loaded event's row of the table with that "_id", or null.
     */
    public JsonObject eventRow(String table, String id) {
        for (JsonObject row : state.eventRows(table, event())) {
            if (id != null && id.equals(ServerState.text(row, "_id"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * A route that hands the user and the event's row (id: the path's, else the form's idKey) to
     * the handler: 401 without a known token (or, when eventNeeded, a loaded event), 404 without
     * the row.
     */
    public static RouteHandler withRow(String table, String idKey, boolean eventNeeded, String missing, RowHandler handler) {
        return request -> {
            JsonObject user = request.user();
            if (user == null || eventNeeded && request.event() == null) {
                return Reply.error(401, eventNeeded ? "token unknown or no event loaded" : "token unknown");
            }
            JsonObject row = request.eventRow(table, request.path(idKey) != null ? request.path(idKey) : request.param(idKey));
            return row == null ? Reply.error(404, missing) : handler.handle(request, user, row);
        };
    }

    public interface RowHandler {
        Reply handle(Request request, JsonObject user, JsonObject row);
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            String name = decode(equals < 0 ? pair : pair.substring(0, equals));
            if (!name.isEmpty()) {
                values.put(name, equals < 0 ? "" : decode(pair.substring(equals + 1)));
            }
        }
        return values;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // Splits the body at "--boundary" lines; each part is headers, a blank line, then its data.
    private void parseMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                Part part = new Part(headerValue(headers, "name"), headerValue(headers, "filename"), data);
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                }
                parts.put(part.getName(), part);
            }
            start = next;
        }
    }

    private static String headerValue(String headers, String key) {
        int index = headers.indexOf(" " + key + "=\"");
        if (index < 0) {
            index = headers.indexOf(";" + key + "=\"");
        }
        if (index < 0) {
            return null;
        }
        int valueStart = index + key.length() + 3;
        return headers.substring(valueStart, headers.indexOf('"', valueStart));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * One part of a multipart body.
     */
    public static class Part {
        private final String name;
        private final String filename;
        private final byte[] data;
        private String contentType;

        public Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }

        public String getName() {
            return name;
        }

        /**
         * The file name of a file part, null for a text part.
         */
        public String getFilename() {
            return filename;
        }

        public String getContentType() {
            return contentType;
        }

        public byte[] getData() {
            return data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }
}
