/*
 * Part of the stand-in for the app's servers (see LocalServer): what the server parts share, the accounts
 * with their tokens, the users' profiles, each user's coach and the messages between users. Each part keeps
 * the rest of its data itself.
 */
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {

    /** One account: how it signs in, and the access code that names its user everywhere else. */
    public static final class Account {
        public final String type;
        public final String principal;
        public final String credentials;
        public final String accountEmail;
        public final String accessCode;

        Account(String type, String principal, String credentials, String accountEmail, String accessCode) {
            this.type = type;
            this.principal = principal;
            this.credentials = credentials;
            this.accountEmail = accountEmail;
            this.accessCode = accessCode;
        }
    }

    public final Map<String, Account> accountsByPrincipal = new HashMap<String, Account>();
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    private final Map<String, Account> refreshTokens = new HashMap<String, Account>();
    /** Each user's profile (the app's NoomProfile JSON), by access code. */
    public final Map<String, JSONObject> profiles = new HashMap<String, JSONObject>();
    /** The access code of each user's coach, by the user's access code; a user without one has no coach. */
    public final Map<String, String> coachOf = new HashMap<String, String>();
    /**
     * The messages between users, oldest first, each the app's UserMessage JSON without its comments: private
     * messages of groups and messages to and from coaches. A coach writes through no route of the app's: a test
     * may add a coach's message here.
     */
    public final List<JSONObject> messages = new ArrayList<JSONObject>();

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public Account createAccount(String type, String principal, String credentials, String accountEmail, String accessCode) {
        Account account = new Account(type, principal, credentials, accountEmail, accessCode);
        accountsByPrincipal.put(principal, account);
        return account;
    }

    public boolean hasAccountWithAccessCode(String accessCode) {
        for (Account account : accountsByPrincipal.values()) {
            if (account.accessCode.equals(accessCode)) {
                return true;
            }
        }
        return false;
    }

    public String newAccessToken(Account account) {
        String token = newId();
        accessTokens.put(token, account.accessCode);
        return token;
    }

    public String newRefreshToken(Account account) {
        String token = newId();
        refreshTokens.put(token, account);
        return token;
    }

    public Account accountOfRefreshToken(String refreshToken) {
        return refreshTokens.get(refreshToken);
    }

    public String accessCodeOfToken(String accessToken) {
        return accessTokens.get(accessToken);
    }
}
