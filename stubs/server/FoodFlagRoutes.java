/*
 * Part of the stand-in for the app's servers (see LocalServer): food flags, a user's report that a food
 * of the foods database is wrong, with the reasons. Each flag is stored as it is sent.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class FoodFlagRoutes {
    /** Each flag: the access code, the food's uuid, the database's language and version, and the reasons. */
    private final List<JSONObject> flags = new ArrayList<JSONObject>();

    FoodFlagRoutes(LocalServer server) {
        server.secure("POST", "/servlets/HighScoreServer/[^/]+/[^/]+/foodsearch/flagItem", this::flag);
    }

    private Response flag(Request request) throws Exception {
        flags.add(new JSONObject().putOpt("accessCode", request.param("accessCode"))
                .put("foodUuid", request.param("foodUuid")).putOpt("dbLanguage", request.param("dbLanguage"))
                .put("dbVersion", Integer.parseInt(request.param("dbVersion")))
                .put("reasons", new JSONArray(request.param("reasons"))));
        return Response.ok();
    }
}
