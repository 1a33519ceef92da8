package com.solveren.common.utils;

/**
 * Holds one immutable value that is compared against candidates.
 */
public class Flag<T> {

	private final T value;

	private Flag(T value) {
		this.value = value;
	}

	public static <T> Flag<T> setValue(T v) {
		return new Flag<T>(v);
	}

	/**
	 * Passes true if the last value assignment is one of the arguments
	 * given to the method. Uses the equals method to assess if one of
	 * the passed objects equals the object passed to Flag.setValue(T);
	 */
	public boolean is(T ... others) {
		if(others != null) {
			for(T other : others) {
				// The value must be non-null, or this throws NullPointerException. With no
				// arguments, is() returns false.
				if(value.equals(other))
					return true;
			}
			return false;
		} else {
			return value.equals(null);
		}
	}

	public T value() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
	
}
