package com.solveren.common.utils;

import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.solveren.common.crashlogging.CrashLogger;
import com.solveren.common.replication.ReplicationFieldUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

public class JsonUtils {

	/**
	 * One mapper is shared by all callers. Test mixins change it for everyone until reset() runs.
	 */
	private static ObjectMapper objectMapper = new JsonMapper();

	protected static void addTestMixin(Class<?> target, Class<?> mixinSource) {
		objectMapper.addMixIn(target, mixinSource);
	}

	/**
	 * Finds the name, as serialized, of a subtype of baseClass.
	 * This might not be the actual class name. It is useful if the
	 * subtypes are defined with the {@link com.fasterxml.jackson.annotation.JsonTypeInfo.Id#NAME} property.
	 * @param baseClass The base class to find subtypes of
	 * @param targetClass The class to find the name of
	 * @return The name of the class, or <code>null</code> if not found.
	 */
	public static String getSubTypeName(Class baseClass, Class targetClass) {
		AnnotationIntrospector ai = objectMapper.getSerializationConfig().getAnnotationIntrospector();
		AnnotatedClass annotatedClass = objectMapper.getSerializationConfig().introspectClassAnnotations(baseClass).getClassInfo();
		// Only subtypes declared through annotations on baseClass are found, and classes are
		// matched by identity.
		List<NamedType> subtypes = ai.findSubtypes(annotatedClass);
		if (subtypes == null) {
			return null;
		}
		for (NamedType namedType : subtypes) {
			if (namedType.getType() == targetClass) {
				return namedType.getName();
			}
		}
		return null;
	}

	/**
	 * Looks up the subtype class for a basetype. Similar to {@link #getSubTypeName(Class, Class)}, but does the inverse operation.
	 * @param baseClass The base class to find subtypes of
	 * @param name The name, as specified in the serialized object
	 * @return The class, or null if not found.
	 */
	public static Class getClassFromSubTypeName(Class baseClass, String name) {
		AnnotationIntrospector ai = objectMapper.getSerializationConfig().getAnnotationIntrospector();
		AnnotatedClass annotatedClass = objectMapper.getSerializationConfig().introspectClassAnnotations(baseClass).getClassInfo();
		List<NamedType> subtypes = ai.findSubtypes(annotatedClass);
		if (subtypes == null) {
			return null;
		}
		for (NamedType namedType : subtypes) {
			if (namedType.getName().equals(name)) {
				return namedType.getType();
			}
		}
		return null;
	}

	/**
	 * Reverts any settings in this class to their original values
	 * When used in tests, this method should be called from the {@code org.junit.Before} method,
	 * to reset any settings that might have been changed from a previous test execution.
	 */
	protected static void reset() {
		objectMapper = new JsonMapper();
	}

	public static <T> T fromJson(String jsonString, Class<T> objectClass) {
		return fromJson(jsonString, objectClass, true);
	}

	public static <T> T fromJsonNoRethrow(String jsonString, Class<T> objectClass) {
		return fromJson(jsonString, objectClass, false);
	}

	private static <T> T fromJson(String jsonString, Class<T> objectClass, boolean rethrowErrors) {
		T result;
		try {
			result = objectMapper.readValue(jsonString, objectClass);
		} catch (IOException e) {
			// Failures are either wrapped in RuntimeException or logged with null returned. A null
			// result cannot be told apart from JSON "null".
			if (rethrowErrors) {
				throw new RuntimeException(e);
			} else {
				result = null;
				CrashLogger.logException(e);
			}
		}

		return result;
	}

	public static <T> List<T> listFromJson(String jsonString, Class<T> objectClass) {
		return listFromJson(jsonString, objectClass, true);
	}

	public static <T> List<T> listFromJsonNoRethrow(String jsonString, Class<T> objectClass) {
		return listFromJson(jsonString, objectClass, false);
	}

	private static <T> List<T> listFromJson(String jsonString, Class<T> objectClass, boolean rethrowErrors) {
		List<T> result;
		try {
			result = objectMapper.readValue(jsonString, objectMapper.getTypeFactory().constructCollectionType(List.class, objectClass));
		} catch (IOException e) {
			if (rethrowErrors) {
				throw new RuntimeException(e);
			} else {
				result = null;
				CrashLogger.logException(e);
			}
		}

		return result;
	}

	public static String toJson(Object object) {
		return toJson(object, true);
	}

	private static JsonMapper getJsonMapperForReplication() {
		// A fresh mapper is built on every call, so the custom date format never touches the
		// shared mapper and no formatter instance is shared between threads.
		JsonMapper customObjectMapper = new JsonMapper();
		customObjectMapper.setDateFormat(ReplicationFieldUtils.getTimeFormat());
		return customObjectMapper;
	}

	/**
	 * Failures are always logged and return null; they are never rethrown.
	 */
	public static String toJsonForReplication(Object object) {
		String result = null;
		try {
			result = getJsonMapperForReplication().writeValueAsString(object);
		} catch (IOException e) {
			CrashLogger.logException(e);
		}

		return result;
	}

	/**
	 * Failures are always logged and return null; they are never rethrown.
	 */
	public static <T> T fromJsonForReplication(String jsonString, Class<T> objectClass) {
		T result = null;
		try {
			result = getJsonMapperForReplication().readValue(jsonString, objectClass);
		} catch (IOException e) {
			CrashLogger.logException(e);
		}

		return result;
	}

	/**
	 * Failures are always logged and return null; they are never rethrown.
	 */
	public static String toLocalDateTimeJson(Object object) {
		String result = null;
		try {
			result = getLocalDateTimeJsonMapper().writeValueAsString(object);
		} catch (IOException e) {
			CrashLogger.logException(e);
		}

		return result;
	}

	/**
	 * Failures are always logged and return null; they are never rethrown.
	 */
	public static <T> T fromLocalDateTimeJson(String jsonString, Class<T> objectClass) {
		T result = null;
		try {
			result = getLocalDateTimeJsonMapper().readValue(jsonString, objectClass);
		} catch (IOException e) {
			CrashLogger.logException(e);
		}

		return result;
	}

	public static String toJsonNoRethrow(Object object) {
		return toJson(object, false);
	}

	private static String toJson(Object object, boolean rethrowErrors) {
		String result;
		try {
			result = objectMapper.writeValueAsString(object);
		} catch (IOException e) {
			if (rethrowErrors) {
				throw new RuntimeException(e);
			} else {
				result = null;
				CrashLogger.logException(e);
			}
		}
		return result;
	}

	private static JsonMapper getLocalDateTimeJsonMapper() {
		JsonMapper timeObjectMapper = new JsonMapper();
		// The pattern carries no zone or milliseconds, so sub-second values are lost.
		timeObjectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		return timeObjectMapper;
	}

}
