/*
 * Defines one public constant, the name string for a settings file.
 */
package com.lorbebex.noom.settings;

public class NoomSettings {

	public static final String SETTINGS_FILE_NAME = "NoomSettings";
}
