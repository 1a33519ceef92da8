/*
 * Supplies the text for the wait and failure dialogs shown while the master foods database is
 * being prepared. All strings come from resources through the stored context, and the failure
 * texts get the program's support email filled in as a format argument. Failure reasons that have
 * their own message are looked up in a fixed enum map.
 */
package com.solveren.android.foodlogging.fooddatabase;

import android.content.Context;

import com.solveren.common.utils.CollectionUtils;
import com.solveren.wlc.databases.PreloadedDatabaseFailure;
import com.solveren.wlc.databases.PreloadedDatabaseWaitDialogController;
import com.solveren.wlc.program.ProgramConfigurationSettings;
import com.lorbebex.resources.R;

import java.util.EnumMap;
import java.util.Map;

public class MasterFoodsDatabaseWaitDialogConfiguration
        implements PreloadedDatabaseWaitDialogController.WaitingDialogConfiguration {

    /**
     * Only NOT_ENOUGH_SPACE and DESTINATION_NOT_MOUNTED have specific messages;
     * getFailureDialogTextForFailure returns null for every other failure reason.
     */
    private static final Map<PreloadedDatabaseFailure, Integer> FAILURE_REASON_TO_TEXT_RES_ID_MAP = 
            new EnumMap<PreloadedDatabaseFailure, Integer>(CollectionUtils
                    .createMapBuilderAndPut(PreloadedDatabaseFailure.NOT_ENOUGH_SPACE, R.string.master_foods_not_enough_space_text)
                    .put(PreloadedDatabaseFailure.DESTINATION_NOT_MOUNTED, R.string.master_foods_sd_not_mounted_text)
                    .getMap());
    
    private Context context;

    public MasterFoodsDatabaseWaitDialogConfiguration(Context context) {
        this.context = context;
    }

    @Override
    public String getWaitDialogTitle() {
        return context.getString(R.string.master_foods_initializing_title);
    }

    @Override
    public String getWaitDialogText() {
        return context.getString(R.string.master_foods_initializing_text);
    }

    @Override
    public String getFailDialogTitle() {
        return context.getString(R.string.master_foods_failed_title);
    }

    @Override
    public String getFailDialogText() {
        // A new settings object is created on each call to read the support email, which fills the
        // format slot of the failed text.
        String supportEmail = (new ProgramConfigurationSettings(context)).getSupportEmail();
        return context.getString(R.string.master_foods_failed_text, supportEmail);
    }
    
    @Override
    public String getFailureDialogTextForFailure(PreloadedDatabaseFailure failureReason) {
        String supportEmail = (new ProgramConfigurationSettings(context)).getSupportEmail();
        Integer textResId = FAILURE_REASON_TO_TEXT_RES_ID_MAP.get(failureReason);
        // A reason with no map entry returns null instead of a message; otherwise the support
        // email is formatted into the resource string.
        return textResId == null ? null : String.format(context.getString(textResId), supportEmail);
    }

}
