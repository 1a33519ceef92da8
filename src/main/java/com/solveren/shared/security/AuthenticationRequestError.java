/*
 * Lists the failure reasons an authentication attempt can report, with a lenient lookup from a
 * name string.
 */
package com.solveren.shared.security;

/**
 * Error types that may be returned for attempted authentication requests.
 */
public enum AuthenticationRequestError {

    ACCOUNT_EMAIL_EXISTS,
    ACCESS_CODE_ALREADY_HAS_ACCOUNT,
    INCORRECT_PASSWORD,
    BAD_THIRD_PARTY_CREDENTIALS,
    NO_ACCOUNT_FOR_INFO,
    PRINCIPAL_EXISTS,
    WRONG_ACCOUNT_TYPE,
    AUTO_AUTH_NO_LONGER_AVAILABLE,
    AUTO_AUTH_WRONG_ACCOUNT,
    ERROR_ACTIVATION_CODE_CLAIMED,
    ERROR_ACTIVATION_CODE_DOESNT_EXIST,
    ERROR_WRONG_APPLICATION,
    UNKNOWN_ERROR;

    public static AuthenticationRequestError safeValueOf(String name) {
        AuthenticationRequestError error;
        // valueOf throws for a null or unmatched name; catching Throwable turns both into
        // UNKNOWN_ERROR, so "FOO" or null yields UNKNOWN_ERROR instead of an exception.
        try {
            error = AuthenticationRequestError.valueOf(name);
        }
        catch (Throwable e) {
            error = UNKNOWN_ERROR;
        }
        return error;
    }
}
