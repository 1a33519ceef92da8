// Stand-in for the Samsung Health tracker SDK's TrackerTile (a device SDK, absent here): the content of
// one tile, held as set.
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class TrackerTile {
    private final String trackerId;
    private final String tileId;
    private final int template;
    private int titleResId;
    private int iconResId;
    private String contentValue;
    private Date date;
    private int contentColor;
    private int contentIntentType;
    private Intent contentIntent;
    private String buttonText;
    private int buttonIntentType;
    private Intent buttonIntent;

    public TrackerTile(Context context, String trackerId, String tileId, int template) {
        this.trackerId = trackerId;
        this.tileId = tileId;
        this.template = template;
    }

    public TrackerTile setTitle(int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public TrackerTile setIcon(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public TrackerTile setContentValue(String contentValue) {
        this.contentValue = contentValue;
        return this;
    }

    public TrackerTile setDate(Date date) {
        this.date = date;
        return this;
    }

    public TrackerTile setContentColor(int contentColor) {
        this.contentColor = contentColor;
        return this;
    }

    public TrackerTile setContentIntent(int intentType, Intent intent) {
        this.contentIntentType = intentType;
        this.contentIntent = intent;
        return this;
    }

    public TrackerTile setButtonIntent(String buttonText, int intentType, Intent intent) {
        this.buttonText = buttonText;
        this.buttonIntentType = intentType;
        this.buttonIntent = intent;
        return this;
    }
}
