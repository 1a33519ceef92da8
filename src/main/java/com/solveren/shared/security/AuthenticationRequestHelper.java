/*
 * Builds AuthenticationRequest objects for login and account creation with each supported
 * credential kind. Every public factory picks a credentials type and a principal and credentials
 * pair, then hands off to createLoginRequest or createSignUpRequest, which set the request mode
 * and fill the extras map from getCommonExtras with the client's access code, package name,
 * version name and version code. Sign-up requests also add an account email entry.
 * ClientInformation carries those client fields and must be non-null on every path, since each
 * path reads its fields.
 */
package com.solveren.shared.security;

import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.StringUtils;

import java.util.Map;

/**
 * Helper class that creates well-formed authentication requests.
 */
public class AuthenticationRequestHelper {

    public static AuthenticationRequest createEmailAndPasswordLoginRequest(
            String email, String clearTextPassword, ClientInformation clientInformation) {

        // The clear-text password is replaced by the result of StringUtils.computeSHA512 before it
        // goes into the request, so the credentials field holds the computed value rather than the
        // password itself.
        String hashedPassword = StringUtils.computeSHA512(clearTextPassword);
        return createLoginRequest(AuthenticationCredentialsType.EMAIL_AND_PASSWORD, email, hashedPassword, clientInformation);
    }

    public static AuthenticationRequest createEmailAndPasswordSignUpRequest(
            String email, String clearTextPassword, ClientInformation clientInformation) {

        String hashedPassword = StringUtils.computeSHA512(clearTextPassword);
        // The email serves both as the principal and as the account email extra.
        return createSignUpRequest(AuthenticationCredentialsType.EMAIL_AND_PASSWORD, email, hashedPassword, email, clientInformation);
    }
    
    public static AuthenticationRequest createFacebookLoginRequest(
            String fbId, String fbToken, ClientInformation clientInformation) {

        return createLoginRequest(AuthenticationCredentialsType.FACEBOOK, fbId, fbToken, clientInformation);
    }

    public static AuthenticationRequest createFacebookSignUpRequest(
            String fbId, String fbToken, String accountEmail, ClientInformation clientInformation) {

        return createSignUpRequest(AuthenticationCredentialsType.FACEBOOK, fbId, fbToken, accountEmail, clientInformation);
    }

    public static AuthenticationRequest createGooglePlusLoginRequest(
            String googlePlusId, String googlePlusToken, ClientInformation clientInformation) {

        return createLoginRequest(AuthenticationCredentialsType.GOOGLE_PLUS, googlePlusId, googlePlusToken, clientInformation);
    }

    public static AuthenticationRequest createGooglePlusSignUpRequest(
            String googlePlusId, String googlePlusToken, String accountEmail, ClientInformation clientInformation) {

        return createSignUpRequest(AuthenticationCredentialsType.GOOGLE_PLUS, googlePlusId, googlePlusToken, accountEmail, clientInformation);
    }

    public static AuthenticationRequest createActivationCodeSignUpRequest(
            String activationCode, ClientInformation clientInformation) {

        // Here the principal is the access code taken from clientInformation, the activation code
        // is sent as the credentials, and the account email extra is passed as null.
        return createSignUpRequest(AuthenticationCredentialsType.ACTIVATION_CODE, clientInformation.accessCode, activationCode, null, clientInformation);
    }

    public static AuthenticationRequest createUsernameAndPasswordLoginRequest(
            String username, String hashedPassword, ClientInformation clientInformation) {

        // Unlike the email flow, no hashing happens here: the caller must pass the already hashed
        // password.
        return createLoginRequest(AuthenticationCredentialsType.USERNAME_AND_PASSWORD, username, hashedPassword, clientInformation);
    }

    private static AuthenticationRequest createLoginRequest(AuthenticationCredentialsType type, String principal,
                                                            String credentials, ClientInformation clientInformation) {

        Map<String, String> extras = getCommonExtras(clientInformation)
                .getMap();

        return new AuthenticationRequest(AuthenticationRequestMode.LOGIN, type,
                principal, credentials, extras);
    }

    private static AuthenticationRequest createSignUpRequest(AuthenticationCredentialsType type, String principal,
                                                             String credentials, String accountEmail, ClientInformation clientInformation) {

        // Adds the account email on top of the common extras; only sign-up requests carry this
        // key.
        Map<String, String> extras = getCommonExtras(clientInformation)
                .put(AuthenticationRequestExtraField.ACCOUNT_EMAIL.parameterName, accountEmail)
                .getMap();

        return new AuthenticationRequest(AuthenticationRequestMode.CREATE_ACCOUNT, type,
                principal, credentials, extras);
    }

    private static CollectionUtils.MapBuilder<String, String> getCommonExtras(ClientInformation clientInformation) {
        // A fresh builder is started on each call, so no map is shared between requests; keys are
        // the parameterName strings of AuthenticationRequestExtraField, for example the access
        // code goes under "accessCode".
        return new CollectionUtils.MapBuilder<String, String>()
                .put(AuthenticationRequestExtraField.ACCESS_CODE.parameterName, clientInformation.accessCode)
                .put(AuthenticationRequestExtraField.PACKAGE_NAME.parameterName, clientInformation.packageName)
                .put(AuthenticationRequestExtraField.APP_VERSION_NAME.parameterName, clientInformation.appVersionName)
                .put(AuthenticationRequestExtraField.APP_VERSION_CODE.parameterName, clientInformation.appVersionCode);
    }

    /**
     * Immutable holder of the client details that getCommonExtras copies into every request's
     * extras.
     */
    public static class ClientInformation {
        
        public final String accessCode;
        public final String packageName;
        public final String appVersionName;
        public final String appVersionCode;

        public ClientInformation(String accessCode, String packageName,
                                 String appVersionName, String appVersionCode) {

            this.accessCode = accessCode;
            this.packageName = packageName;
            this.appVersionName = appVersionName;
            this.appVersionCode = appVersionCode;
        }
    }
}
