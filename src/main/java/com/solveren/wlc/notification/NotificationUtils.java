/*
 * Posts and cancels system notifications described by NotificationInfo. showNotification works on
 * a new background thread because the icon may be downloaded with Picasso. It then builds the
 * notification with the compat builder and posts it under the info's id. Sound, vibration and
 * lights follow the groups notification settings but are enabled only during daytime hours in
 * local time.
 */
package com.solveren.wlc.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.solveren.android.groups.GroupsNotificationSettings;
import com.squareup.picasso.Picasso;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.resources.R;

import java.io.IOException;
import java.util.Calendar;

public class NotificationUtils {

  public static void showNotification(final Context context, final NotificationInfo notificationInfo) {
    // Picasso's synchronous get() blocks and must not run on the main thread, so the whole build
    // and post happen on this new thread.
    new Thread() {
      @Override
      public void run() {
        Picasso picasso = PicassoImageLoader.getPicasso(context);

        Bitmap icon = null;
        // A URL takes priority over a bitmap. If the download fails, the app's notification icon
        // becomes the large icon. With neither set, no large icon is added.
        if (notificationInfo.getIconURL() != null) {
          try {
            icon = picasso.load(notificationInfo.getIconURL())
                .resizeDimen(R.dimen.notification_image_size, R.dimen.notification_image_size)
                .centerCrop()
                .get();
          } catch (IOException e) {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon);
          }
        }
        else if (notificationInfo.getIconBitmap() != null) {
          icon = notificationInfo.getIconBitmap();
        }

        Resources res = context.getResources();
        NotificationCompat.Builder eventBuilder = new NotificationCompat.Builder(context);
        eventBuilder
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(notificationInfo.getTitle())
            .setContentText(notificationInfo.getBody())
            .setTicker(res.getString(R.string.groups_post_notification_ticker_format, notificationInfo.getTitle(), notificationInfo.getBody()))
            .setDefaults(getDefaults(context))
            .setSubText(notificationInfo.getSubText())
            .setContentIntent(notificationInfo.getIntent())
            .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationInfo.getBody()))
            .setAutoCancel(notificationInfo.getAutoCancel());

        if (icon != null) {
          eventBuilder.setLargeIcon(icon);
        }

        // A count of one or less shows nothing: 3 unread shows "3", while a single unread message
        // shows no count.
        if (notificationInfo.getUnreadCount() > 1) {
          eventBuilder.setContentInfo(Integer.toString(notificationInfo.getUnreadCount()));
        }

        // Posting with an id already shown replaces that notification instead of adding a second
        // one.
        getNotificationManager(context).notify(notificationInfo.getId(), eventBuilder.build());
      }
    }.start();
  }

  private static NotificationManager getNotificationManager(Context context) {
    return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private static int getDefaults(Context context) {
    GroupsNotificationSettings notificationSettings = new GroupsNotificationSettings(context);

    // Starts with no defaults, so outside daytime the notification arrives with no sound,
    // vibration or lights. Each enabled setting adds its flag by bitwise OR.
    int defaults = 0;
    if (NotificationUtils.isDayTime()) { // Only play sounds, vibrate or flash lights between 8am and 9pm
      if (notificationSettings.playSound()) {
        defaults |= Notification.DEFAULT_SOUND;
      }
      if (notificationSettings.vibrate()) {
        defaults |= Notification.DEFAULT_VIBRATE;
      }
      if (notificationSettings.phoneLight()) {
        defaults |= Notification.DEFAULT_LIGHTS;
      }
    }

    return defaults;
  }

  private static boolean isDayTime() {
    // HOUR_OF_DAY runs from 0 to 23 in the device's time zone. Hour 8 counts as day and hour 21
    // does not, so 20:59 is day and 21:00 is night.
    int timeOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    return (timeOfDay >= 8 && timeOfDay < 21);
  }

  public static void clearNotifications(Context context, int notificationId) {
    // Cancels only the notification posted under this id.
    getNotificationManager(context).cancel(notificationId);
  }

}
