/*
 * Collects notification values through chained setters, each returning this builder, then creates
 * a NotificationInfo from whatever has been set. Unset fields keep Java defaults: null for
 * references, zero for id and unread count, and false for autoCancel.
 */
package com.solveren.wlc.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;

public class NotificationInfoBuilder {

  private int id;
  private String title;
  private String body;
  private String iconURL;
  private Bitmap iconBitmap;
  private PendingIntent intent;
  private String subText;
  /**
   * Defaults to zero. showNotification displays the count only when it is above one.
   */
  private int unreadCount;
  private boolean autoCancel;

  public NotificationInfoBuilder id(int id) {
    this.id = id;
    return this;
  }

  public NotificationInfoBuilder title(String title) {
    this.title = title;
    return this;
  }

  public NotificationInfoBuilder body(String body) {
    this.body = body;
    return this;
  }

  public NotificationInfoBuilder iconURL(String iconURL) {
    this.iconURL = iconURL;
    return this;
  }

  public NotificationInfoBuilder iconBitmap(Bitmap iconBitmap) {
    this.iconBitmap = iconBitmap;
    return this;
  }

  public NotificationInfoBuilder intent(PendingIntent intent) {
    this.intent = intent;
    return this;
  }

  public NotificationInfoBuilder subText(String subText) {
    this.subText = subText;
    return this;
  }

  public NotificationInfoBuilder unreadCount(int unreadCount) {
    this.unreadCount = unreadCount;
    return this;
  }

  public NotificationInfoBuilder autoCancel(boolean autoCancel) {
    this.autoCancel = autoCancel;
    return this;
  }

  /**
   * Can be called more than once. Each call makes a new NotificationInfo from the current values,
   * and the builder keeps its state, so it can be changed and reused.
   */
  public NotificationInfo createNotificationInfo() {
    return new NotificationInfo(id, title, body, iconURL, iconBitmap, intent, subText, unreadCount, autoCancel);
  }

}
