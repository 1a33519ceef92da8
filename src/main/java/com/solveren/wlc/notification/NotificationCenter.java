/*
 * Adds the notification-count item to an activity's options menu and decides where a tap on it
 * leads, based on whether the user has a coach and is in a group. The constructor inflates the
 * menu at once, so it needs the menu and inflater from menu creation. The count view it finds is
 * shared with the menu helper, which gets it at construction, and with the tutorial callout.
 * refresh forwards to the menu helper, and the tutorial waits for a layout pass before it shows.
 */
package com.solveren.wlc.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.solveren.wlc.ui.HomeActivityLauncher;
import com.solveren.wlc.ui.notification.NotificationCenterMenu;
import com.solveren.wlc.ui.notification.NotificationCenterTutorial;
import com.lorbebex.resources.R;

public class NotificationCenter {

  private Context context;
  private boolean hasCoach;
  private boolean inGroup;
  private TextView notificationCountTextView;
  private NotificationCenterMenu notificationCenterMenu;

  public NotificationCenter(Menu menu, Context context, MenuInflater inflater, boolean hasCoach, boolean inGroup) {
    this.context = context;
    this.hasCoach = hasCoach;
    this.inGroup = inGroup;

    init(menu, inflater);
  }

  private void init(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.notification_center_menu, menu);
    MenuItem menuItem = menu.findItem(R.id.notification_center_menu);
    View actionView = menuItem.getActionView();
    // The inflated action view must hold a view with the notification_count id, and the cast
    // assumes that view is a TextView.
    notificationCountTextView = (TextView) actionView.findViewById(R.id.notification_count);
    notificationCenterMenu = new NotificationCenterMenu(context, inGroup, hasCoach, notificationCountTextView);
    // The flags are fixed at construction. With both set, the tap shows a callout to pick a chat.
    // With one set, it goes straight to that chat. With neither, the tap does nothing.
    notificationCountTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (inGroup && hasCoach) { // Show the callout with choices of where to go.
          notificationCenterMenu.showGroupAndCoachChatCallout();
        }

        else if (hasCoach) { // Take them directly to the coach chat
          context.startActivity(HomeActivityLauncher.getIntentToLaunchCoachMessage(context));
        }

        else if (inGroup) { // Take them to the group chat
          context.startActivity(HomeActivityLauncher.getIntentToLaunchGroups(context, true));
        }
      }
    });
  }

  public void refresh() {
    // Guards against a menu helper that was never created.
    if (notificationCenterMenu != null) {
      notificationCenterMenu.refresh();
    }
  }

  public void showNotificationCenterTutorial(Intent taskIntent, NotificationCenterTutorial.TutorialDismissListener listener) {
    final NotificationCenterTutorial tutorial = new NotificationCenterTutorial(context, notificationCountTextView, taskIntent);
    tutorial.setOnTutorialDismissListener(listener);

    // The callout is anchored to the count view, so it waits for a global layout pass, when the
    // view has its position and size.
    ViewTreeObserver observer = notificationCountTextView.getViewTreeObserver();
    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

      @Override
      public void onGlobalLayout() {
        // The listener removes itself on its first call so the callout shows only once. The
        // correctly spelled removal method exists from JELLY_BEAN on; older versions use the older
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          notificationCountTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        else {
          notificationCountTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        tutorial.showTutorialCallout();
      }
    });
  }

}
