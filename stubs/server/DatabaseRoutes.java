/*
 * Part of the stand-in for the app's servers (see LocalServer): the downloadable databases, the check for a
 * newer build and its download. The catalogue is the folder contentdb/{schema version} of the
 * stand-in's files (ContentRoutes.FILES): one file a build, named as the app names them,
 * name[.language].schema.version.FULL|PARTIAL.dat.zip. By default it holds the builds the app ships with.
 */
package server;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DatabaseRoutes {
    private static final Pattern BUILD = Pattern.compile("(\\w+)\\.(?:([a-z]{2})\\.)?(\\d+)\\.(\\d+)\\.(FULL|PARTIAL)\\.dat\\.zip");

    private final LocalServer server;
    private final File catalogue = new File(ContentRoutes.FILES, "contentdb");

    DatabaseRoutes(LocalServer server) {
        this.server = server;
        server.route("POST", "/servlets/NoomServer/[^/]+/[^/]+/findDownloadableDatabase\\.json", this::find);
        server.route("GET", "/contentdb/(\\d+)/([^/]+)", this::download);
    }

    /**
     * The newest build of the database in its language and schema: newer than the version sent (none is sent
     * for a partial database), already the latest, or none at all.
     */
    private Response find(Request request) throws Exception {
        JSONObject query = new JSONObject(request.param("jsonRequest"));
        String name = query.getString("name");
        String language = query.isNull("language") ? null : query.getString("language");
        int schemaVersion = query.getInt("schemaVersion");
        File newest = null;
        int newestVersion = 0;
        File[] builds = new File(catalogue, String.valueOf(schemaVersion)).listFiles();
        for (File build : builds == null ? new File[0] : builds) {
            Matcher match = BUILD.matcher(build.getName());
            if (match.matches() && match.group(1).equals(name) && Objects.equals(match.group(2), language)
                    && Integer.parseInt(match.group(4)) > newestVersion) {
                newest = build;
                newestVersion = Integer.parseInt(match.group(4));
            }
        }
        if (newest == null) {
            return Response.json(new JSONObject().put("result", "NOT_FOUND"));
        }
        if (newestVersion <= query.optInt("version", 0)) {
            return Response.json(new JSONObject().put("result", "ALREADY_LATEST"));
        }
        return Response.json(new JSONObject().put("result", "FOUND_NEWER")
                .put("downloadUrl", server.url() + "/contentdb/" + schemaVersion + "/" + newest.getName()));
    }

    private Response download(Request request) throws Exception {
        File build = new File(new File(catalogue, request.path(1)), request.path(2));
        if (!build.isFile()) {
            return Response.text(404, "no database " + request.path(2));
        }
        return Response.bytes("application/zip", Files.readAllBytes(build.toPath()));
    }
}
