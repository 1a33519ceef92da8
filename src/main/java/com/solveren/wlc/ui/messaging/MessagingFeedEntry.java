/*
 * Groups a time-ordered list of feed models into entries for a list view and picks the view that
 * draws each entry. groupMessages walks the models and keeps adding to the current entry while the
 * type is groupable and the sender's access code and day match the entry's first message;
 * otherwise it opens a new entry. It marks each entry that starts a new day and flags only the
 * final entry as the last group, and these two flags become the separator and time stamp switches
 * in MessageGroupRowView. FeedEntryType maps a model to a renderer by its class, and getView hands
 * the entry and a reusable view to that renderer.
 */
package com.solveren.wlc.ui.messaging;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.solveren.common.utils.DateUtils;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.messaging.decorators.UserMealMessageDecorator;
import com.solveren.wlc.messaging.decorators.UserMessageCommentDecorator;
import com.solveren.wlc.messaging.decorators.UserMessageDecorator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MessagingFeedEntry {
    private final NoomProfile fromProfile;
    /**
     * Starts with the first message given to the constructor; its first element fixes the entry's
     * type and day.
     */
    private final List<MessagingFeedModel> messages;
    private boolean isFirstGroupOfTheDay;
    private boolean isLastGroup;

    public boolean isFirstGroupOfTheDay() {
        return isFirstGroupOfTheDay;
    }

    public void setIsFirstGroupOfTheDay(boolean isFirstGroupOfTheDay) {
        this.isFirstGroupOfTheDay = isFirstGroupOfTheDay;
    }

    public boolean isLastGroup() {
        return isLastGroup;
    }

    public void setIsLastGroup(boolean isLastGroup) {
        this.isLastGroup = isLastGroup;
    }

    public MessagingFeedEntry(NoomProfile fromProfile, MessagingFeedModel firstMessage) {
        this.fromProfile = fromProfile;
        // Wrapped in an ArrayList because Arrays.asList is fixed-size and addMessage must append.
        this.messages = new ArrayList<>(Arrays.asList(firstMessage));
    }

    public NoomProfile getFromProfile() {
        return this.fromProfile;
    }

    public List<MessagingFeedModel> getMessages() {
        return this.messages;
    }

    /**
     * Throws IllegalStateException when the message maps to a different FeedEntryType than the
     * first one, so an entry does not mix renderers.
     */
    public void addMessage(MessagingFeedModel message) {
        FeedEntryType messageType = FeedEntryType.getType(message);
        if (messageType != this.getFeedEntryType()) {
            throw new IllegalStateException(String.format("Tried to add an invalid object to this feed entry, expected %s, got %s", this.getFeedEntryType(), messageType));
        } else {
            this.messages.add(message);
        }
    }

    public MessagingFeedModel getFirstMessage() {
        return this.messages.isEmpty() ? null : this.messages.get(0);
    }

    public FeedEntryType getFeedEntryType() {
        return FeedEntryType.getType(this.getFirstMessage());
    }

    /**
     * convertView must be null or a view made earlier by the same renderer, since the renderer
     * casts it to its own row type.
     */
    public View getView(Context context, View convertView, MessageRowView.OnFailedMessageClickListener onFailedMessageClickListener) {
        return this.getFeedEntryType().renderer.getView(context, this, onFailedMessageClickListener, convertView);
    }


    public static List<MessagingFeedEntry> groupMessages(List<? extends MessagingFeedModel> decoratedMessages) {
        return groupMessages(decoratedMessages, new ArrayList<MessagingFeedEntry>());

    }

    /**
     * Appends the new messages to the existing entries, starting a new group whenever the type, sender or day
     * changes or the type is not groupable.
     */
    public static List<MessagingFeedEntry> groupMessages(List<? extends MessagingFeedModel> newMessages, List<MessagingFeedEntry> existingEntries) {
        // An empty batch returns the list unchanged, without recomputing the last-group flags.
        if (!newMessages.isEmpty()) {
            MessagingFeedEntry currentFeedEntry;
            NoomProfile profile;
            if (existingEntries.isEmpty()) {
                profile = newMessages.get(0).getFromProfile();
                // The first entry of an empty feed is always the first of its day.
                currentFeedEntry = new MessagingFeedEntry(profile, newMessages.get(0));
                currentFeedEntry.setIsFirstGroupOfTheDay(true);

                existingEntries.add(currentFeedEntry);
            } else {
                // Otherwise new messages may continue the last existing group.
                currentFeedEntry = existingEntries.get(existingEntries.size() - 1);
            }

            String currentAccessCode = currentFeedEntry.getFromProfile().accessCode;
            Calendar currentDay = currentFeedEntry.getFirstMessage().getServerTimestamp();

            for (MessagingFeedModel feedModel : newMessages) {
                // Skips the model that just seeded a new entry, compared by identity, so it is not
                // added twice.
                if (feedModel != currentFeedEntry.getFirstMessage()) {
                    String messageAccessCode = feedModel.getFromProfile().accessCode;
                    FeedEntryType modelType = FeedEntryType.getType(feedModel);
                    boolean isSameFeedModal = modelType == currentFeedEntry.getFeedEntryType();
                    boolean isSameAccessCode = messageAccessCode.equals(currentAccessCode);
                    boolean isSameDay = DateUtils.isSameDay(currentDay, feedModel.getServerTimestamp());

                    // Example: text A and B from one sender on one day, then text C from another
                    // sender the same day, then a meal D the next day give [A,B], [C] and [D],
                    // with [A,B] and [D] first of their day. Two meals in a row never share an
                    // entry because meals are not groupable.
                    if(isSameFeedModal && modelType.isGroupable() && isSameAccessCode && isSameDay) {
                        currentFeedEntry.addMessage(feedModel);

                    } else {
                        currentAccessCode = feedModel.getFromProfile().accessCode;
                        currentDay = feedModel.getServerTimestamp();
                        currentFeedEntry = new MessagingFeedEntry(feedModel.getFromProfile(), feedModel);
                        // A new entry's flag is still false here, so this reduces to !isSameDay: a
                        // change of sender or type alone does not start a new day.
                        currentFeedEntry.setIsFirstGroupOfTheDay(!isSameDay || currentFeedEntry.isFirstGroupOfTheDay());
                        existingEntries.add(currentFeedEntry);
                    }


                }
            }

            // Recomputed over all entries because appending may move the last group; the previous
            // last entry loses its flag.
            for (int i = 0; i < existingEntries.size(); i++) {
                MessagingFeedEntry feedEntry = existingEntries.get(i);
                feedEntry.setIsLastGroup(i == existingEntries.size() - 1);
            }

            // Returns the same list it was given, changed in place.
            return existingEntries;
        } else {
            return existingEntries;
        }
    }


    public enum FeedEntryType {
        MEAL_MESSAGE(new MealMessageRenderer()),
        MESSAGE(new MessageRenderer());

        private MessagingFeedEntryRenderer renderer;

        private FeedEntryType(MessagingFeedEntryRenderer renderer) {
            this.renderer = renderer;
        }

        public boolean isGroupable() {
            return this.renderer.isGroupable();
        }

        /**
         * Checks types in declaration order and returns the first whose renderer lists a class the
         * model is an instance of; a model matching none, or null, gives null.
         */
        public static FeedEntryType getType(MessagingFeedModel o) {
            for (FeedEntryType type : values()) {
                for (Class clazz : type.renderer.getClasses()) {
                    if (clazz.isInstance(o)) {
                        return type;
                    }
                }
            }

            return null;
        }
    }

    private static class MessageRenderer implements MessagingFeedEntryRenderer {
        private MessageRenderer() {
        }

        public boolean isGroupable() {
            return true;
        }

        public Class[] getClasses() {
            return new Class[]{UserMessageDecorator.class, UserMessageCommentDecorator.class};
        }

        public View getView(Context context, MessagingFeedEntry entry, MessageRowView.OnFailedMessageClickListener onFailedMessageClickListener, View convertView) {
            MessageGroupRowView row;
            if (convertView == null) {
                row = new MessageGroupRowView(context);
            } else {
                row = (MessageGroupRowView)convertView;
            }

            // The first-of-day flag turns on the date separator and the last-group flag turns on
            // the group time stamp.
            row.setData(entry.getMessages(), onFailedMessageClickListener, entry.isFirstGroupOfTheDay(), entry.isLastGroup());
            return row;
        }
    }

    private static class MealMessageRenderer implements MessagingFeedEntryRenderer {
        private MealMessageRenderer() {
        }

        public boolean isGroupable() {
            return false;
        }

        public Class[] getClasses() {
            return new Class[]{UserMealMessageDecorator.class};
        }

        public View getView(final Context context, MessagingFeedEntry entry, MessageRowView.OnFailedMessageClickListener onFailedMessageClickListener, View convertView) {
            MealPostRowView row = null;
            if (convertView == null) {
                row = new MealPostRowView(context);
            } else {
                row = (MealPostRowView)convertView;
            }

            // Meal entries are never grouped, so the first message is the only one.
            final UserMealMessageDecorator mealMessage = (UserMealMessageDecorator)entry.getFirstMessage();
            View.OnClickListener clickListener = new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(context, MessageExpandedPostViewActivity.class);
                    // The expanded view receives the message UUID as a string under
                    // "message_uuid".
                    intent.putExtra("message_uuid", mealMessage.getUuid().toString());
                    context.startActivity(intent);
                }
            };
            row.setOnClickListener(clickListener);
            row.setData(mealMessage, onFailedMessageClickListener);
            return row;
        }
    }

    /**
     * Each renderer states whether its entries may hold more than one message, which model classes
     * it handles, and how to build or refill a row view.
     */
    private interface MessagingFeedEntryRenderer {
        boolean isGroupable();

        Class[] getClasses();

        View getView(Context context, MessagingFeedEntry entry, MessageRowView.OnFailedMessageClickListener onFailedMessageClickListener, View convertView);
    }
}
