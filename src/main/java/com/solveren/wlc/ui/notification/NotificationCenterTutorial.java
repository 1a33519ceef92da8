/*
 * Builds a one-item callout anchored on a given view that explains the notification badge, and
 * reports its dismissal to an optional listener.
 */
package com.solveren.wlc.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorbebex.noom.ui.CalloutList;
import com.lorbebex.noom.ui.SimpleCalloutListItemBuilder;
import com.lorbebex.resources.R;

/**
 * A callout on the notification count badge that explains it. Tapping it opens the task that
 * asked for the tutorial.
 */
public class NotificationCenterTutorial {

  public interface TutorialDismissListener {
    void onTutorialDismissed();
  }

  private final Context context;
  private final View anchorView;
  private final Intent taskIntent;
  private TutorialDismissListener dismissListener;

  public NotificationCenterTutorial(Context context, View anchorView, Intent taskIntent) {
    this.context = context;
    this.anchorView = anchorView;
    this.taskIntent = taskIntent;
  }

  public void setOnTutorialDismissListener(TutorialDismissListener listener) {
    this.dismissListener = listener;
  }

  public void showTutorialCallout() {
    SimpleCalloutListItemBuilder itemBuilder = new SimpleCalloutListItemBuilder(context)
        .hideImage()
        .withLabel(R.string.notification_center_tutorial_text);
    // With a null task intent, the item is built without a launch intent.
    if (taskIntent != null) {
      itemBuilder.withLaunchIntent(taskIntent);
    }
    new CalloutList(context, anchorView, new CalloutList.CalloutItem[] {itemBuilder.build()},
        new CalloutList.CalloutListEventAdapter() {
          @Override
          public void onDismiss() {
            // The listener field is read at dismiss time, so a listener set after
            // showTutorialCallout still gets the call. With no listener set, the dismissal is not
            // reported.
            if (dismissListener != null) {
              dismissListener.onTutorialDismissed();
            }
          }
        });
  }
}
