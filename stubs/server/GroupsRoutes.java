/*
 * Part of the stand-in for the app's servers (see LocalServer): the groups server (G1-G13, G15 of
 * ../shared/server-endpoints.md). It keeps the groups and their members with each one's status.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class GroupsRoutes {

    /** The groups, by id: each one's members, by access code, with their status (MEMBER or LEADER). */
    private final Map<Integer, Map<String, String>> groups = new LinkedHashMap<Integer, Map<String, String>>();

    GroupsRoutes(LocalServer server) {
        server.secure("POST", LocalServer.GROUPS + "/users/([^/]+)/groupMembership", this::membership);
    }

    /** G1: the user's memberships, a list of one or none. */
    private Response membership(Request request) throws Exception {
        String accessCode = request.path(1);
        JSONArray memberships = new JSONArray();
        for (Map.Entry<Integer, Map<String, String>> group : groups.entrySet()) {
            String status = group.getValue().get(accessCode);
            if (status != null) {
                memberships.put(new JSONObject().put("groupId", group.getKey()).put("accessCode", accessCode)
                        .put("membershipDataJson", new JSONObject().put("status", status)));
            }
        }
        return Response.json(memberships);
    }
}
