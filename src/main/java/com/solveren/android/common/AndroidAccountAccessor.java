package com.solveren.android.common;

/**
 * The full-access implementation caches its first non-null result.
 */
public interface AndroidAccountAccessor {
	/**
	 * Returns the name of a Google account, or null
	 */
	public String getGoogleAccountName();
}
