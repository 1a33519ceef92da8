/*
 * Checks the upgrade step the app runs at startup, against the shared preferences the Robolectric
 * application has already filled. A fresh install records the current version and writes the
 * screen defaults, without asking for the intro. A stored older version triggers one upgrade: it
 * raises the intro flag, adds missing settings, keeps the install version and leaves values the
 * user chose. The last test shows that isAppOutOfDate falls back to the caller's default when it
 * cannot compare the minimum version.
 */
package com.lorbebex.CardioTrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Application has already run handleUpgradeAndSetDefaults on a fresh install when each test starts.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ApplicationPreferences.getApplicationPrefs(app);

    @Test
    public void freshInstallRecordsItsVersionAndWritesScreenDefaults() {
        assertEquals(LocalConfigurationFlags.VERSION, prefs.getString(app.getString(R.string.key_version), null));
        assertEquals(LocalConfigurationFlags.VERSION, new VersionSettings(app).getInstallVersion());
        // On a fresh install the intro key is absent, not merely false.
        assertFalse(prefs.contains(app.getString(R.string.key_need_show_intro)));
        assertEquals("0", prefs.getString(app.getString(R.string.key_autopause_interval), null));
        assertEquals("0", prefs.getString(app.getString(R.string.key_autostart_countdown), null));
    }

    @Test
    public void upgradeRunsOnceAndKeepsTheInstallVersion() {
        String installVersion = new VersionSettings(app).getInstallVersion();
        // Simulates a last run as 2.0.0, with the user having picked an autopause interval of 30.
        // The next call therefore sees an upgrade and a value that the defaults must not replace.
        prefs.edit().putString(app.getString(R.string.key_version), "2.0.0")
                .putString(app.getString(R.string.key_autopause_interval), "30").commit();

        VersionUtils.handleUpgradeAndSetDefaults(app);

        assertEquals(LocalConfigurationFlags.VERSION, prefs.getString(app.getString(R.string.key_version), null));
        assertTrue(prefs.getBoolean(app.getString(R.string.key_need_show_intro), false));
        assertTrue(prefs.contains(app.getString(R.string.key_is_7_day_summary_enabled)));
        // The install version read before the upgrade must survive it. Only the current version
        // key moves.
        assertEquals(installVersion, new VersionSettings(app).getInstallVersion());
        // Defaults do not overwrite what the user chose.
        assertEquals("30", prefs.getString(app.getString(R.string.key_autopause_interval), null));

        // Clearing the flag and running again shows that a second call finds the version already
        // current and does not raise the intro again.
        prefs.edit().putBoolean(app.getString(R.string.key_need_show_intro), false).commit();
        VersionUtils.handleUpgradeAndSetDefaults(app);
        assertFalse(prefs.getBoolean(app.getString(R.string.key_need_show_intro), false));
    }

    @Test
    public void aMinimumVersionThatCannotBeComparedGivesTheCallersDefault() {
        // Versions have at most three parts, so a fourth makes the comparison fail.
        assertFalse(VersionUtils.isAppOutOfDate(app, "1.0.0.1", false));
        // With the same uncomparable version, the answer is just the default passed in: true here,
        // false above.
        assertTrue(VersionUtils.isAppOutOfDate(app, "1.0.0.1", true));
        // "2.0" can be compared, and the test expects it to be newer than the installed version,
        // so the app counts as out of date.
        assertTrue(VersionUtils.isAppOutOfDate(app, "2.0", false));
    }
}
