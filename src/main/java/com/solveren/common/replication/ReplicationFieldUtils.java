/*
 * Returns a new SimpleDateFormat on every call, date-only or date-time with offset, in the server
 * locale, so callers never share one non-thread-safe formatter.
 */
package com.solveren.common.replication;

import com.solveren.common.utils.StringUtils;

import java.text.SimpleDateFormat;

public class ReplicationFieldUtils {

	public static final SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd", StringUtils.SERVER_LOCALE);
	}
	
	public static final SimpleDateFormat getTimeFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", StringUtils.SERVER_LOCALE);
	}
}
