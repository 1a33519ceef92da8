/*
 * An abstract list fragment showing a conversation with the access code taken from the fragment
 * arguments. onViewCreated creates the data access object, adapter, picture controller and footer
 * controller. onResume loads stored messages and asks for a refresh, and the refresh callback
 * either feeds the adapter or shows an error state. Outgoing text and photos appear at once as
 * pending rows keyed by a random UUID, and later refresh or upload results find those rows again
 * by that UUID. A global layout listener tracks the soft keyboard so that a touch above it hides
 * it. Subclasses supply the failed-message listener, the empty-list text and whether images may be
 * sent.
 */
package com.solveren.wlc.ui.messaging;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.solveren.android.common.ViewUtils;
import com.solveren.android.groups.FragmentPictureController;
import com.solveren.android.groups.GroupsAmazonS3Utilities;
import com.solveren.shared.messaging.model.UserMessage;
import com.solveren.shared.messaging.model.UserNormalMessage;
import com.solveren.wlc.messaging.data.MessagingDataAccess;
import com.solveren.wlc.messaging.decorators.UserMessageDecorator;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.PrivateConversationActivity;
import com.lorbebex.common.android.file.FileUtils;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.ImageUtils;
import com.lorbebex.resources.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public abstract class UserMessagingFragment extends ListFragment implements View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener, FragmentPictureController.OnUserMessagingImageUploadedListener,
		MessageFooterController.OnSendClickedListener  {

	public static final int LAYOUT_CHANGES_ANIMATION_DURATION_IN_MILLIS = 500;
	protected String userAccessCode;
	protected MessagingDataAccess messagingDataAccess;
	protected MessageFooterController footerController;
	private String withAccessCode;
	private UserMessagingAdapter adapter;
	private boolean isKeyboardUp;
	private FragmentContext context;
	private TextView infoView;
	private View loadingView;
	private View footerView;
	private int keyboardTopBorderCoordinate;
	private FragmentPictureController pictureController;
	private File imageFile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.message_private_conversation_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadingView = view.findViewById(R.id.loading_view_progress);
		infoView = (TextView) view.findViewById(R.id.message_info_text_view);
		// The empty-list text is set now but stays hidden behind the loading view until a refresh
		// result arrives.
		infoView.setText(this.getEmtpyListString());
		showLoadingView();

		context = new FragmentContext(this);
		// The FragmentContext must exist before the access code, data access object and adapter
		// can be built from it.
		userAccessCode = (new AccessCodeSettings(context)).getAccessCode();
		messagingDataAccess = new MessagingDataAccess(context);
		ViewUtils.addTransitionIfJellyBeanOrAbove((ViewGroup)view, LAYOUT_CHANGES_ANIMATION_DURATION_IN_MILLIS);

		withAccessCode = getWithAccessCode();
		adapter = new UserMessagingAdapter(context, getOnFailedClickedListener());
		pictureController = new FragmentPictureController(this, savedInstanceState);
		footerController = new MessageFooterController(context, view, this, canSendImages());
		
		View headerView = getHeaderView(context);
		if (headerView != null) {
			// The header is added before setAdapter because older ListView versions reject
			// addHeaderView once an adapter is set.
			this.getListView().addHeaderView(headerView);
		}	
		this.getListView().setAdapter(adapter);
		this.getListView().setOnTouchListener(this);
		view.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getNewMessages();
	    if (withAccessCode != null) {
			// Replaces all entries with the stored conversation. This is skipped when no partner
			// access code was given.
			adapter.setMessages(messagingDataAccess.getMessagesWith(withAccessCode));
		}
	}

	@Override
	public void onGlobalLayout() {
		if (getActivity() != null) {
			Rect rect = new Rect();
			getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

			// State is reset on every layout pass, so it reflects only the current keyboard.
			keyboardTopBorderCoordinate = 0;
			isKeyboardUp = false;

			int screenHeight = getListView().getRootView().getHeight();
			// Any height below the visible frame is treated as the keyboard. For example, a root
			// 1920 tall with rect.bottom at 1200 gives a keyboard of 720 and a border at 1200.
			int keyBoardHeight = screenHeight - rect.bottom;

			if (keyBoardHeight > 0) {
				isKeyboardUp = true;
				keyboardTopBorderCoordinate = screenHeight - keyBoardHeight;
			} 
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (isKeyboardUp) {
			// Raw Y is in screen coordinates, matching the border computed from the window frame.
			if (event.getRawY() < keyboardTopBorderCoordinate) {
				hideKeyboard();
			}
		}
		// Returning false lets the list still scroll and handle clicks.
		return false;
	}

	protected String getWithAccessCode() {
		// This requires arguments to be set on the fragment; otherwise getArguments returns null.
		return getArguments().getString(PrivateConversationActivity.CONVERSATION_WITH_ACCESS_CODE);
	}

	protected void getNewMessages() {
		MessagingDataAccess.RefreshMessagesCallback callback = new MessagingDataAccess.RefreshMessagesCallback() {

			@Override
			public void onFailure() {
				// Skips the UI work if the fragment was destroyed before the refresh returned.
				if (!context.isDestroyed()) {
					// With no rows, the error takes over the whole screen. Otherwise the list
					// stays visible and a retry footer is shown below it.
					if (adapter.getCount() < 1) {
						infoView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.messages_failed_icon, 0, 0);
						infoView.setText(R.string.message_failed_to_load_messages);
						showInfoView();
					} else {
						showMessageView();
						// The footer is created once and reused on later failures until a success
						// removes it.
						if (footerView == null) {
							LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							footerView = inflater.inflate(R.layout.message_info_view, null);				
							footerView.setOnClickListener(new View.OnClickListener() {									
								public void onClick(View v) {
									View loadingView = v.findViewById(R.id.loading_view_progress);
									footerView.findViewById(R.id.message_info_text_view).setVisibility(View.GONE);
									loadingView.setVisibility(View.VISIBLE);
									// Retrying swaps the error text for the spinner, and the next
									// callback restores or removes the footer.
									getNewMessages();
								}
							});
							getListView().addFooterView(footerView);
						}
						TextView failedView = (TextView) footerView.findViewById(R.id.message_info_text_view);
						failedView.setText(R.string.message_failed_to_load_new_messages);
						failedView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.messages_failed_icon, 0, 0);
						failedView.setVisibility(View.VISIBLE);
						footerView.findViewById(R.id.loading_view_progress).setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onSuccess(List<MessagingFeedModel> updatedMessages, List<MessagingFeedModel> newMessages) {
				onNewMessagesReceived(updatedMessages, newMessages);
			}
		};

		messagingDataAccess.refreshMessages(callback, withAccessCode);
	}
	
	protected void onNewMessagesReceived(List<MessagingFeedModel> updatedMessages, List<MessagingFeedModel> newMessages) {
		if (!context.isDestroyed()) {
			if (footerView != null) {
				// Remove error view if one exists so that we're not trying to keep track of a view that 
				// doesn't represent reality
				getListView().removeFooterView(footerView);
				footerView = null;
			}
			// New messages are added before updates are applied, so updates can also match models
			// that arrived in this same batch.
			adapter.addMessages(newMessages);
			adapter.updateMessages(updatedMessages);
			if (adapter.getCount() > 0) {
				showMessageView();
			} else {
				showInfoView();
			}
			footerController.maybeFinishProgressAnimation();	
			// Marks the conversation as read only after the new messages have been shown.
			messagingDataAccess.markMessagesAsReadWith(withAccessCode);
		}
	}

	private void showLoadingView() {
		this.getListView().setVisibility(View.GONE);
		infoView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	private void showInfoView() {
		loadingView.setVisibility(View.GONE);
		this.getListView().setVisibility(View.GONE);
		infoView.setVisibility(View.VISIBLE);
	}

	private void showMessageView() {
		loadingView.setVisibility(View.GONE);
		infoView.setVisibility(View.GONE);
		this.getListView().setVisibility(View.VISIBLE);
	}

	protected abstract MessageRowView.OnFailedMessageClickListener getOnFailedClickedListener();

	protected abstract String getEmtpyListString();
	
	@Override
	public void onSendClicked(int buttonId, String message) {
		if (buttonId == MessageFooterController.FOOTER_CONTROLLER_MESSAGE_SEND_BUTTON_ID) {
			// The random UUID is the key that later refresh results use to find this pending row.
			UserMessage userMessage = createUserMessage(message, UUID.randomUUID());
			sendMessage(userMessage);
		} else if (buttonId == MessageFooterController.FOOTER_CONTROLLER_PHOTO_BUTTON_ID && canSendImages()) {
			pictureController.openActionPickerDialog();
		}
	}

	protected UserMessage createUserMessage(String message, UUID uuid) {
		String imageUrl = null;
		boolean isRead = false;
		// A plain text message has no image URL, is unread and is stamped with the current time.
		return new UserNormalMessage(uuid, userAccessCode, withAccessCode, message, imageUrl, isRead, Calendar.getInstance());
	}

	protected void sendMessage(UserMessage message) {
		UserMessageDecorator decorator = new UserMessageDecorator(context, message);
		addPendingMessage(decorator);
	}

	protected void addPendingMessage(MessagingFeedModel message) {
		showMessageView();
		ArrayList<MessagingFeedModel> list = new ArrayList<MessagingFeedModel>();
		// Marked as not yet sent. Because its UUID is new, addMessages hands it to groupMessages
		// as a new row.
		message.setWasSentSuccessfully(false);
		list.add(message);
		adapter.addMessages(list);
		this.getListView().setVisibility(View.VISIBLE);
	}
	
	protected View getHeaderView(Context context) {
		//override if required
		return null;
	}
	
	protected void onSendSuccess() {
		getNewMessages();
	}

	protected void onSendFail(MessagingFeedModel message) {
		if (message != null) {
			message.setHasFailed(true);
			message.setWasSentSuccessfully(false);
			// The failed model replaces its matching row so the row can show the failure. The
			// footer error appears even when message is null.
			List<MessagingFeedModel> updatedMessages = new ArrayList<MessagingFeedModel>(Arrays.asList(message));
			adapter.updateMessages(updatedMessages);
		}
		footerController.showErrorProgressBar();
	}

	protected abstract boolean canSendImages();

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This requires the fragment's view to still exist for its window token.
		inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The controller handles the result first, so hasPictureBeenTaken reflects this result.
		pictureController.onActivityResult(requestCode, resultCode, data);
		if (pictureController.hasPictureBeenTaken()) {
			Calendar timeStamp = Calendar.getInstance(); 

			String message = null;
			String imageUrl = null;
			UUID uuid = UUID.randomUUID();
			// The placeholder row has neither text nor URL. Its UUID is passed to the upload, so
			// the upload callback can find the row again.
			UserNormalMessage userMessage = new UserNormalMessage(uuid, userAccessCode, withAccessCode, message, imageUrl, false, timeStamp);
			UserMessageDecorator decorator = new UserMessageDecorator(context, userMessage);
			addPendingMessage(decorator);

			// The downsampled copy is a temp file, deleted after upload or in onDestroy.
			imageFile = ImageUtils.downsamplePictureAndSaveInTemp(pictureController.getFilePath(), FragmentPictureController.PICTURE_WIDTH, context);
			pictureController.uploadPicture(
					GroupsAmazonS3Utilities.generateS3PrivateMessagePicturePath(context), uuid, imageFile, this, context);
		}
	}

	@Override
	public void OnUserMessageImageUploaded(Uri uri, UUID id) {
		String message = null;
		String imageUrl = uri.toString();
		if (imageFile != null) {
			// The temp file is deleted even when the fragment is already destroyed.
			FileUtils.safeDeleteFile(imageFile);
		}			
		if (!context.isDestroyed()) {
			Calendar cal = Calendar.getInstance();
			message = null;
			UserNormalMessage userMessage = new UserNormalMessage(id, userAccessCode, withAccessCode, message, imageUrl, false, cal);
			UserMessageDecorator decorator = new UserMessageDecorator(context, userMessage);
			ArrayList<MessagingFeedModel> list = new ArrayList<MessagingFeedModel>(Arrays.asList(decorator));
			// Swaps the placeholder for a model with the uploaded URL. sendMessage then calls
			// addMessages with the same UUID, so the existing row is marked sent and no new row is
			// added.
			adapter.updateMessages(list);
			sendMessage(userMessage);	
		}
	}

	@Override
	public void OnUserMessageImageUploadFail(String imagePath, UUID id) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (imageFile != null){
			// Removes a temp image left behind if no upload finished before destruction.
			FileUtils.safeDeleteFile(imageFile);
		}
	}

}
