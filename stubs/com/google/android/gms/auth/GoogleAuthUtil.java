// Stand-in for Google Play services' GoogleAuthUtil (Play services stand-in). No account service is on
// this device, so a token request fails the way it fails without Play services.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        throw new GoogleAuthException("Google Play services are not available; no token for " + scope);
    }
}
