/*
 * Copies stored settings into a NoomUser: it reads all rows from the settings table once and hands
 * each name and value to SettingsDataLoaderUtils, which decides what attribute, if any, each
 * becomes.
 */
package com.lorbebex.noom.trainer.goals.client;

import android.content.Context;

import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.data.DataLoader;
import com.lorbebex.noom.trainer.goals.generation.data.SettingsDataLoaderUtils;

import java.util.List;

public class SettingsDataLoader implements DataLoader {

    private final Context appContext;

    public SettingsDataLoader(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void populateAttributes(NoomUser noomUser) {
        SettingsTable settingsTable = SettingsTableHelper.getSettingsTable(appContext);
        List<Setting> settings = settingsTable.getAllSettings();

        // An empty table sets nothing; rows are passed in the order getAllSettings returns them.
        for (Setting setting : settings) {
            SettingsDataLoaderUtils.populateAttributeForSetting(noomUser, setting.name, setting.value);
        }

    }
}
