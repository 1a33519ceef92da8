/*
 * Base type for any message shown in the messaging feed: subclasses supply the id, text, sender,
 * server time and image URL, while this class keeps the send state read by MessageRowView. A new
 * model counts as sent successfully, not failed and not waiting for the sent animation.
 */
package com.solveren.wlc.ui.messaging;

import com.solveren.shared.profiles.model.NoomProfile;

import java.util.Calendar;
import java.util.UUID;

public abstract class MessagingFeedModel {
    /**
     * Defaults to true, so a model counts as sent unless marked otherwise.
     */
    private boolean wasSentSuccessfully = true;
    /**
     * Set to request the pending-to-sent animation; MessageRowView.render clears it once read.
     */
    private boolean needsTransitionToSent;
    private boolean hasFailed;

    public MessagingFeedModel() {
    }

    public abstract UUID getUuid();

    public abstract String getMessage();

    public abstract NoomProfile getFromProfile();

    public abstract Calendar getServerTimestamp();

    public void setWasSentSuccessfully(boolean wasSentSuccessfully) {
        this.wasSentSuccessfully = wasSentSuccessfully;
    }

    public boolean wasSentSuccessfully() {
        return this.wasSentSuccessfully;
    }

    public void setNeedsTransitionToSent(boolean needsTransitionToSent) {
        this.needsTransitionToSent = needsTransitionToSent;
    }

    public boolean getNeedsTransitionToSent() {
        return this.needsTransitionToSent;
    }

    public boolean hasFailed() {
        return this.hasFailed;
    }

    public void setHasFailed(boolean hasFailed) {
        this.hasFailed = hasFailed;
    }

    public abstract String getImageURL();

    public abstract void setImageURL(String imageUrl);
}
