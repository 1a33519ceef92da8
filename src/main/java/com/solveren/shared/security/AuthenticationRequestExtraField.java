/*
 * Names the extra fields of an authentication request, each mapped to the string key it is stored
 * under in the extras map.
 */
package com.solveren.shared.security;

public enum AuthenticationRequestExtraField {

    ACCESS_CODE("accessCode"),
    PACKAGE_NAME("packageName"),
    ACCOUNT_EMAIL("accountEmail"),
    APP_VERSION_NAME("version"),
    APP_VERSION_CODE("versionCode");

    public final String parameterName;

    private AuthenticationRequestExtraField(String parameterName) {
        this.parameterName = parameterName;
    }
}
