/*
 * Adapts the shared messaging screen to the private conversation with the user's coach. Outgoing
 * messages are sent through CoachingDataAccess, and its callback reports success or failure back
 * to the base class. While the fragment is resumed it is registered as the static coach data
 * listener, receives new private messages and forwards them to the feed; onPause removes it again.
 * The coach profile supplies the conversation's access code when the base class has none, and the
 * coach's name for the empty-list text.
 */
package com.solveren.wlc.ui.coaching.messaging;

import android.os.Bundle;
import android.view.View;

import com.solveren.common.utils.StringUtils;
import com.solveren.shared.messaging.model.UserMessage;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.solveren.wlc.coaching.data.CoachingDataAccessCallback;
import com.solveren.wlc.messaging.CoachNotificationController;
import com.solveren.wlc.messaging.data.MessagingDataAccess;
import com.solveren.wlc.messaging.decorators.UserMessageDecorator;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.messaging.MessageRowView;
import com.solveren.wlc.ui.messaging.MessagingFeedModel;
import com.solveren.wlc.ui.messaging.UserMessagingFragment;
import com.lorbebex.resources.R;

import java.util.List;
import java.util.UUID;

public class CoachMessagingFragment extends UserMessagingFragment implements
		CoachingDataAccess.CoachDataListener, MessageRowView.OnFailedMessageClickListener {

	/**
	 * Argument key for text placed in the reply box when the screen opens.
	 */
	public static final String EXTRA_PREFILL_MESSAGE = "EXTRA_PREFILL_MESSAGE";
	
	private CoachingDataAccess coachingDataAccess;
	private MessagingDataAccess messagingDataAccess;
	private FragmentContext context;
	

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		this.context = new FragmentContext(this);
		// The action bar is elevated in onCreate, before the view exists.
		context.elevateActionBar();
		this.coachingDataAccess = new CoachingDataAccess(context);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This local context hides the field; both wrap the same fragment.
		FragmentContext context = new FragmentContext(this);
		((FragmentContext.OnFragmentUiListener)getActivity()).setTitle(this, context.getString(R.string.home_menu_coaching));
		
		// check for prefilled message
		String message = context.getStartingArguments().getString(EXTRA_PREFILL_MESSAGE, null);
		// Only a non-empty prefill replaces the reply text; a missing key yields null, which is
		// skipped.
		if (!StringUtils.isEmpty(message)) {
			footerController.setReplyText(message);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opening the conversation clears any pending coach message notifications each time the
		// screen resumes.
		CoachNotificationController.clearCoachPrivateMessageNotifications(context);
		// Registered on resume and removed on pause, so coach updates reach this fragment only
		// while it is in the foreground.
		CoachingDataAccess.setCoachDataListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		CoachingDataAccess.removeCoachDataListener(this);
	}

	@Override
	protected void sendMessage(final UserMessage message) {
		// The base class handles the message first; the network send comes after it.
		super.sendMessage(message);
		CoachingDataAccessCallback<Void> callback = new CoachingDataAccessCallback<Void>() {

			@Override
			public void handleSuccess(Void response) {
				onSendSuccess();

			}

			@Override
			public void handleFailure() {
				// The failure is wrapped in a decorator so the base class can mark that message as
				// failed.
				onSendFail(new UserMessageDecorator(context, message));
			}
			
		};
		coachingDataAccess.sendMessage(message, callback);
	}
	
	@Override
	protected String getWithAccessCode() {
		String accessCode = super.getWithAccessCode();
		// When the base class has no access code, the coach profile's code is used.
		if (accessCode == null) {
			NoomProfile coachProfile = coachingDataAccess.getCoachProfile();
			accessCode = coachProfile.accessCode;
		}
		return accessCode;
	}
	
	@Override
	protected MessageRowView.OnFailedMessageClickListener getOnFailedClickedListener() {
		return this;
	}

	@Override
	protected boolean canSendImages() {
		return true;
	}

	@Override
	protected String getEmtpyListString() {
		NoomProfile coachProfile = coachingDataAccess.getCoachProfile();
		String name = coachProfile.name;
		// Example: with a coach named Sam, the text includes that name; an empty name falls back
		// to the generic message.
		return !StringUtils.isEmpty(name) ? context.getString(R.string.coaching_no_message_yet, name) : 
				context.getString(R.string.coaching_no_message_yet_no_name);
	}

	@Override
	public void onPrivateMessagesUpdate(List<MessagingFeedModel> modelList,
			List<MessagingFeedModel> newModelList) {
		onNewMessagesReceived(modelList, newModelList);
	}

	@Override
	public void onCustomContentScheduleChange() {
	}

	@Override
	public void onFailedMessageClick(String message, UUID messageId) {
		// The message is rebuilt with its original id, so a retry resends the same message rather
		// than adding a new one.
		UserMessage userMessage = createUserMessage(message, messageId);
		sendMessage(userMessage);
	}

}
