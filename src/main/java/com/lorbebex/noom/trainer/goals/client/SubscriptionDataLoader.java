/*
 * Sets the single IS_PAID_USER attribute on a NoomUser from NoomIntegrationUtils.isNoomProUser,
 * using the application context given at construction.
 */
package com.lorbebex.noom.trainer.goals.client;

import android.content.Context;

import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;
import com.lorbebex.noom.trainer.goals.generation.data.DataLoader;

public class SubscriptionDataLoader implements DataLoader {

    private final Context appContext;

    public SubscriptionDataLoader(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void populateAttributes(NoomUser noomUser) {
        // Recomputed on every call, so the attribute follows the subscription check at generation
        // time.
        noomUser.setAttribute(NoomUserAttribute.IS_PAID_USER, NoomIntegrationUtils.isNoomProUser(appContext));
    }
}
