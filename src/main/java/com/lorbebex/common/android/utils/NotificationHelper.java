/*
 * Posts one notification under a single notificationId, so each show call replaces the last one
 * and cancelNotification removes it. The showNotification overloads fill in defaults and pass
 * everything to the full version. That version builds the notification through createNotification,
 * then posts it through the NotificationManager. Once setAsOngoingForegroundServiceEvent has set a
 * service, it instead makes that service foreground with the notification. The context given to
 * the constructor is used for every build, post and cancel, so releaseResources must be the last
 * call.
 */
package com.lorbebex.common.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

/**
 * A helper class for displaying notifications to the user. 
 */
@Deprecated
/**
 * Deprecated: The same behavior can be achieved by using the NotificationManager directly.
 */
public class NotificationHelper {
	/**
	 * Read by createNotification and getNotificationManager, so neither can run once
	 * releaseResources has set it to null.
	 */
	Context appContext;
	/**
	 * When set, posting goes through startForeground, removal goes through stopForeground, and
	 * every notification built is marked ongoing.
	 */
	private Service serviceForEvent;
	private final int notificationId;
	
	public NotificationHelper(Context appContext, int notificationId) {
		this.appContext = appContext;
		this.notificationId = notificationId;
	}
	
	/**
	 * Drops the reference to the context.
	 */
	public void releaseResources() {
		appContext = null;
	}
	
	/**
	 * Once called notifications posted via this object will disappear only when the service
	 * they are assigned to is stopped.
	 */
	public void setAsOngoingForegroundServiceEvent(Service service) {
		serviceForEvent = service;
	}
	
	public void showNotification(String contentTitle, String contentText, Intent intent, int smallIconId) {
		// The ticker reuses contentText. A largeIconId of 0 skips the large icon, -1 is passed as
		// the event count, and flags and defaults are 0.
		showNotification(contentTitle, contentText, contentText, intent, smallIconId, 0, -1, 0, 0);
	}

	public void showNotification(String contentTitle, String contentText, Intent intent, int smallIconId, int numberOfEvents) {
		showNotification(contentTitle, contentText, contentText, intent, smallIconId, 0, numberOfEvents, 0, 0);
	}

	public void showNotification(String contentTitle, String contentText, String tickerText, Intent intent, int smallIconId) {
		showNotification(contentTitle, contentText, tickerText, intent, smallIconId, 0, -1, 0, 0);
	}

	public void showNotification(String contentTitle, String contentText, String tickerText, Intent intent, int smallIconId,
			int largeIconId, int numberOfEvents, int flags, int defaults) {
		Notification notification = createNotification(contentTitle, contentText, tickerText, intent, smallIconId,
				largeIconId, numberOfEvents, flags, defaults);
		if (serviceForEvent != null) {
			serviceForEvent.startForeground(notificationId, notification);
		} else {
			getNotificationManager().notify(notificationId, notification);
		}
	}

	private Notification createNotification(String contentTitle, String contentText, String tickerText, Intent intent,
			int smallIconId, int largeIconId, int numberOfEvents, int flags, int defaults) {
		// The notification id doubles as the request code, and FLAG_CANCEL_CURRENT cancels any
		// earlier matching pending intent first, so the extras of the new intent are the ones
		// delivered.
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, notificationId, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext)
				.setWhen(System.currentTimeMillis()).setContentTitle(contentTitle).setContentText(contentText)
				.setTicker(tickerText).setSmallIcon(smallIconId).setNumber(numberOfEvents).setDefaults(defaults)
				.setContentIntent(pendingIntent).setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));
		
		// Only positive ids are decoded, so 0 means no large icon.
		if (largeIconId > 0) {
			Bitmap largeIcon = BitmapFactory.decodeResource(appContext.getResources(), largeIconId);
			notificationBuilder.setLargeIcon(largeIcon);
		}
		
		Notification notification = notificationBuilder.build();

		// Caller flags are ORed onto whatever the builder already set rather than replacing them.
		notification.flags |= flags;

		if (serviceForEvent != null) {
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		}

		return notification;
	}
	
	public void cancelNotification() {
		if (serviceForEvent != null) {
			serviceForEvent.stopForeground(true);
		} else {
			getNotificationManager().cancel(notificationId);
		}
	}
	
	private NotificationManager getNotificationManager() {
		return (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
