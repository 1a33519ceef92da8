/*
 * Part of the stand-in for the app's servers (see LocalServer): programmes and activation codes (R1-R5 and the
 * health calls H1-H4 of ../shared/server-endpoints.md). An activation code is a licence key, and the licence
 * server that checks them is not rebuilt: every code is one the server does not know, so no validation, claim,
 * enrolment or health sign-up succeeds, and no programme is on sale. Each user keeps the free programme
 * configuration (no branding, the app's own support address), and permissions grant nothing.
 */
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class ProgramRoutes {

    private static final String UNKNOWN_CODE = "ERROR_ACTIVATION_CODE_DOESNT_EXIST";

    /** Each user's programme configuration (the app's ProgramConfiguration JSON), by access code. */
    private final Map<String, JSONObject> configurations = new HashMap<String, JSONObject>();

    ProgramRoutes(LocalServer server) {
        server.route("GET", "/servlets/programs/upid/validate/([^/]+)", request -> Response.json(new JSONObject()
                .put("activationCode", request.path(1)).put("available", false).put("requestError", UNKNOWN_CODE)));
        server.secure("GET", "/servlets/users/([^/]+)/claim_and_enroll", request -> ofUser(request, claimRefused()));
        server.secure("POST", "/servlets/health/users/([^/]+)/claim", request -> ofUser(request, claimRefused()));
        server.secure("GET", "/servlets/users/([^/]+)/program_configuration",
                request -> ofUser(request, configurationOf(request.accessCode)));
        server.secure("POST", "/servlets/programProducts/throttle", this::throttle);
        server.secure("GET", "/servlets/users/([^/]+)/program/enroll", request -> ofUser(request, new JSONObject()
                .put("status", "ERROR_NO_SUBSCRIPTION_FOUND").put("message", "no paid programme for this user")));
        LocalServer.Handler permission = request -> ofUser(request,
                new JSONObject().put("canUse", false).put("endDate", JSONObject.NULL));
        server.secure("POST", "/servlets/users/([^/]+)/[^/]+/permission", permission);
        server.secure("GET", "/servlets/users/([^/]+)/[^/]+/permission", permission);
        server.secure("POST", "/servlets/NoomServer/health/signup", request -> Response.json(new JSONObject()
                .put("status", "ERROR_NO_VALID_CLAIM").put("message", "no activation code claimed")));
        server.secure("GET", "/servlets/health/users/([^/]+)/signup_configuration", request -> ofUser(request,
                new JSONObject().put("usernameType", JSONObject.NULL).put("status", "ERROR_NO_USERNAME_TYPE")
                        .put("message", "no programme claimed")));
    }

    private static JSONObject claimRefused() throws JSONException {
        return new JSONObject().put("status", UNKNOWN_CODE);
    }

    /** The free configuration, kept for the user from the first time it is asked for. */
    private JSONObject configurationOf(String accessCode) throws JSONException {
        JSONObject configuration = configurations.get(accessCode);
        if (configuration == null) {
            configuration = new JSONObject().put("brandingConfiguration", JSONObject.NULL).put("supportEmail", JSONObject.NULL);
            configurations.put(accessCode, configuration);
        }
        return configuration;
    }

    /** No structured programme is on sale here: the answer names the product asked about as coming soon. */
    private Response throttle(Request request) throws JSONException {
        String curriculum = request.param("curriculum");
        String language = request.param("language");
        return Response.json(new JSONObject().put("curriculum", curriculum == null ? JSONObject.NULL : curriculum)
                .put("language", language == null ? JSONObject.NULL : language).put("isAvailable", false)
                .put("unavailableReason", "COMING_SOON"));
    }

    /** The answer for the user named in the path, who must be the one signed in. */
    private static Response ofUser(Request request, JSONObject answer) {
        return request.path(1).equals(request.accessCode) ? Response.json(answer) : Response.text(403, "another user");
    }
}
