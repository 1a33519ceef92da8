/*
 * Broadcast receiver that, on any delivered broadcast, starts ProRefresherService with an explicit
 * intent, ignoring the received intent's action and extras.
 */
package com.lorbebex.noom.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorbebex.noom.pro.ProRefresherService;

public class DailyProStatusRefreshBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent proStatusRefreshIntent = new Intent(context, ProRefresherService.class);
        context.startService(proStatusRefreshIntent);
    }
}
