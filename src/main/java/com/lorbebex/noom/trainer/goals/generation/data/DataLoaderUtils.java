/*
 * Shared helpers for the loaders. One builds named query parameters for a user and client date.
 * One converts loosely typed values, such as database or JSON fields, into an expected wrapper,
 * calendar or version type. One splits comma-separated answers into sets.
 */
package com.lorbebex.noom.trainer.goals.generation.data;

import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.VersionStringUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DataLoaderUtils {

	/**
	 * Only these exact spellings read as true; any other string, including "TRUE" or "no", becomes
	 * false.
	 */
	private static final Set<String> BOOLEAN_TRUE_VALUES = new HashSet<String>(Arrays.asList("true", "True", "yes",
			"Yes", "y", "Y"));

	/**
	 * Named parameters keyed "userId" and "localClientDate", with the date rendered as a SQL
	 * date-time string by SqlDateUtils.
	 */
	public static Map<String, Object> getDataLoaderQueryParameters(long userId, Calendar localClientDate) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("userId", userId);
		parameters.put("localClientDate", SqlDateUtils.getSQLDateTimeString(localClientDate));
		return parameters;
	}

	@SuppressWarnings("unchecked")
	public static <E> E coerceToType(Object value, Class<E> expectedType) {
		if (value == null) {

			value = null;
		} else
			try {
				if (expectedType == String.class) {
					if (value instanceof Number) {
						String converted = String.valueOf((Number) value);
						value = converted;
					} else if (value instanceof byte[]) {
						String converted = new String((byte[]) value);
						value = converted;
					}
				} else if (expectedType == Long.class) {
					if (value instanceof String) {
						Long converted = Long.valueOf((String) value);
						value = converted;
					} else if (value instanceof Number) {
						Long converted = ((Number) value).longValue();
						value = converted;
					}
				} else if (expectedType == Double.class) {
					if (value instanceof String) {
						Double converted = Double.valueOf((String) value);
						value = converted;
					} else if (value instanceof Number) {
						Double converted = ((Number) value).doubleValue();
						value = converted;
					}
				} else if (expectedType == Integer.class) {
					if (value instanceof String) {
						Integer converted = Integer.valueOf((String) value);
						value = converted;
					} else if (value instanceof Number) {
						Integer converted = ((Number) value).intValue();
						value = converted;
					}
				} else if (expectedType == Float.class) {
					if (value instanceof String) {
						Float converted = Float.valueOf((String) value);
						value = converted;
					} else if (value instanceof Number) {
						Float converted = ((Number) value).floatValue();
						value = converted;
					}
				} else if (expectedType == Boolean.class) {
					// Non-string values, such as an existing Boolean, pass through to the check
					// below.
					if (value instanceof String) {
						Boolean converted = BOOLEAN_TRUE_VALUES.contains(value);
						value = converted;
					}

				} else if (expectedType == Calendar.class) {
					if (value instanceof String) {
						Calendar converted = SqlDateUtils.getCalendarFromLocalDateTimeString((String) value);
						value = converted;
					} else if (value instanceof Date) {
						Date date = (Date) value;
						Calendar converted = Calendar.getInstance();
						converted.setTime(date);
						value = converted;
					}

				} else if (expectedType == VersionStringUtils.VersionName.class) {
					if (value instanceof String) {
						VersionStringUtils.VersionName converted = VersionStringUtils
								.createVersionNameFromString((String) value);
						value = converted;
					}
				}

				// A value whose class does not fit the target, e.g. a Boolean asked for as
				// Integer, raises an exception here. Types not handled above pass when already
				// assignable, e.g. a HashSet asked for as Set.
				if (!expectedType.isAssignableFrom(value.getClass())) {
					throw new IllegalStateException(
							"Unhandled conversion from: "
									+ value.getClass()
									+ " to: "
									+ expectedType
									+ " for value: "
									+ String.valueOf(value));
				}

			} catch (Throwable t) {
				// Every failure, parse errors included, is printed rather than thrown, and the
				// method then returns the value as it stood when the failure happened.
				t.printStackTrace();
			}

		return (E) value;
	}

	/**
	 * Splits on commas, trims each piece and drops empty ones, so " a, ,b " gives {a, b}; null or
	 * blank input gives an empty immutable set.
	 */
	public static Set<String> convertCommaDelimitedStringToSet(String commaValues) {
		Set<String> values;
		if (commaValues == null || commaValues.trim().length() == 0) {

			values = Collections.emptySet();
		} else {

			values = new HashSet<String>();
			String[] pieces = commaValues.split(",");

			for (String candidate : pieces) {
				candidate = candidate.trim();
				if (candidate.length() > 0) {
					values.add(candidate.trim());
				}
			}
		}
		return values;
	}
}
