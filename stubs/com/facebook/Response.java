// Stand-in for the old Facebook SDK's Graph API Response (not served): carries only the error message of
// a request that could not be made.
package com.facebook;

public class Response {
    private final String errorMessage;

    Response(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "Response{error=" + errorMessage + "}";
    }
}
