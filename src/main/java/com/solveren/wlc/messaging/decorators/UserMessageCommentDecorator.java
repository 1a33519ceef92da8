/*
 * Adapts a message comment to the feed model. The sender's profile is resolved when the comment is
 * wrapped, and the comment's id, timestamp, read flag and text are passed through. Comments carry
 * no image. decorateComments wraps a whole list, in order, with one context.
 */
package com.solveren.wlc.messaging.decorators;

import android.content.Context;

import com.solveren.shared.messaging.model.UserMessageComment;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.solveren.wlc.ui.messaging.MessagingFeedModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class UserMessageCommentDecorator extends MessagingFeedModel {

  private UserMessageComment comment;
  /**
   * Resolved once, in the constructor, from the comment's sender access code.
   */
  private NoomProfile fromProfile;

  public UserMessageCommentDecorator(Context context, UserMessageComment comment) {
    this.comment = comment;

    ProfileDataAccess profileDataAccess = new ProfileDataAccess(context);
    fromProfile = profileDataAccess.getNoomProfileOrDefault(comment.getFromAccessCode());
  }

  public NoomProfile getFromProfile() {
    return fromProfile;
  }

  public UUID getUuid() {
    return comment.getUuid();
  }

  public Calendar getServerTimestamp() {
    return comment.getServerTimestamp();
  }

  public boolean getIsRead() {
    return comment.getIsRead();
  }

  public String getMessage() {
    return comment.getMessage();
  }

  /**
   * Comments have no image: this always returns null, and the setter below ignores its argument.
   */
  public String getImageURL() {
    return null;
  }

  public void setImageURL(String imageURL) {
  }

  /**
   * Builds one decorator per comment and keeps the input order, so an empty list gives an empty
   * result. Each construction does its own profile lookup, so the number of lookups equals the
   * list length.
   */
  public static List<UserMessageCommentDecorator> decorateComments(List<UserMessageComment> comments, Context context) {
    List<UserMessageCommentDecorator> commentDecoratorList = new ArrayList<UserMessageCommentDecorator>(comments.size());
    for (UserMessageComment comment : comments) {
      commentDecoratorList.add(new UserMessageCommentDecorator(context, comment));
    }
    return commentDecoratorList;
  }
}
