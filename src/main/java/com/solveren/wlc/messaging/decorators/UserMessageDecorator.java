/*
 * Wraps a user message for the messaging feed. The sender's profile is resolved and the comments
 * are wrapped at construction, and the other message fields are passed through. decorateMessage
 * picks the meal subtype for meal messages and the plain wrapper for the rest, and
 * decorateMessages applies it over a list. isFromMe compares the sender code with the access code
 * stored for the current user, and getIsRead relies on it so the user's own messages count as
 * read.
 */
package com.solveren.wlc.messaging.decorators;

import android.content.Context;

import com.solveren.shared.messaging.model.UserMealMessage;
import com.solveren.shared.messaging.model.UserMessage;
import com.solveren.shared.messaging.model.UserNormalMessage;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.solveren.wlc.ui.messaging.MessagingFeedModel;
import com.lorbebex.common.android.utils.AccessCodeSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class UserMessageDecorator extends MessagingFeedModel {

  private final Context context;
  private final UserMessage message;
  private final NoomProfile fromProfile;
  private final List<UserMessageCommentDecorator> comments;

  public UserMessageDecorator(Context context, UserMessage message) {
    this.context = context;
    this.message = message;
    ProfileDataAccess profileDataAccess = new ProfileDataAccess(context);
    this.fromProfile = profileDataAccess.getNoomProfileOrDefault(message.getFromAccessCode());
    // Comments are wrapped eagerly, so each comment's sender profile is looked up when the message
    // is decorated, not later when the comments are shown.
    this.comments = UserMessageCommentDecorator.decorateComments(message.getComments(), context);
  }

  @Override
  public NoomProfile getFromProfile() {
    return fromProfile;
  }

  @Override
  public String getMessage() {
    return message.getMessage();
  }

  @Override
  public String getImageURL() {
    return message.getImageURL();
  }

  @Override
  public void setImageURL(String imageURL) {
    message.setImageURL(imageURL);
  }

  /**
   * Messages the current user sent count as read whatever the stored flag says: an own message
   * with a stored flag of false still returns true.
   */
  public boolean getIsRead() {
    return isFromMe() || message.getIsRead();
  }

  public String getFromAccessCode() {
    return message.getFromAccessCode();
  }

  public String getToAccessCode() {
    return message.getToAccessCode();
  }

  public Calendar getServerTimestamp() {
    return message.getServerTimestamp();
  }

  public List<UserMessageCommentDecorator> getComments() {
    return comments;
  }

  public UUID getUuid() {
    return message.getUuid();
  }

  public boolean isFromMe() {
    // Builds a fresh AccessCodeSettings on every call to read the stored code. Calling equals on
    // the sender code requires that code to be non-null.
    return this.getFromAccessCode().equals(new AccessCodeSettings(context).getAccessCode());
  }

  /**
   * The read flag copied here comes from getIsRead, so a message the current user sent is stored
   * as read in the rebuilt message. Meal fields such as the time slot are not passed on, and the
   * result is a plain decorator even when the input was a meal decorator.
   */
  public static UserMessageDecorator toBaseDecorator(Context context, UserMessageDecorator message) {
    UserMessage baseMessage = new UserNormalMessage(message.getUuid(), message.getFromAccessCode(), message.getToAccessCode(), message.getMessage(), message.getImageURL(),
        message.getIsRead(), message.getServerTimestamp());
    return new UserMessageDecorator(context, baseMessage);
  }

  public static List<MessagingFeedModel> decorateMessages(Context context, List<UserMessage> messages) {
    List<MessagingFeedModel> messageDecoratorList = new ArrayList<MessagingFeedModel>(messages.size());
    for (UserMessage m : messages) {
      MessagingFeedModel messageDecorator = decorateMessage(context, m);
      messageDecoratorList.add(messageDecorator);
    }
    return messageDecoratorList;
  }

  /**
   * Meal messages get the meal subtype, which also loads that meal's food day. Every other message
   * type gets the plain wrapper.
   */
  public static UserMessageDecorator decorateMessage(Context context, UserMessage message) {
    UserMessageDecorator messageDecorator;
    if (message instanceof UserMealMessage) {
      UserMealMessage mealMessage = (UserMealMessage) message;
      messageDecorator = new UserMealMessageDecorator(context, mealMessage);
    }
    else {
      messageDecorator = new UserMessageDecorator(context, message);
    }
    return messageDecorator;
  }


}
