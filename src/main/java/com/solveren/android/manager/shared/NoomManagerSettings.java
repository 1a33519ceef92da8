/*
 * Wraps one named preference file behind typed getters and setters for debug switches, a server
 * override string, test-account credentials and a cached projects list JSON. Each instance builds
 * its own PreferenceFileHelper over the context it is given, so reads and writes go to the
 * preference file of whichever package that context belongs to. The two static factories build a
 * context for the manager package, letting another app read that app's settings. Both factories
 * return null when that package cannot be found.
 */
package com.solveren.android.manager.shared;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lorbebex.common.android.utils.PreferenceFileHelper;

public class NoomManagerSettings {

    public static final String KEY_TOMCAT_SERVER_OVERRIDE = "key_tomcat_server_override";
    public static final String KEY_DEBUG_MODE_ENABLED = "key_preferences_debug_enabled";
    public static final String KEY_IS_NOOM_EMPLOYEE = "key_preferences_is_noom_employee";
    public static final String KEY_DEBUG_OUTPUT_ENABLED = "key_preferences_debug_output_enabled";
    public static final String KEY_DEBUG_VERBOSITY_LEVEL = "key_preferences_debug_verbosity_level";
    public static final String KEY_TEST_USER_NAME = "key_preferences_test_user_name";
    public static final String KEY_TEST_USER_PASS = "key_preferences_test_user_pass";
    public static final String KEY_NOOM_WALK_CONNECT_TO_MARK = "key_preferences_debug_connect_to_mark";
    /**
     * Every instance opens this file name, so renaming it leaves previously stored values behind
     * under the old name.
     */
    public static final String PREFERENCE_FILE_NAME = "noomManager";


    /**
     * Private, unlike the other keys, so the projects list can only be reached through
     * setProjectsListJson and getProjectsListJson.
     */
    private static final String KEY_PROJECTS_LIST_JSON = "preference_projects_list_json_key";

    private PreferenceFileHelper helper;

    /**
     * The context decides which app's preference file is opened; a package context such as the one
     * from createManagerContext reads and writes that other app's values.
     */
    public NoomManagerSettings(Context appContext) {
        helper = new PreferenceFileHelper(appContext, PREFERENCE_FILE_NAME);
    }

    public boolean isDebugModeEnabled() {
        return helper.getBoolean(KEY_DEBUG_MODE_ENABLED, false);
    }

    public boolean isNoomEmployee() {
        return helper.getBoolean(KEY_IS_NOOM_EMPLOYEE, false);
    }

    public Boolean isDebugOutputEnabled() {
        return helper.getBoolean(KEY_DEBUG_OUTPUT_ENABLED, false);
    }

    /**
     * Falls back to 3 when the key has never been written.
     */
    public Integer getDebugVerbosityLevel() {
        return helper.getInt(KEY_DEBUG_VERBOSITY_LEVEL, 3);
    }

    /**
     * Null means no override has been stored; the same null default applies to the test user name
     * and password.
     */
    public String getTomcatOverride() {
        return helper.getString(KEY_TOMCAT_SERVER_OVERRIDE, null);
    }

    public void setTomcatOverride(String override) {
        helper.setString(KEY_TOMCAT_SERVER_OVERRIDE, override);
    }

    public String getTestUserName() {
        return helper.getString(KEY_TEST_USER_NAME, null);
    }

    public void setTestUserName(String override) {
        helper.setString(KEY_TEST_USER_NAME, override);
    }

    public String getTestUserPass() {
        return helper.getString(KEY_TEST_USER_PASS, null);
    }

    public void setTestUserPass(String override) {
        helper.setString(KEY_TEST_USER_PASS, override);
    }

    public boolean shouldConnectToMark() {
        return helper.getBoolean(KEY_NOOM_WALK_CONNECT_TO_MARK, false);
    }


    /**
     * On NameNotFoundException the stack trace is printed and null is returned, so callers must
     * null-check before calling any getter.
     */
    public static NoomManagerSettings createFromOtherPackage(Context appContext) {
        NoomManagerSettings result = null;
        try {
            Context context = appContext.createPackageContext("com.solveren.android.manager", 0);
            result = new NoomManagerSettings(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same package lookup as createFromOtherPackage, but it hands back the raw context; flags 0
     * requests no extra options. It returns null when the package is missing.
     */
    public static Context createManagerContext(Context appContext) {
        Context result = null;
        try {
            result = appContext.createPackageContext("com.solveren.android.manager", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setProjectsListJson(String projectsListJson) {
        helper.setString(KEY_PROJECTS_LIST_JSON, projectsListJson);
    }
    public String getProjectsListJson() {
        // Defaults to an empty string rather than null, unlike the other string getters, so "never
        // stored" and "stored empty" look the same to callers.
        return helper.getString(KEY_PROJECTS_LIST_JSON, "");
    }


}
