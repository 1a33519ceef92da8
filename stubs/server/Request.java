/* Part of the stand-in for the app's servers (see LocalServer): one request, its path, query, form and body. */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public final class Request {
    public final String method;
    public final byte[] body;
    /** The access code of the bearer token, or null where the request has no known token. */
    public final String accessCode;
    private final Matcher match;
    private final HttpExchange exchange;
    private final Map<String, String> query;
    private final Map<String, String> form;

    Request(HttpExchange exchange, Matcher match, Store store) throws IOException {
        this.exchange = exchange;
        this.match = match;
        method = exchange.getRequestMethod();
        body = exchange.getRequestBody().readAllBytes();
        query = decode(exchange.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        form = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? decode(new String(body, StandardCharsets.UTF_8)) : new HashMap<String, String>();
        String authorization = header("Authorization");
        accessCode = authorization != null && authorization.toLowerCase().startsWith("bearer ")
                ? store.accessCodeOfToken(authorization.substring(7).trim()) : null;
    }

    /** The text of the path pattern's group. */
    public String path(int group) {
        return match.group(group);
    }

    /** A query parameter, or else a form field, or null. */
    public String param(String name) {
        return query.containsKey(name) ? query.get(name) : form.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    private static Map<String, String> decode(String encoded) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }
}
