/*
 * Inflates the help container layout, optionally with a hosted layout inside its content
 * container, and wires the help button through CoachChatButtonBuilder. Callers inflate the
 * container first, then either hide the button with disableCoachChatButton or configure it and
 * call build. Both paths find the button in the same root view. The callout's items are decided at
 * tap time, not at build time.
 */
package com.solveren.wlc.bloodcommon;

import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.solveren.wlc.ui.HomeActivityLauncher;
import com.solveren.wlc.ui.coaching.messaging.CoachMessagingFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.uiutils.WebViewActivity;
import com.lorbebex.noom.ui.CalloutList;
import com.lorbebex.noom.ui.SimpleCalloutListItemBuilder;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The blood measurement screens share one layout: their content in a container, with a help
 * button that offers the device user guide and a chat with the coach, prefilled with a message
 * about the current step.
 */
public class ChatWithCoachHelpButtonHelper {

    public static View createContainerViewWithHelpButton(FragmentContext context) {
        // Inflated with no parent, so the layout root's own layout parameters are dropped; the
        // caller attaches the returned view.
        return context.getLayoutInflater().inflate(R.layout.chat_with_coach_help_container, null);
    }

    public static View createContainerViewWithHelpButtonAndHostedView(FragmentContext context, @LayoutRes int hostedLayoutResId) {
        View rootView = createContainerViewWithHelpButton(context);
        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.chat_with_coach_content_container);
        // Attached at once to the container, so the hosted layout's root keeps its layout
        // parameters, resolved against that container.
        context.getLayoutInflater().inflate(hostedLayoutResId, container, true);
        return rootView;
    }

    /**
     * Replaces the current content of the container.
     */
    public static void addViewToContainer(View rootView, View content) {
        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.chat_with_coach_content_container);
        // Already hosted: returning keeps the view in place instead of clearing the container and
        // adding it back.
        if (content.getParent() == container) {
            return;
        }
        // A view can have only one parent, and adding it while it is still attached elsewhere
        // throws IllegalStateException, so it is detached first.
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        container.removeAllViews();
        container.addView(content);
    }

    public static void disableCoachChatButton(View rootView) {
        View button = rootView.findViewById(R.id.chat_with_coach_help_button);
        // The listener is cleared as well as the button hidden, so no tap fires even if the button
        // is made visible again.
        button.setOnClickListener(null);
        button.setVisibility(View.GONE);
    }

    public static CoachChatButtonBuilder buildCoachChatButton(FragmentContext context, View rootView) {
        return new CoachChatButtonBuilder(context, rootView);
    }

    public static class CoachChatButtonBuilder {
        private final FragmentContext context;
        private final View rootView;
        /**
         * 0 means no guide, and the guide item is then left out of the callout; 0 is never a valid
         * resource id.
         */
        private int userGuideUrlResId;
        /**
         * Stays null unless withPrefilledMessageText is called, and is then put into the chat
         * intent as a null extra.
         */
        private String prefilledMessage;

        private CoachChatButtonBuilder(FragmentContext context, View rootView) {
            this.context = context;
            this.rootView = rootView;
        }

        public CoachChatButtonBuilder withUserGuideItem(@StringRes int userGuideUrlResId) {
            this.userGuideUrlResId = userGuideUrlResId;
            return this;
        }

        public CoachChatButtonBuilder withPrefilledMessageText(@StringRes int messageResId, Object... formatArgs) {
            // Formatted now from the resource and its arguments, not at tap time.
            this.prefilledMessage = context.getString(messageResId, formatArgs);
            return this;
        }

        /**
         * Shows the button; tapping it opens a callout with the user guide and the coach chat.
         */
        public void build() {
            final View button = rootView.findViewById(R.id.chat_with_coach_help_button);
            button.setVisibility(View.VISIBLE);
            // The listener reads the builder's fields on each tap, so setting them after build
            // still changes what the callout offers.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<CalloutList.CalloutItem> items = new ArrayList<CalloutList.CalloutItem>();
                    if (userGuideUrlResId != 0) {
                        items.add(new SimpleCalloutListItemBuilder(context)
                                .hideImage()
                                .withLabel(R.string.chat_with_coach_user_guide)
                                .withLaunchIntent(WebViewActivity.getIntentForUrl(context, context.getString(userGuideUrlResId), true))
                                .build());
                    }
                    // Checked on each tap, so the chat item follows whatever hasCoach answers at
                    // that moment.
                    if (CoachingDataAccess.hasCoach(context)) {
                        Intent chatIntent = HomeActivityLauncher.getIntentToLaunchCoachMessage(context)
                                .putExtra(CoachMessagingFragment.EXTRA_PREFILL_MESSAGE, prefilledMessage);
                        items.add(new SimpleCalloutListItemBuilder(context)
                                .hideImage()
                                .withLabel(R.string.chat_with_coach_chat)
                                .withLaunchIntent(chatIntent)
                                .build());
                    }
                    // With neither a guide nor a coach there is nothing to offer, and the tap does
                    // nothing.
                    if (!items.isEmpty()) {
                        new CalloutList(context, button, items.toArray(new CalloutList.CalloutItem[items.size()]));
                    }
                }
            });
        }
    }
}
