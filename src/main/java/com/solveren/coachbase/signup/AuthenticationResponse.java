/*
 * Holds the token endpoint's JSON reply, which Jackson maps through the annotated constructor. The
 * standard OAuth2 fields use snake_case keys, while type, principal, accessCode and accountEmail
 * use camelCase. AuthenticationHelper copies these values into the stored AccessToken and Account.
 */
package com.solveren.coachbase.signup;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.shared.security.AuthenticationCredentialsType;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class AuthenticationResponse {
    public final AuthenticationCredentialsType type;
    public final String principal;
    public final String accessCode;
    public final String accountEmail;
    /**
     * This is the value that the refresh_token field of OAuth2Api.refreshToken takes.
     */
    public final String refreshToken;
    public final String accessToken;
    /**
     * Lifetime sent as expires_in, which OAuth2 counts in seconds. saveAccessTokenFromAuth turns
     * it into the stored expiry.
     */
    public final int expiresIn;

    @JsonCreator
    public AuthenticationResponse(
            @JsonProperty("type") AuthenticationCredentialsType type, 
            @JsonProperty("principal") String principal, 
            @JsonProperty("accessCode") String accessCode, 
            @JsonProperty("accountEmail") String accountEmail,
            @JsonProperty("refresh_token") String refreshToken,
            @JsonProperty("access_token") String accessToken,
            @JsonProperty("expires_in") int expiresIn)
    {
        this.type = type;
        this.principal = principal;
        this.accessCode = accessCode;
        this.accountEmail = accountEmail;
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }
}
