/*
 * Part of the stand-in for the app's servers (see LocalServer): the user's side of the data server. The
 * password-reset link request, the user's profile, the user's coach and the coach's custom
 * content, the app-opened notice, event logging, the curriculum assignment and
 * pro status. Pro status is always unpaid: billing answers unpaid, and a recorded purchase
 * (PaymentRoutes) makes no one paid.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class UserRoutes {
    private static final String USER = "/servlets/users/([^/]+)";

    private final Store store;
    /** Each password-reset link request: the user type, the email and the access code (if sent). */
    private final List<JSONObject> passwordResetRequests = new ArrayList<JSONObject>();
    /** Each app-opened notice, its form as sent. */
    private final List<String> appOpenings = new ArrayList<String>();
    /** Each logged event, its form as sent. */
    private final List<String> events = new ArrayList<String>();
    /** Each user's curriculum assignment, by access code: the free curriculum from the first time it is asked. */
    private final Map<String, JSONObject> curricula = new HashMap<String, JSONObject>();

    UserRoutes(LocalServer server) {
        store = server.store;
        server.route("POST", "/servlets/NoomServer/passwordReset/([^/]+)/sendLink", this::sendResetLink);
        server.secure("GET", USER + "/profile", this::profile);
        server.secure("POST", USER + "/profile", this::saveProfile);
        server.secure("GET", USER + "/coach/profile", this::coachProfile);
        server.secure("GET", USER + "/coach/([^/]+)/customContentSchedule", this::customContentSchedule);
        server.secure("POST", "/servlets/NoomServer/notifyNoomOpened.json", this::appOpened);
        server.secure("POST", "/servlets/NoomServer/logEvent", this::logEvent);
        server.route("POST", "/servlets/noauth/logEvent", this::logEvent);
        server.secure("POST", USER + "/curriculum", this::curriculum);
        server.secure("POST", "/servlets/HighScoreServer/payments/subscriptionActive", this::subscriptionActive);
    }

    private Response sendResetLink(Request request) throws Exception {
        String email = request.param("email");
        if (email == null) {
            return Response.json(new JSONObject().put("result", 0));
        }
        passwordResetRequests.add(new JSONObject().put("userType", request.path(1)).put("email", email)
                .putOpt("accessCode", request.param("accessCode")));
        return Response.json(new JSONObject().put("result", 1));
    }

    /** The stored profile; a user who never sent one has a profile that holds only the access code. */
    private Response profile(Request request) throws Exception {
        String accessCode = request.path(1);
        JSONObject profile = store.profiles.get(accessCode);
        if (profile == null && !store.hasAccountWithAccessCode(accessCode)) {
            return Response.text(404, "no user " + accessCode);
        }
        return Response.json(profile != null ? profile : new JSONObject().put("accessCode", accessCode));
    }

    private Response saveProfile(Request request) throws Exception {
        String accessCode = request.path(1);
        String age = request.param("age");
        store.profiles.put(accessCode, new JSONObject().put("accessCode", accessCode)
                .putOpt("name", request.param("name"))
                .putOpt("age", age == null ? null : Integer.valueOf(age))
                .putOpt("gender", request.param("gender"))
                .putOpt("description", request.param("description"))
                .putOpt("profilePictureURL", request.param("profilePictureURL")));
        return Response.ok();
    }

    /** The coach's profile, or JSON null: no coach. */
    private Response coachProfile(Request request) throws Exception {
        String coach = store.coachOf.get(request.path(1));
        if (coach == null) {
            return Response.json(null);
        }
        JSONObject profile = store.profiles.get(coach);
        return Response.json(profile != null ? profile : new JSONObject().put("accessCode", coach));
    }

    /** The content the user's coach wrote for the user: none is ever sent here, so the list is empty. */
    private Response customContentSchedule(Request request) {
        if (!request.path(2).equals(store.coachOf.get(request.path(1)))) {
            return Response.text(404, "no such coach for " + request.path(1));
        }
        return Response.json(new JSONArray());
    }

    private Response appOpened(Request request) throws Exception {
        appOpenings.add(request.bodyText());
        return Response.json(new JSONObject().put("accessCode", request.accessCode));
    }

    private Response logEvent(Request request) throws Exception {
        events.add(request.bodyText());
        return Response.ok();
    }

    /** The stored assignment: the free curriculum, with the configuration the app gives it, from that day on. */
    private Response curriculum(Request request) throws Exception {
        String accessCode = request.path(1);
        JSONObject assignment = curricula.get(accessCode);
        if (assignment == null) {
            assignment = new JSONObject().put("curriculum", "FREE")
                    .put("configuration", new JSONObject().put("trackSodium", false).put("trackCarbohydrates", false)
                            .put("allowsRecipes", false).put("bloodPressureTrackingMode", "MANUAL_ONLY")
                            .put("bloodGlucoseTrackingMode", "MANUAL_ONLY").put("foodColorSystem", "OBESITY"))
                    .put("startDate", LocalDate.now().toString());
            curricula.put(accessCode, assignment);
        }
        return Response.json(assignment);
    }

    /** Unpaid: no subscription, platinum or paid programme is ever bought through this stand-in. */
    private Response subscriptionActive(Request request) throws Exception {
        return Response.json(new JSONObject().put("isActive", false).put("isPlatinum", false)
                .put("isPaidProgramUser", false));
    }
}
