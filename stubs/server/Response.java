/* Part of the stand-in for the app's servers (see LocalServer): a status, a content type and a body. */
package server;

import java.nio.charset.StandardCharsets;

public final class Response {
    final int status;
    final String type;
    final byte[] body;

    private Response(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** 200 with a JSON body: a JSONObject, a JSONArray, or any other value's JSON text (null gives null). */
    public static Response json(Object json) {
        return json(200, json);
    }

    public static Response json(int status, Object json) {
        return new Response(status, "application/json; charset=utf-8",
                String.valueOf(json).getBytes(StandardCharsets.UTF_8));
    }

    public static Response text(int status, String text) {
        return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Response bytes(String type, byte[] body) {
        return new Response(200, type, body);
    }

    /** 200 with no body. */
    public static Response ok() {
        return new Response(200, "text/plain", new byte[0]);
    }
}
