/*
 * Store observer that reports weigh-in changes as tracking events. A local insert or update sends
 * "weigh_in_added" with the weight, the time and whether the user entered it. A removal sends
 * "weigh_in_removed" with the original UUID, weight and time plus the deletion time.
 */
package com.solveren.android.datastore.observers;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.actions.WeighInAction;

import java.util.Calendar;

import javax.annotation.Nonnull;

public class CoachBaseApiTrackerObserver implements IStoreObserver<Action> {
    @Override
    public void onObjectInsertOrUpdate(@Nonnull Action action, boolean fromReplication) {
        if (!fromReplication) {
            // The exact class is compared, so subclasses of WeighInAction are not reported, and
            // replicated changes are already filtered out by the check above.
            if (action.getClass() == WeighInAction.class) {
                CoachBaseApi.eventTracker("weigh_in_added")
                        .withInfoComponent("weight", Float.toString(((WeighInAction) action).getWeightInKg()))
                        .withInfoComponent("time", SqlDateUtils.getFullIsoDateTimeString(action.getDate()))
                        .withInfoComponent("userTriggered", Boolean.toString(!action.fromExternalDataSource()))
                        .send();
            }
        }
    }

    @Override
    public void onObjectRemove(@Nonnull Action action) {
        if (action.getClass() == WeighInAction.class) {
            // Removals are reported whether or not they came from replication, because this
            // callback carries no replication flag.
            CoachBaseApi.eventTracker("weigh_in_removed")
                    .withInfoComponent("originalUuid", action.getUuid().toString())
                    .withInfoComponent("originalWeight", Float.toString(((WeighInAction) action).getWeightInKg()))
                    .withInfoComponent("originalTime", SqlDateUtils.getFullIsoDateTimeString(action.getDate()))
                    .withInfoComponent("deletionTime", SqlDateUtils.getFullIsoDateTimeString(Calendar.getInstance()))
                    .send();
        }
    }
}
