/*
 * Stand-in for the app's own servers (data, groups, content and the S3 image store), which can't be had
 * here: one HTTP server on this machine (the JDK's com.sun.net.httpserver) with an in-memory store, serving
 * the app's calls, with the paths, methods and fields the app's callers use.
 * It stores what it is sent and answers from what it stores. The start command and the tests start it and
 * point the server.url setting at it before the app's classes load.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalServer {

    /** Answers one request of a route. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** The groups server's root: the app puts its package name and version behind it. */
    public static final String GROUPS = "/servlets/NoomGroupsServer/[^/]+/[^/]+";

    private static LocalServer running;

    public final Store store = new Store();
    private final List<Route> routes = new ArrayList<Route>();
    private HttpServer http;

    /**
     * Starts the server once in this JVM, on a free port of 127.0.0.1, and points the server.url setting
     * at it; the app's classes must load after this.
     */
    public static synchronized LocalServer start() throws IOException {
        if (running == null) {
            LocalServer server = new LocalServer();
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.http.createContext("/", server::serve);
            server.http.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "local-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.http.start();
            running = server;
            System.setProperty("server.url", server.url());
        }
        return running;
    }

    private LocalServer() {
        new AuthRoutes(this);
        new SyncRoutes(this);
        new UserRoutes(this);
        new MessagingRoutes(this);
        new GroupsRoutes(this);
        new ImageRoutes(this);
        new DatabaseRoutes(this);
        new ContentRoutes(this);
        new FoodFlagRoutes(this);
        new ProgramRoutes(this);
        new PaymentRoutes(this);
    }

    /** The root of every server flag: http://127.0.0.1:port. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** A route that anyone may call; the pattern is a regular expression of the whole path. */
    public void route(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathPattern), false, handler));
    }

    /** A route that needs a known bearer token: it answers 401 otherwise. */
    public void secure(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathPattern), true, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = dispatch(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        if (response.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    private synchronized Response dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        for (Route route : routes) {
            Matcher match = route.pattern.matcher(path);
            if (route.method.equals(exchange.getRequestMethod()) && match.matches()) {
                Request request = new Request(exchange, match, store);
                if (route.secure && request.accessCode == null) {
                    return Response.text(401, "unknown bearer token");
                }
                return route.handler.handle(request);
            }
        }
        return Response.text(404, "no route for " + exchange.getRequestMethod() + " " + path);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean secure;
        final Handler handler;

        Route(String method, Pattern pattern, boolean secure, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.secure = secure;
            this.handler = handler;
        }
    }
}
