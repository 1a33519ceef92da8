/*
 * Overrides the empty upgrade check so that each call reads the stored install version and then
 * records the running build's version as the last-seen version.
 */
package com.solveren.wlc.ui;

import android.content.Context;

import com.solveren.common.utils.StringUtils;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.CardioTrainer.VersionSettings;

public class CoachUpgradeDialogController extends BaseUpgradeDialogController {

    private Context context;

    /**
     * The context is kept so that every call to maybeShowUpgradingDialog can build a fresh
     * VersionSettings from it.
     */
    public CoachUpgradeDialogController(Context context) {
        this.context = context;
    }

    @Override
    public void maybeShowUpgradingDialog() {
        VersionSettings versionSettings = new VersionSettings(context);
        versionSettings.getLastSeenVersion();
        // The install version is read before the last-seen version is overwritten below.
        String iVer = versionSettings.getInstallVersion();
        // always set the latest seen version to current known version.
        versionSettings.setLastSeenVersion(LocalConfigurationFlags.VERSION);

        if (!StringUtils.isEmpty(iVer) && iVer.equals(LocalConfigurationFlags.VERSION)) {
        }
    }
}
