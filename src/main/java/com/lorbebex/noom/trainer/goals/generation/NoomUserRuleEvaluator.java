package com.lorbebex.noom.trainer.goals.generation;

import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.VersionStringUtils.VersionName;
import com.lorbebex.noom.trainer.goals.generation.data.DataLoaderUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates targeting rules written as text against a NoomUser. Rule lines joined by newlines are
 * ORed, space-separated elements within a line are ANDed, and colons split each element into its
 * parts.
 */
public class NoomUserRuleEvaluator {

	public static final String TEST_ACCESS_CODE = "IAMATEST";

	public static final char AND_SEPARATOR = ' ';  // elements separated by space are ANDed
	public static final char OR_SEPARATOR = '\n';  // rule lines separated by newline are ORed
	public static final char ELEMENT_SEPARATOR = ':';  // each part of an element is separated by a colon
	
	private static final Operator DEFAULT_OPERATOR = Operator.EQUALS;
	private static final double NUMERIC_COMPARISON_TOLERANCE = 0.0001;  // used because doubles sometimes have precision issues
	
	/**
	 * There are many ways that users can be in a state that would cause an exception to be thrown, this will
	 * ensure that the evaluation will finish and no exception will be left uncaught
	 */
	public static boolean evaluateRuleOrLogSilentCrash(NoomUser noomUser, String rule) {
		try {
			return doesRuleMatchUser(noomUser, rule);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Decides if the rule passed in matches the user.
	 * 
	 * Rule lines are separated by newlines and ORed; the elements of a line are separated by spaces and ANDed.
	 * 
	 * Each element is split on : and handled as one of the following
	 *  1. One part: the attribute value itself is evaluated as a boolean
	 *  2. Two parts: <ATTRIBUTE>:<VALUE>, compared with 'equals'
	 *  3. Three parts: <ATTRIBUTE>:<OPERATOR>:<VALUE>
	 *  4. Four parts: <ATTRIBUTE>:<OPERATOR>:<VALUE 1>:<VALUE 2>
	 * An unquoted value that names an attribute is compared with that attribute's values.
	 */
	public static boolean doesRuleMatchUser(NoomUser noomUser, String rule) {
		if (rule == null || rule.trim().length() == 0) {
			return false;
		}
		
		boolean overallTruthiness = false;
		
		// An empty or blank rule never matches. Blank lines are skipped, and the first line that
		// matches returns true without evaluating the rest.
		String[] ruleLines = rule.split(String.valueOf(OR_SEPARATOR));
		
		for (String ruleLine : ruleLines) {
			ruleLine = ruleLine.trim();
			if (ruleLine.length() == 0) {
				continue;
			}
			overallTruthiness |= evaluateRuleLine(noomUser, ruleLine);
			if (overallTruthiness) {
				return overallTruthiness;  // get out early
			}
		}
		
		return overallTruthiness;
	}
	
	private static boolean evaluateRuleLine(NoomUser noomUser, String ruleLine) {
		boolean overallTruthiness = true;
		
		// Spaces inside quotes do not split elements, so a value like 'a b' stays one element.
		String[] ruleElements = splitQuotedStringBySeparator(ruleLine, AND_SEPARATOR);
		
		for (String element : ruleElements) {
			element = element.trim();
			if (element.length() == 0) {
				continue;
			}
			
			overallTruthiness &= evaluateElement(noomUser, element);
			if (!overallTruthiness) {
				return overallTruthiness;
			}
		}
		
		return overallTruthiness;
	}

	private static boolean evaluateElement(NoomUser noomUser, String element) {
		boolean elementTruthiness = false;
		
		// Empty parts are dropped, so "attr::x" splits into two parts, not three. Parts after the
		// fourth are ignored.
		String[] parts = splitQuotedStringBySeparator(element, ELEMENT_SEPARATOR);
		NoomUserAttribute attribute = NoomUserAttribute.getNoomUserAttributeByName(parts[0]);
		if (attribute == null) {
			throw new IllegalArgumentException("No attribute found for field: " + parts[0] + " for element: " + element);
		}
		
		// A Map attribute contributes its keys. An empty collection gives no values, so the
		// element is false.
		Collection<Object> userValues = getValuesForAttribute(noomUser, attribute);
		
		if (userValues == null) {
			return elementTruthiness;  // user has no data for this attribute
		}
		
		// A bare attribute name matches if any of its values coerces to true.
		if (parts.length == 1) {
			for (Object userValue : userValues) {
				if (DataLoaderUtils.coerceToType(userValue, Boolean.class)) {
					return true;
				}
			}

			return false;
		}
		
		Operator operator = DEFAULT_OPERATOR;
		String arg1 = null;
		String arg2 = null;
		
		if (parts.length == 2) {
			arg1 = parts[1];
		} else if (parts.length >= 3) {
			operator = Operator.getOperatorByRepresentation(parts[1]);
			if (operator == null) {
				throw new IllegalArgumentException("Unknown operator: " + parts[1] + " for element: " + element);
			}
			arg1 = parts[2];
			if (parts.length > 3) {
				arg2 = parts[3];
			}
		}
		
		/*
		 * Sanity check, make sure stored arg1 is non-null
		 */
		if (arg1 == null) {
			throw new IllegalArgumentException("Null value for element: " + element);
		}
		
		if (operator == Operator.BETWEEN && arg2 == null) {
			throw new IllegalArgumentException("Between operator requires two values for element: " + element);
		}
		
		for (Object userValue : userValues) {
			NoomUserAttribute comparisonAttribute = null;
			
			/*
			 * Figure out if we are comparing with static values or with attribute values
			 */
			if (arg1 != null && !arg1.startsWith("'") && !arg1.startsWith("\"")) {
				comparisonAttribute = NoomUserAttribute.getNoomUserAttributeByName(arg1);
			}
			
			if (comparisonAttribute != null) {
				/*
				 * COMPARE WITH ATTRIBUTE VALUES
				 */
				if (operator == Operator.BETWEEN) {
					throw new IllegalArgumentException("Between operator comparison not allowed for attribute values for element: " + element);
				}
				Collection<Object> comparisonValues = getValuesForAttribute(noomUser, comparisonAttribute);
				if (comparisonValues == null) {
					// If the compared attribute has no value, the element is false for all user
					// values, not just the current one.
					return false;  /* User doesn't have data for the specified attribute to compare */
				}
				
				// The element matches if any user value matches any comparison value under the
				// operator.
				for (Object comparisonValue : comparisonValues) {
					if (doesValueMatchOperatorAndValues(userValue, operator, comparisonValue, null, element)) {
						return true;  // All logic past the first test is utterly pointless
					}
				}
			} else {
				/*
				 * COMPARE WITH STATIC VALUES
				 */
				
				/*
				 * Strip leading/trailing quotes from arg1 and arg2
				 */
				if (doesValueMatchOperatorAndValues(userValue, operator, maybeTrimQuotedString(arg1),
						maybeTrimQuotedString(arg2), element)) {
					return true;
				}
			}
		}
		
		return elementTruthiness;
	}
	


	/**
	 * Pulls the value/values out of the supplied noomUser for the supplied attribute. Handles conversion of collections
	 */
	private static Collection<Object> getValuesForAttribute(NoomUser noomUser, NoomUserAttribute attribute) {
		Object objectValue = noomUser.getAttributeValue(attribute);

		if (objectValue == null) {
			return null;
		} else {
			if (Collection.class.isAssignableFrom(objectValue.getClass())) {
				return (Collection<Object>) objectValue;
			}

			if (Map.class.isAssignableFrom(objectValue.getClass())) {
				return ((Map<Object,?>)objectValue).keySet();
			}

			return Collections.singletonList(objectValue);
		}
	}

	/**
	 * Properly casts arg1 and arg2 depending on value and operates on all the possibilities
	 */
	private static boolean doesValueMatchOperatorAndValues(Object value, Operator operator, Object arg1, Object arg2, String element) {

		if (String.class.isAssignableFrom(value.getClass())) {
			return doStringValuesMatch((String) value, operator, arg1, arg2, element);
		} else if (Number.class.isAssignableFrom(value.getClass())) {
			return doNumericValuesMatch((Number) value, operator, arg1, arg2,  element);
		} else if (Boolean.class.isAssignableFrom(value.getClass())) {
			return doBooleanValuesMatch((Boolean) value, operator, arg1, arg2,  element);
		} else if (Calendar.class.isAssignableFrom(value.getClass())) {
			return doCalendarValuesMatch((Calendar) value, operator, arg1, arg2, element);
		} else if (VersionName.class.isAssignableFrom(value.getClass())) {
			return doNoomVersionNameValuesMatch((VersionName) value, operator, arg1, arg2, element);
		} else {
			throw new IllegalArgumentException("Unmatchable type for element: " + element + " type: " + value.getClass());
		}
	}
	
	/**
	 * Strings support only EQUALS, and the comparison is case-sensitive.
	 */
	private static boolean doStringValuesMatch(String value, Operator operator, Object arg1, Object arg2, String element) {
		if (operator != Operator.EQUALS) {
			throw new IllegalArgumentException("Only 'equals' operator supported for strings, element: " + element);
		}
		
		String coercedValue = DataLoaderUtils.coerceToType(arg1, String.class);
		
		/*
		 * Convert camel-cased strings into underscore strings if that's what the user attribute is
		 */
		if (value.contains("_") && !coercedValue.contains("_")) {
			coercedValue = coercedValue.replaceAll("([A-Z])", "_$1");
		}
		
		return value.equals(coercedValue);
	}
	
	/**
	 * BETWEEN is exclusive at both ends here. Any failure, including a failed coercion, is
	 * rethrown as IllegalStateException.
	 */
	private static boolean doNoomVersionNameValuesMatch(VersionName value, Operator operator, Object arg1, Object arg2, String element) {
		try {
			VersionName coercedValue1 = DataLoaderUtils.coerceToType(arg1, VersionName.class);
			switch (operator) {
				case EQUALS:
					return value.compareTo(coercedValue1) == 0;
				case OVER:
					return value.compareTo(coercedValue1) > 0;
				case UNDER:
					return value.compareTo(coercedValue1) < 0;
				case BETWEEN:
					VersionName coercedValue2 = DataLoaderUtils.coerceToType(arg2, VersionName.class);
					return value.compareTo(coercedValue1) > 0 && value.compareTo(coercedValue2) < 0;
				default:
					throw new IllegalArgumentException("Unhandled operator: " + operator);
			}
		} catch (Throwable e) {
			throw new IllegalStateException("Could apply operator: " + operator + " for value: " + value + " with valueOne = " + arg1 + " and valueTwo=" + arg2 + " for element: " + element, e);
		}
	}

	private static boolean doNumericValuesMatch(Number value, Operator operator, Object arg1, Object arg2, String element) {
		try {
			double d1 = value.doubleValue();
			switch (operator) {
				case EQUALS:
					// A difference below 0.0001 counts as equal, so 2.00005 equals 2.
					return Math.abs(d1 - DataLoaderUtils.coerceToType(arg1, Double.class)) < NUMERIC_COMPARISON_TOLERANCE;
				case OVER:
					return d1 > DataLoaderUtils.coerceToType(arg1, Double.class);
				case UNDER:
					return d1 < DataLoaderUtils.coerceToType(arg1, Double.class);
				// Both bounds are exclusive: with bounds 5 and 10, the value 5 does not match but
				// 7 does.
				case BETWEEN:
					double d2 = DataLoaderUtils.coerceToType(arg1, Double.class);
					double d3 = DataLoaderUtils.coerceToType(arg2, Double.class);
					return d1 > d2 && d1 < d3;
				default:
					throw new IllegalArgumentException("Unhandled operator: " + operator);
			}
		} catch (Throwable e) {
			throw new IllegalStateException("Could apply operator: " + operator + " for value: " + value + " with valueOne = " + arg1 + " and valueTwo=" + arg2 + " for element: " + element, e);
		}
	}
	
	private static boolean doCalendarValuesMatch(Calendar value, Operator operator, Object arg1, Object arg2, String element) {
		try {
			Calendar coercedValue1 = DataLoaderUtils.coerceToType(arg1, Calendar.class);
			switch (operator) {
				case EQUALS:
					// Calendar.equals also compares the calendar's settings, not only the instant.
					return value.equals(coercedValue1);
				case OVER:
					return value.after(coercedValue1);
				case UNDER:
					return value.before(coercedValue1);
				// Unlike the numeric and version cases, both bounds are inclusive here.
				case BETWEEN:
					Calendar coercedValue2 = DataLoaderUtils.coerceToType(arg2, Calendar.class);
					boolean aroundCoercedValue1 = value.equals(coercedValue1) || value.after(coercedValue1);
					boolean aroundCoercedValue2 = value.equals(coercedValue2) || value.before(coercedValue2);
					return aroundCoercedValue1 && aroundCoercedValue2;
				default:
					throw new IllegalArgumentException("Unhandled operator: " + operator);
			}
		} catch (Throwable e) {
			throw new IllegalStateException("Could apply operator: " + operator + " for value: " + value + " with valueOne = " + arg1 + " and valueTwo=" + arg2 + " for element: " + element, e);
		}
	}

	private static boolean doBooleanValuesMatch(Boolean value, Operator operator, Object arg1, Object arg2,  String element) {
		if (operator != Operator.EQUALS) {
			throw new IllegalArgumentException("Only 'equals' operator supported for booleans, element: " + element);
		}
		Boolean coercedValue = DataLoaderUtils.coerceToType(arg1, Boolean.class);
		return value.equals(coercedValue);
	}
	
	/**
	 * Strips one pair of quotes only when the string both starts and ends with the same quote
	 * character.
	 */
	private static String maybeTrimQuotedString(String s) {
		if (s == null) {
			return null;
		} else {
			if ((s.startsWith("\"") && s.endsWith("\"")) || (s.startsWith("'") && s.endsWith("'"))) {
				return s.substring(1, s.length() - 1);
			}
		}
		
		return s;  // unaltered string
	}
	
	/**
	 * Splits the string on the separator, ignoring separators inside quotes. Empty parts are dropped.
	 */
	private static String[] splitQuotedStringBySeparator(String string, char separator) {
		List<String> values = new ArrayList<>();
		StringBuilder builder = new StringBuilder(string.length());
		char lastChar = 0x00;
		char quotationChar = 0x00;
		
		for (char ch : string.toCharArray()) {
			boolean shouldAdd = true;
			
			if (quotationChar == 0x00 && ch == separator) {
				if (builder.length() > 0) {
					values.add(builder.toString());
				}
				builder.delete(0, builder.length());
				shouldAdd = false;
				lastChar = ch;
				continue;
			} else {
				if ((ch == '\'' || ch == '\"') && lastChar != '\\') {
					if (quotationChar != 0x00 && quotationChar != ch) {
						throw new IllegalStateException("Mixed quotes found in element: " + string);
					}
					if (quotationChar == 0x00) {
						quotationChar = ch;
					} else {
						quotationChar = 0x00;
					}
				}
			}
			
			if (shouldAdd) {
				builder.append(ch);
			}
			
			lastChar = ch;
		}
		
		// A span still open at the end of the input throws instead of returning a partial split.
		if (quotationChar != 0x00) {
			throw new IllegalStateException("Unbalanced quotes in element: " + string);
		}
		
		if (builder.length() > 0) {
			values.add(builder.toString());
		}
		
		return values.toArray(new String[values.size()]);
	}

	/**
	 * The value is single-quoted so it is always treated as a literal, even when it names an
	 * attribute.
	 */
	public static String createRule(NoomUserAttribute attribute, Operator operator, String value) {
		return StringUtils.join(String.valueOf(ELEMENT_SEPARATOR), attribute.getAttributeName(), operator.getRepresentation(), String.format("'%s'", value));
	}
	
	public enum Operator {
		UNDER("under"),
		OVER("over"),
		EQUALS("equals"),
		BETWEEN("between");
		
		/**
		 * This field is declared after the constants, so values() is already filled when the map
		 * is built. A duplicate representation fails class initialization.
		 */
		private static final Map<String, Operator> BY_REPRESENTATION_MAP = getOperatorRepresentationMap();

		private String representation;
		
		private static Map<String, Operator> getOperatorRepresentationMap() {
			Map<String, Operator> map = new HashMap<>();
			for (Operator operator : Operator.values()) {
				if (map.containsKey(operator.getRepresentation())) {
					throw new IllegalStateException("Duplicate operator representation detected: " + operator.getRepresentation() + " for operator: " + operator);
				} 
				
				map.put(operator.getRepresentation(), operator);
			}
			return map;
		}
		
		public static Operator getOperatorByRepresentation(String representation) {
			return BY_REPRESENTATION_MAP.get(representation);
		}
		
		Operator(String representation) {
			this.representation = representation;
		}

		public String getRepresentation() {
			return representation;
		}	
	}
}
