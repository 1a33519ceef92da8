/*
 * Holds a token string and the time it expires, read and written by Jackson through its public
 * fields and the annotated constructor. When no expiry is given, the constructor fills one in, so
 * both constructors set expires.
 */
package com.solveren.android.accounts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.common.utils.TimeUtils;

import java.util.Calendar;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class AccessToken {
	public final String accessToken;
	public final Calendar expires;

	@JsonCreator
	public AccessToken(
			@JsonProperty("accessToken") String accessToken,
			@JsonProperty("expires") Calendar expires) {
		this.accessToken = accessToken;
		// Defaults to expiring one day from now
		this.expires = (expires == null ? TimeUtils.getCalendarWithSecondsOffet(86400) : expires);
	}

	public AccessToken(String accessToken) {
		this(accessToken, null);
	}

	@JsonIgnore
	public boolean isExpired() {
		// True only once the current time is strictly after expires; at the exact expiry instant
		// the token still counts as valid.
		return Calendar.getInstance().after(this.expires);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AccessToken that = (AccessToken) o;

		// Equality and hashCode use only the token string, so two tokens with different expiry
		// times compare equal.
		if (accessToken != null ? !accessToken.equals(that.accessToken) : that.accessToken != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return accessToken != null ? accessToken.hashCode() : 0;
	}
}
