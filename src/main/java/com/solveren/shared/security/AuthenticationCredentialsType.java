package com.solveren.shared.security;

/**
 * Enum describing the type of authentication credentials.
 */
public enum AuthenticationCredentialsType {
    /**
     * Jackson writes enum constants by name by default, so renaming one changes the serialized
     * value.
     */
    EMAIL_AND_PASSWORD,
    FACEBOOK,
    GOOGLE_PLUS,
    ACTIVATION_CODE,
    USERNAME_AND_PASSWORD,
    COACH_EMAIL_AND_PASSWORD
}
