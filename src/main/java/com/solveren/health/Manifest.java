/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.solveren.health;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.solveren.health.permission.C2D_MESSAGE";
	}
}
