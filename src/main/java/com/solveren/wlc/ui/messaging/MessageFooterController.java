/*
 * Drives the message reply footer: an input field, a send button, an optional photo button and a
 * progress bar for uploads. Taps go to an OnSendClickedListener, carrying the typed text for send
 * and an empty string for photo. When images are allowed, typing swaps the photo button for the
 * send button. A send starts a two-phase fake progress animation (0 to 80, then 80 to 95) that
 * waits at 95 until the owner calls maybeFinishProgressAnimation, which runs to 100, or
 * showErrorProgressBar, which turns the bar red; both then fade the bar out and reset it.
 */
package com.solveren.wlc.ui.messaging;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.ui.common.OnAnimationEndListener;
import com.lorbebex.resources.R;

public class MessageFooterController implements TextWatcher, View.OnClickListener {
    
    /**
     * Progress values on a 0 to 100 scale, matching the bar's max set in the constructor.
     */
    public static final int NO_PROGRESS = 0;
    public static final int ALMOST_DONE_PROGRESS = 95;
    public static final int GOOD_PROGRESS = 80;
    public static final int FULL_PROGRESS = 100;
    
    public static final int DURATION_UPLOAD_FINISHED_ANIMATION_IN_MILLIS = 800;
    
    /**
     * The layout's own view ids double as the ids passed to the listener, so receivers compare
     * against these constants.
     */
    public static final int FOOTER_CONTROLLER_MESSAGE_SEND_BUTTON_ID = R.id.message_reply;
    public static final int FOOTER_CONTROLLER_PHOTO_BUTTON_ID = R.id.message_post_photo;
    
    private View photoButtonView;
    private View replyButtonView;
    private EditText inputTextView;
    private OnSendClickedListener onSendClickedListener;
    private boolean canSendImages;
    private ProgressBar progressBar;
    /**
     * One animator reused across all progress phases; it is null until the first send.
     */
    private ObjectAnimator progressAnimation;
    private Context context;

    public MessageFooterController(Context context, View footerView, OnSendClickedListener onSendClickedListener, boolean canSendImages) {
        this.context = context;
        this.onSendClickedListener = onSendClickedListener;
        this.canSendImages = canSendImages;
        inputTextView = (EditText) footerView.findViewById(R.id.message_reply_input);
        replyButtonView = footerView.findViewById(FOOTER_CONTROLLER_MESSAGE_SEND_BUTTON_ID);
        photoButtonView = footerView.findViewById(FOOTER_CONTROLLER_PHOTO_BUTTON_ID);
        progressBar = (ProgressBar) footerView.findViewById(R.id.message_reply_progress_bar);
        progressBar.setMax(FULL_PROGRESS);

         replyButtonView.setOnClickListener(this);
         photoButtonView.setOnClickListener(this);
        
        // In image mode the send button starts hidden and appears only once text is typed;
        // otherwise the photo button stays hidden.
        if (canSendImages) {
            replyButtonView.setVisibility(View.INVISIBLE);
            inputTextView.addTextChangedListener(this);
        } else {
            replyButtonView.setVisibility(View.VISIBLE);
            photoButtonView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == FOOTER_CONTROLLER_MESSAGE_SEND_BUTTON_ID) {
            String replyMessage = inputTextView.getText().toString();
            // Empty text sends nothing. The text is captured before the field is cleared, and
            // clearing it then fires afterTextChanged, which in image mode shows the photo button
            // again.
            if (!StringUtils.isEmpty(replyMessage)) {
                startProgress();
                onSendClickedListener.onSendClicked(FOOTER_CONTROLLER_MESSAGE_SEND_BUTTON_ID, replyMessage);
                inputTextView.setText("");
            }
        } else if (view.getId() == FOOTER_CONTROLLER_PHOTO_BUTTON_ID && canSendImages) {
            onSendClickedListener.onSendClicked(FOOTER_CONTROLLER_PHOTO_BUTTON_ID, "");
        }
    }
    
    public void setOnSendClickedListener(OnSendClickedListener onSendClickedListener) {
        this.onSendClickedListener = onSendClickedListener;
    }
    
    /**
     * Does nothing before the first send. Removing the listeners stops the 80 to 95 continuation
     * from restarting; the bar then runs from its current value to 100 in 800 ms and fades.
     */
    public void maybeFinishProgressAnimation() {
        if (progressAnimation != null) {
            progressAnimation.removeAllListeners();
            progressAnimation.cancel();
            progressAnimation.setIntValues(progressBar.getProgress(), FULL_PROGRESS);
            progressAnimation.setDuration(DURATION_UPLOAD_FINISHED_ANIMATION_IN_MILLIS);
            progressAnimation.addListener(new OnAnimationEndListener() {
                @Override
                public void onEndOfAnimation(Animator animation) {
                    fadeOutProgressBar();
                }
            });
            progressAnimation.start();
        }
    }
    
    /**
     * Must follow at least one send, since progressAnimation is read here without a null check.
     */
    public void showErrorProgressBar() {
        if (progressAnimation.isRunning()) {
            progressAnimation.removeAllListeners();
            progressAnimation.cancel();
        }
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_bar_cherry));
        progressBar.setProgress(FULL_PROGRESS);
        fadeOutProgressBar();
    }
    
    private void startProgress() {
        if (progressAnimation != null) {
            progressAnimation.removeAllListeners();
            progressAnimation.cancel();
        }
        resetProgressBar();
        progressBar.setVisibility(View.VISIBLE);
        // First phase runs 0 to 80 over 1.5 s; its end listener starts a slower 80 to 95 phase
        // over 3.5 s.
        progressAnimation = ObjectAnimator.ofInt(progressBar, "progress", 0, GOOD_PROGRESS);
        progressAnimation.setDuration(1500L);
        progressAnimation.setTarget(progressBar);
        progressAnimation.addListener(new OnAnimationEndListener() {
            @Override
            public void onEndOfAnimation(Animator animation) {
                // Continue slowly towards almost done while the send is still pending
                progressAnimation.removeAllListeners();
                progressAnimation.setIntValues(progressBar.getProgress(), ALMOST_DONE_PROGRESS);
                progressAnimation.setDuration(3500L);
                progressAnimation.start();
            }
        });
        progressAnimation.start();
    }
    
    /**
     * Fades over 1 s, then resets, so the bar is invisible and ready for the next send.
     */
    private void fadeOutProgressBar() {
        ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f);
        fadeAnimation.setDuration(1000L);
        fadeAnimation.addListener(new OnAnimationEndListener() {
            @Override
            public void onEndOfAnimation(Animator animation) {
                resetProgressBar();
            }
        });
        fadeAnimation.start();
    }
    
    /**
     * Restores the default drawable replaced by the error state and the alpha lowered by the fade,
     * then hides the bar at zero progress.
     */
    private void resetProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_bar_pbr));
        progressBar.setAlpha(1f);
        progressBar.setProgress(NO_PROGRESS);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // In image mode, empty text shows the photo button and any text shows send; without images
        // only send stays visible.
        if (s.length() == 0 && canSendImages) {
            photoButtonView.setVisibility(View.VISIBLE);
            replyButtonView.setVisibility(View.INVISIBLE);
        } else {
            photoButtonView.setVisibility(View.INVISIBLE);
            replyButtonView.setVisibility(View.VISIBLE);
        }
    }

    public void setReplyText(String s) {
        inputTextView.setText(s);
    }

    // Unused Methods that need to be here to comply with TextWatcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    
    /**
     * id is one of the two button id constants; data is the typed text, or an empty string for
     * photo.
     */
    public interface OnSendClickedListener {
        public void onSendClicked(int id, String data);
    }

}
