/*
 * Jackson target for the update-message JSON. UpdateMessageManager reads updateAvailable and
 * dialogs, and uses dialogs only when updateAvailable is true.
 */
package com.solveren.android.common.updatemessage;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UpdateMessagesContainer {
  @JsonProperty
  boolean updateAvailable;

  @JsonProperty
  List<UpdateDialog> dialogs;

  @JsonProperty
  List<UpdateNotification> notifications;

  UpdateMessagesContainer() {
  }

  public List<UpdateNotification> getNotifications() {
    return notifications;
  }

  public boolean isUpdateAvailable() {
    return updateAvailable;
  }

  public List<UpdateDialog> getDialogs() {
    return dialogs;
  }
}
