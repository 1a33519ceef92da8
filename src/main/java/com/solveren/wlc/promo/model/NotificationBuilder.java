/*
 * Builder for Notification elements that adds a title and a text resource id to the base key and
 * trigger, and requires both on top of the inherited requirements before build constructs the
 * Notification from this builder.
 */
package com.solveren.wlc.promo.model;

import android.support.annotation.StringRes;

import com.lorbebex.common.utils.ValidationBuilder;

public class NotificationBuilder extends BasePromoElementBuilder<Notification, NotificationBuilder> {

    int titleResId;
    int textResId;

    public NotificationBuilder withTitle(@StringRes int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public NotificationBuilder withText(@StringRes int textResId) {
        this.textResId = textResId;
        return this;
    }

    @Override
    public Notification build() {
        validate();
        return new Notification(this);
    }

    @Override
    protected ValidationBuilder startValidation() {
        // Extends the base key-and-trigger checks rather than replacing them.
        return super.startValidation()
                .requiresResources("Title resource id is required", titleResId)
                .requiresResources("Text resource id is required", textResId);
    }
}
