/*
 * Part of the stand-in for the app's servers (see LocalServer): the content server's and the website's pages,
 * static files in the stand-in's own folder, stubs/server/files (read from the project root, where the tests
 * and the start run; the server.files setting names another folder): the update message for each app and
 * version, the task content pages and the coaches' pages, the help pages and the password-reset
 * page. A path that names a folder gets its index file.
 */
package server;

import java.io.File;
import java.nio.file.Files;

final class ContentRoutes {
    /** The stand-in's files. */
    static final File FILES = new File(System.getProperty("server.files", "stubs/server/files"));

    ContentRoutes(LocalServer server) {
        server.route("GET", "(/content/updates/android/[^/]+/[^/]+/)", this::file);
        server.route("GET", "(/content/id/[^/]+/)", this::file);
        server.route("GET", "(/coaches/[^/]+/id/[^/]+)", this::file);
        server.route("GET", "(/support/|/es/apoyo/|/de/support/|/kr/support/|/jp/support/)", this::file);
        server.route("GET", "(/servlets/NoomServer/resetPassword)", this::file);
    }

    private Response file(Request request) throws Exception {
        File file = new File(FILES, request.path(1));
        if (file.isDirectory()) {
            file = new File(file, "index.json").isFile() ? new File(file, "index.json") : new File(file, "index.html");
        }
        if (!file.isFile()) {
            return Response.text(404, "no file for " + request.path(1));
        }
        String type = file.getName().endsWith(".json") ? "application/json; charset=utf-8" : "text/html; charset=utf-8";
        return Response.bytes(type, Files.readAllBytes(file.toPath()));
    }
}
