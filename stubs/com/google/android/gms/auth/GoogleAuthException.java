// Stand-in for Google Play services' GoogleAuthException (Play services stand-in).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
