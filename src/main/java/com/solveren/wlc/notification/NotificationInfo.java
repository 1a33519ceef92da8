/*
 * Holds the values for one system notification: id, title, body, icon as a URL or a bitmap, tap
 * intent, sub text, unread count and whether a tap dismisses it. Instances are made by
 * NotificationInfoBuilder and read by NotificationUtils.showNotification. No setters exist, so
 * values are fixed after construction.
 */
package com.solveren.wlc.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;

public class NotificationInfo {

  /**
   * Id passed to the notification manager: posting again with the same id replaces the shown
   * notification, and clearNotifications cancels by it.
   */
  private int id;
  private String title;
  private String body;
  /**
   * When both are set, showNotification uses the URL and ignores iconBitmap.
   */
  private String iconURL;
  private Bitmap iconBitmap;
  private PendingIntent intent;
  private String subText;
  private int unreadCount;
  private boolean autoCancel;

  public NotificationInfo(int id, String title, String body, String iconURL, Bitmap iconBitmap, PendingIntent intent, String subText, int unreadCount, 
                          boolean autoCancel) {
    this.id = id;
    this.title = title;
    this.body = body;
    this.iconURL = iconURL;
    this.iconBitmap = iconBitmap;
    this.intent = intent;
    this.subText = subText;
    this.unreadCount = unreadCount;
    this.autoCancel = autoCancel;
  }

  public int getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getBody() {
    return body;
  }

  public String getIconURL() {
    return iconURL;
  }

  public Bitmap getIconBitmap() {
    return iconBitmap;
  }

  public PendingIntent getIntent() {
    return intent;
  }

  public String getSubText() {
    return subText;
  }

  public int getUnreadCount() {
    return unreadCount;
  }

  public boolean getAutoCancel() {
    return autoCancel;
  }
}
