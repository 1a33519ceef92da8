/*
 * Part of the stand-in for the app's servers (see LocalServer): the S3 bucket that pictures and uploads go
 * to. A PUT keeps the bytes and their content type under the
 * path; a GET of the same address gives them back. The request's signature is taken as it comes.
 */
package server;

import java.util.HashMap;
import java.util.Map;

final class ImageRoutes {

    /** Each object's bytes, by path. */
    private final Map<String, byte[]> objects = new HashMap<String, byte[]>();
    /** Each object's content type, by path. */
    private final Map<String, String> types = new HashMap<String, String>();

    ImageRoutes(LocalServer server) {
        server.route("PUT", "(/noom-app/.+)", this::put);
        server.route("GET", "(/noom-app/.+)", this::get);
    }

    /** Keeps the object. */
    private Response put(Request request) {
        objects.put(request.path(1), request.body);
        types.put(request.path(1), request.header("Content-Type"));
        return Response.ok();
    }

    /** Gives back what was put there. */
    private Response get(Request request) {
        byte[] object = objects.get(request.path(1));
        if (object == null) {
            return Response.text(404, "no object " + request.path(1));
        }
        return Response.bytes(types.get(request.path(1)), object);
    }
}
