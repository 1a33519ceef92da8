package com.solveren.android.accounts;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.shared.security.AuthenticationCredentialsType;

/**
 * All fields are final and set only here, so changing any one field means building a new Account.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class Account {
	public final AuthenticationCredentialsType type;
	// How to identify the user
	public final String principal;

	// Not guaranteed to exist for every account type
	@Nullable public final String accountEmail;

	// Secret, not guaranteed to exist
	public final String accessCode;

	// Secret for refreshing the access code, not guaranteed to exist
	@Nullable public final String refreshToken;

	@JsonCreator
	public Account(
			@JsonProperty("type") AuthenticationCredentialsType type,
			@JsonProperty("principal") String principal,
			@JsonProperty("accountEmail") String accountEmail,
			@JsonProperty("accessCode") String accessCode,
			@JsonProperty("refreshToken") String refreshToken) {
		// No field is checked, so any of them, including type and principal, may be null after
		// parsing.
		this.type = type;
		this.principal = principal;
		this.accountEmail = accountEmail;
		this.accessCode = accessCode;
		this.refreshToken = refreshToken;
	}
}
