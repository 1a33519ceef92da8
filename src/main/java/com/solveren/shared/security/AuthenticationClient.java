package com.solveren.shared.security;

/**
 * Enum describing the clients that can authenticate, each with its client id.
 */
public enum AuthenticationClient {
    COACH_APP("noom-coach"),
    HEALTH_APP("noom-health"),
    HEALTH_ALLIANZ_APP("noom-health-allianz"),
    COACH_DASHBOARD("coach-dashboard");

    /**
     * Identifier for each client, fixed per constant and final once constructed.
     */
    public final String clientId;

    private AuthenticationClient(String clientId) {
        this.clientId = clientId;
    }
}
