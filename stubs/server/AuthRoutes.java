/*
 * Part of the stand-in for the app's servers (see LocalServer): the token endpoint (sign-up, log-in and
 * refresh). Only email and user-name accounts sign in here; the sign-in services of other makers
 * (Facebook, Google+) are not rebuilt, and an activation code, a licence key, is always refused.
 */
package server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the app's single token route. A refresh_token grant renews tokens from a stored refresh
 * token; any other grant parses the JSON in the request parameter and either signs up or logs in.
 * Both paths end in tokens, which takes a fresh access token from the shared Store on every call.
 * Sign-up and log-in also take a new refresh token, while refresh hands back the one that was
 * sent. Failures return HTTP 400 JSON with invalid_grant and the error code, except an unknown
 * refresh token, which gets a plain-text 401.
 */
final class AuthRoutes {
    /** Seconds an access token lasts, as the app reads expires_in. */
    private static final int EXPIRES_IN = 3600;

    private final Store store;

    AuthRoutes(LocalServer server) {
        store = server.store;
        server.route("POST", "/servlets/oauth/token", request -> "refresh_token".equals(request.param("grant_type"))
                ? refresh(request) : signUpOrLogIn(new JSONObject(request.param("request"))));
    }

    private Response signUpOrLogIn(JSONObject request) throws JSONException {
        String mode = request.optString("mode");
        String type = request.optString("type");
        String principal = text(request, "principal");
        String credentials = text(request, "credentials");
        JSONObject extras = request.optJSONObject("extras");
        // The rejected types are checked before any account lookup or mode check, so an
        // activation-code or third-party request fails the same way whatever its mode.
        if (type.equals("ACTIVATION_CODE")) {
            return error("ERROR_ACTIVATION_CODE_DOESNT_EXIST");
        }
        if (type.equals("FACEBOOK") || type.equals("GOOGLE_PLUS")) {
            return error("BAD_THIRD_PARTY_CREDENTIALS");
        }
        // The account is looked up once and serves both modes: sign-up needs it to be absent, and
        // log-in needs it to be present.
        Store.Account account = principal == null ? null : store.accountsByPrincipal.get(principal);
        if (mode.equals("CREATE_ACCOUNT")) {
            String accessCode = extras == null ? null : text(extras, "accessCode");
            if (account != null) {
                return error(type.equals("EMAIL_AND_PASSWORD") ? "ACCOUNT_EMAIL_EXISTS" : "PRINCIPAL_EXISTS");
            }
            // One account per access code, so a sent access code already held by an account is
            // refused before anything is created.
            if (accessCode != null && store.hasAccountWithAccessCode(accessCode)) {
                return error("ACCESS_CODE_ALREADY_HAS_ACCOUNT");
            }
            String accountEmail = extras == null ? null : text(extras, "accountEmail");
            // Without an accountEmail, the principal stands in as the email. Without an
            // accessCode, the first 16 characters of a new Store id become one.
            account = store.createAccount(type, principal, credentials, accountEmail == null ? principal : accountEmail,
                    accessCode == null ? Store.newId().substring(0, 16) : accessCode);
        } else if (mode.equals("LOGIN")) {
            if (account == null) {
                return error("NO_ACCOUNT_FOR_INFO");
            }
            // The type, then the credentials, are compared against what was stored at sign-up, and
            // the first mismatch decides the error code.
            if (!account.type.equals(type)) {
                return error("WRONG_ACCOUNT_TYPE");
            }
            if (!account.credentials.equals(credentials)) {
                return error("INCORRECT_PASSWORD");
            }
        } else {
            // Any mode other than CREATE_ACCOUNT or LOGIN, including an empty or missing one, ends
            // here.
            return error("AUTO_AUTH_NO_LONGER_AVAILABLE");
        }
        return tokens(account, store.newRefreshToken(account));
    }

    private Response refresh(Request request) throws JSONException {
        String refreshToken = request.param("refresh_token");
        Store.Account account = store.accountOfRefreshToken(refreshToken);
        if (account == null) {
            return Response.text(401, "unknown refresh token");
        }
        // The refresh token sent is returned unchanged; only the access token is new.
        return tokens(account, refreshToken);
    }

    private Response tokens(Store.Account account, String refreshToken) throws JSONException {
        JSONObject response = new JSONObject();
        response.put("type", account.type).put("principal", account.principal).put("accessCode", account.accessCode)
                .put("accountEmail", account.accountEmail).put("refresh_token", refreshToken)
                .put("access_token", store.newAccessToken(account)).put("expires_in", EXPIRES_IN);
        return Response.json(response);
    }

    /** The field's text, or null where it is missing or JSON null (org.json's optString gives "null" for that). */
    private static String text(JSONObject object, String name) throws JSONException {
        return object.isNull(name) ? null : object.getString(name);
    }

    private static Response error(String errorCode) throws JSONException {
        // The code goes in both error_description and errorCode, so a reader of either field gets
        // it.
        return Response.json(400, new JSONObject().put("error", "invalid_grant")
                .put("error_description", errorCode).put("errorCode", errorCode));
    }
}
