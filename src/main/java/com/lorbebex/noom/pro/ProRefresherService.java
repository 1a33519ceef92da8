/*
 * A background service that, for each intent it receives, starts a pro status refresh with the
 * application context; the intent's contents are ignored.
 */
package com.lorbebex.noom.pro;

import android.app.IntentService;
import android.content.Intent;

import com.lorbebex.noom.NoomIntegrationUtils;

public class ProRefresherService extends IntentService {
    public ProRefresherService() {
        super(ProRefresherService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NoomIntegrationUtils.asynchronouslyRefreshNoomProStatus(getApplicationContext(), true, true, null);
    }
}
