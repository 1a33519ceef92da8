/*
 * Testing hook for flag overrides; its empty body changes no flags.
 */
package com.lorbebex.noom;

public class NoomFlagOverrides {

    public static void loadFlagOverridesForTesting() {}
}
