/*
 * Backs a ListView whose rows are grouped MessagingFeedEntry objects, each holding a list of
 * message models. Incoming models are matched to existing ones by UUID. updateMessages swaps
 * matching models in place, and addMessages refreshes the status of models already shown and
 * passes the rest to MessagingFeedEntry.groupMessages to merge with the current entries.
 * setMessages rebuilds every entry from scratch. Each of these three calls notifyDataSetChanged so
 * the list redraws.
 */
package com.solveren.wlc.ui.messaging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;

public class UserMessagingAdapter extends BaseAdapter {

	private final Context context;
	private List<MessagingFeedEntry> messagingFeedEntries;
	private MessageRowView.OnFailedMessageClickListener onFailedMessageClickListener;
	
	public UserMessagingAdapter(Context context, MessageRowView.OnFailedMessageClickListener onFailedMessageClickListener) {
		this.context = context;
		this.onFailedMessageClickListener = onFailedMessageClickListener;
		messagingFeedEntries = new ArrayList<MessagingFeedEntry>();
	}
	
	@Override
	public int getViewTypeCount() {
		// There is one view type per FeedEntryType constant, and getItemViewType returns the
		// ordinal, so every type falls in the range 0 to count-1.
		return MessagingFeedEntry.FeedEntryType.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		MessagingFeedEntry entry = getItem(position);
		return entry.getFeedEntryType().ordinal();
	}
	
	public void updateMessages(List<? extends MessagingFeedModel> updatedMessages) {
		// LinkedHashMap keeps the input order; if a UUID appears twice, the later model wins.
		Map<UUID, MessagingFeedModel> updatedMessagesMap = new LinkedHashMap<UUID, MessagingFeedModel>();
		for (MessagingFeedModel message : updatedMessages) {
			updatedMessagesMap.put(message.getUuid(), message);
		}
		for (MessagingFeedEntry messageGroup : messagingFeedEntries) {
			for (ListIterator<MessagingFeedModel> iterator = messageGroup.getMessages().listIterator(); iterator.hasNext();) {
				MessagingFeedModel message = iterator.next();
				if (updatedMessagesMap.containsKey(message.getUuid())) {
					// Replaces the model inside the entry's own list. Models with no match are
					// ignored, so this method never adds rows.
					iterator.set(updatedMessagesMap.get(message.getUuid()));	
				}
			}	
		}
		notifyDataSetChanged();
	}
	
	
	public void addMessages(List<? extends MessagingFeedModel> messagesToAdd) {
		Map<UUID, MessagingFeedModel> messagesToAddMap = new LinkedHashMap<UUID, MessagingFeedModel>();
		for (MessagingFeedModel message : messagesToAdd) {
			messagesToAddMap.put(message.getUuid(), message);
		}
		for (MessagingFeedEntry messageGroup : messagingFeedEntries) {
			for (ListIterator<MessagingFeedModel> iterator = messageGroup.getMessages().listIterator(); iterator.hasNext();) {
				MessagingFeedModel message = iterator.next();
				// This message is already in the list, so its send state is refreshed instead of
				// adding a new row.
				if (messagesToAddMap.containsKey(message.getUuid())) {
					//this message is already in the list
					if (message.hasFailed()) {
						//user is trying to resend the message
						message.setHasFailed(false);
						message.setWasSentSuccessfully(false);
						message.setNeedsTransitionToSent(false);
					} else {
						// A message that matches and has not failed is taken as confirmed sent. It
						// is flagged so its row can show the move to the sent state.
						message.setWasSentSuccessfully(true);
						message.setNeedsTransitionToSent(true);
					}	
					// The URL is copied only when the existing model already has one, and the
					// incoming URL may be null.
					if (message.getImageURL() != null) {
						//update the entry with the incoming image URL
						String imageUrl = messagesToAddMap.get(message.getUuid()).getImageURL();
						message.setImageURL(imageUrl);
					} 
					// Removing the match leaves only the unseen messages in the map for grouping
					// below.
					messagesToAddMap.remove(message.getUuid());
				}
			}
		}
		ArrayList<MessagingFeedModel> newMessages = new ArrayList<MessagingFeedModel>(messagesToAddMap.values());
		// Only UUIDs not found in any entry reach groupMessages, which merges them with the
		// existing entries.
		messagingFeedEntries = MessagingFeedEntry.groupMessages(newMessages, messagingFeedEntries);
		notifyDataSetChanged();
	}
	
	public void setMessages(List<? extends MessagingFeedModel> messages) {
		messagingFeedEntries = MessagingFeedEntry.groupMessages(messages);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return messagingFeedEntries.size();
	}

	@Override
	public MessagingFeedEntry getItem(int position) {
		return messagingFeedEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the list cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessagingFeedEntry groupedMessage = this.getItem(position);
		// Each entry builds or reuses its own row view.
		return groupedMessage.getView(context, convertView, onFailedMessageClickListener);
	}

}
