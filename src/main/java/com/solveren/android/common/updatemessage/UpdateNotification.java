/*
 * Empty type used as the element type of the container's notifications list.
 */
package com.solveren.android.common.updatemessage;

public class UpdateNotification {
}
