/*
 * Distinguishes login, account creation and automatic authentication requests.
 */
package com.solveren.shared.security;

public enum AuthenticationRequestMode {
    LOGIN,
    CREATE_ACCOUNT,
    AUTO_AUTH;

    /**
     * Lists CREATE_ACCOUNT and LOGIN only, leaving out AUTO_AUTH.
     */
    public static final AuthenticationRequestMode[] ACTIVE_REQUEST_MODES =
            new AuthenticationRequestMode[]{
                    AuthenticationRequestMode.CREATE_ACCOUNT,
                    AuthenticationRequestMode.LOGIN
            };
}
