/*
 * Draws one message of a group as either a text bubble or an image bubble, with a status line
 * under it that shows the send time, a sending notice or a failure notice. render reads the model
 * and sends text messages to setTextData and messages with an image URL to setImageData. For the
 * user's own text messages the model's state picks one of four looks: sent, pending, failed, or a
 * pending look that animates into sent; other senders' text messages always render as sent. A
 * click on a sent row toggles the time stamp through the showTimeStamp field, which starts false
 * on each new row and is also read when the sent animation ends.
 */
package com.solveren.wlc.ui.messaging;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solveren.android.common.ViewUtils;
import com.solveren.common.android.utils.TimeFormatUtils;
import com.solveren.wlc.ui.common.OnAnimationEndListener;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

import java.util.Calendar;
import java.util.UUID;

public class MessageRowView extends LinearLayout implements View.OnClickListener {

    private Context context;

    private CustomFontView messageText;
    private CustomFontView messageStatus;
    private ImageView bubbleTip;
    private BubbleImage bubbleImage;
    /**
     * Holds render's last argument, which the group view sets only for the last message of a group
     * that already shows its own time stamp.
     */
    private boolean isVeryLastRow;
    /**
     * Never set by render; only onClick flips it, so a fresh row hides its time until tapped.
     */
    private boolean showTimeStamp;

    /**
     * Called with the failed message's text and UUID so the listener can act on that message
     * again.
     */
    public interface OnFailedMessageClickListener {
        void onFailedMessageClick(String originalMessageText, UUID originalMessageUuid);
    }

    public MessageRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageRowView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.message_row_layout, this);

        this.context = context;

        bubbleTip = (ImageView) findViewById(R.id.message_bubble_tip);

        messageText = (CustomFontView) findViewById(R.id.message_text);
        messageStatus = (CustomFontView) findViewById(R.id.message_status);

        bubbleImage = (BubbleImage) findViewById(R.id.bubble_image);
    }


    public void render(MessagingFeedModel messageFeedModel, final OnFailedMessageClickListener onFailedMessageClickListener, boolean isUser,
                       boolean isTopRow, boolean isVeryLastRow) {
        this.isVeryLastRow = isVeryLastRow;
        bubbleImage.setVisibility(GONE);
        messageText.setVisibility(GONE);

        String message = messageFeedModel.getMessage();
        String imageUrl = messageFeedModel.getImageURL();
        Calendar timestamp = messageFeedModel.getServerTimestamp();
        boolean wasSentSuccessfully = messageFeedModel.wasSentSuccessfully();
        boolean needsTransitionToSent = messageFeedModel.getNeedsTransitionToSent();
        // The flag is cleared as soon as it is read, so the pending-to-sent animation plays only
        // on the first render after it is set; a later rebind of the same model draws it straight
        // as sent.
        messageFeedModel.setNeedsTransitionToSent(false);
        boolean hasFailed = messageFeedModel.hasFailed();
        String timestampString = TimeFormatUtils.formatTime(context, timestamp);
        timestampString = timestampString.toUpperCase();

        if(imageUrl == null) {
            // isTopRow is passed as showTip, so only the first bubble of a group gets a tip.
            setTextData(message, timestampString, isTopRow, isUser, wasSentSuccessfully, needsTransitionToSent, hasFailed, messageFeedModel.getUuid(), onFailedMessageClickListener);
        } else {
            setImageData(imageUrl, timestampString, isTopRow, isUser, wasSentSuccessfully, hasFailed );
        }
    }

    public void setTextData(String message, String timestamp, boolean showTip, boolean isUser, boolean wasSentSuccessfully, boolean needsTransitionToRead, boolean hasFailed,
                            final UUID uuidOfOriginalMessageWithError,
                            final OnFailedMessageClickListener onFailedMessageClickListener) {
        bubbleImage.setVisibility(GONE);
        messageText.setVisibility(VISIBLE);
        messageText.setText(message);

        // Default tip for other senders, replaced below for the user's own messages and replaced
        // again in renderAsFailed.
        bubbleTip.setImageResource(R.drawable.bubble_tip_sun_lightest);

        if(isUser) {
            bubbleTip.setImageResource(R.drawable.bubble_tip_pbr);
            messageText.setTextColor(getResources().getColor(R.color.white));

            // Success wins over failure, and when neither flag is set the message is still being
            // sent. Example: wasSentSuccessfully false and hasFailed true gives the failed look.
            if(wasSentSuccessfully) {
                if(needsTransitionToRead) {
                    showTransitionToSent(timestamp);
                } else {
                    renderAsSent(timestamp, isUser);
                }
            } else
            if(hasFailed) {
                renderAsFailed(onFailedMessageClickListener, uuidOfOriginalMessageWithError, message);
            } else {
                renderAsPending();
            }
        } else {
            renderAsSent(timestamp, isUser);
        }

        // INVISIBLE keeps the tip's space in the layout on rows after the first.
        if(!showTip) {
            bubbleTip.setVisibility(View.INVISIBLE);
        } else {
            bubbleTip.setVisibility(View.VISIBLE);
        }
    }

    public void setImageData(String imageUrl, String timestamp, boolean showTip, boolean isUser, boolean wasSentSuccessfully, boolean hasFailed) {
        // The separate tip view is dropped; showTip is handed to the bubble image, which gets the
        // sent, failed or pending state instead of the text styles.
        bubbleTip.setVisibility(View.GONE);
        messageStatus.setText(timestamp);
        // showTimeStamp is false on a fresh row, so the time set above stays hidden here.
        ViewUtils.setVisibilityIfChanged(messageStatus,showTimeStamp);
        if(wasSentSuccessfully) {
            bubbleImage.setUrl(imageUrl, showTip, isUser);
        } else if(hasFailed){
            bubbleImage.showErrorView(showTip);
        } else {
            bubbleImage.showPlaceholder(showTip, isUser);
        }
    }

    private void renderAsSent(String timestamp, boolean isUser) {
        // Tapping a sent row toggles its time stamp through onClick.
        setOnClickListener(this);

        // Alpha is reset because the pending look dims the tip and status line to half.
        bubbleTip.setAlpha(1.0f);
        int backgroundResId = R.drawable.rounded_rectangle_sun_lightest;
        int messageTextColor = R.color.grey_dark;
        if(isUser) {
            backgroundResId = R.drawable.rounded_rectangle_pbr;
            messageTextColor = R.color.white;
        }

        messageText.setBackgroundResource(backgroundResId);
        messageText.setTextColorId(messageTextColor);

        messageStatus.setTextColorId(R.color.grey);
        messageStatus.setAlpha(1.0f);
        messageStatus.setText(timestamp);
        // Hidden by default; shown only when the user has toggled the time stamp on.
        messageStatus.setVisibility(View.GONE);
        if(showTimeStamp) {
            messageStatus.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The flagged last row ignores clicks, so its status line is never toggled.
        if(!isVeryLastRow) {
            showTimeStamp = !showTimeStamp;
            ViewUtils.setVisibilityIfChanged(messageStatus,showTimeStamp);
        }
    }

    @SuppressWarnings("deprecation")
    private void renderAsFailed(final OnFailedMessageClickListener onFailedMessageClickListener,
                                final UUID uuidOfOriginalMessageWithError, final String originalMessageText) {

        // One listener serves both the bubble and the status line, so tapping either reports the
        // failed message.
        View.OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                onFailedMessageClickListener.onFailedMessageClick(originalMessageText, uuidOfOriginalMessageWithError);
            }
        };

        bubbleTip.setImageResource(R.drawable.bubble_tip_watermelon);
        bubbleTip.setAlpha(1.0f);
        messageStatus.setAlpha(1.0f);

        messageText.setBackgroundResource(R.drawable.rounded_rectangle_watermelon);
        messageText.setOnClickListener(onClickListener);

        messageStatus.setTextColorId(R.color.watermelon);
        messageStatus.setText(R.string.message_failed_to_send);
        messageStatus.setOnClickListener(onClickListener);
        messageStatus.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("deprecation")
    private void renderAsPending() {
        // Half alpha on the tip and status line marks a message still being sent; renderAsSent and
        // the animators restore full alpha.
        bubbleTip.setAlpha(0.5f);
        messageText.setBackgroundResource(R.drawable.rounded_rectangle_pbr_light);
        messageStatus.setTextColorId(R.color.pbr);
        messageStatus.setAlpha(0.5f);
        messageStatus.setText(context.getString(R.string.message_sending));
        messageStatus.setVisibility(View.VISIBLE);
    }

    private void showTransitionToSent(String timestamp) {
        // Starts from the pending look, so the animators read the half alpha and the pending
        // background as their starting values, and getBubbleBackgroundAnimator needs that
        // background to be a GradientDrawable.
        renderAsPending();
        // Set before the animation so taps during it already toggle the time stamp, which the end
        // of the status animation then honours.
        setOnClickListener(this);
        ObjectAnimator statusMessageAnimator = getStatusMessageAnimator(timestamp);
        ObjectAnimator bubbleTipAnimator = getBubbleTipAnimator();
        ObjectAnimator bubbleBackgroundAnimator = getBubbleBackgroundAnimator();

        AnimatorSet set = new AnimatorSet();
        // All three start together: the status line fades out over 400 ms while the tip and
        // background take 800 ms.
        set.play(statusMessageAnimator).with(bubbleTipAnimator).with(bubbleBackgroundAnimator);
        set.start();
    }

    private ObjectAnimator getStatusMessageAnimator(final String timestamp) {
        // Fades the sending notice from its current alpha, 0.5 after renderAsPending, down to 0.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(messageStatus, "alpha", messageStatus.getAlpha(), 0);
        animator.setDuration(400);
        animator.addListener(new OnAnimationEndListener() {
            @Override
            public void onEndOfAnimation(Animator animation) {
                messageStatus.setTextColorId(R.color.grey);
                messageStatus.setText(timestamp);
                messageStatus.setVisibility(View.GONE);
                // When the time stamp should show, the same animator is reused to fade the status
                // back in from 0 to 1; its listeners are removed first so this end handler does
                // not run again and restart it.
                if(showTimeStamp && !isVeryLastRow) {
                    messageStatus.setVisibility(View.VISIBLE);
                    animator.removeAllListeners();
                    animator.setFloatValues(messageStatus.getAlpha(), 1);
                    animator.start();
                } else {
                    // Full alpha again, so a later click shows the time stamp.
                    messageStatus.setAlpha(1f);
                }
            }
        });
        return animator;
    }

    private ObjectAnimator getBubbleTipAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(bubbleTip, "alpha", bubbleTip.getAlpha(), 1);
        animator.setDuration(800);
        return animator;
    }

    @SuppressWarnings("deprecation")
    private ObjectAnimator getBubbleBackgroundAnimator() {
        // mutate keeps the color change on this view's drawable instead of on a state shared with
        // other views that use the same resource.
        final GradientDrawable drawable = (GradientDrawable) messageText.getBackground().mutate();
        // ObjectAnimator sets the drawable's color through setColor, and ArgbEvaluator blends the
        // two colors channel by channel instead of treating them as plain integers.
        ObjectAnimator animator = ObjectAnimator.ofInt(
                drawable, "color",
                new int[] {context.getResources().getColor(R.color.pbr_50_on_light_grey_solid),
                        context.getResources().getColor(R.color.pbr)});
        animator.setDuration(800);
        animator.setEvaluator(new ArgbEvaluator());
        animator.addListener(new OnAnimationEndListener() {
            @Override
            public void onEndOfAnimation(Animator animation) {
                // The final look comes from the sent resource; the animated drawable, now replaced
                // on the view, is reset to the start color.
                messageText.setBackgroundResource(R.drawable.rounded_rectangle_pbr);
                drawable.setColor(context.getResources().getColor(R.color.pbr_50_on_light_grey_solid));
            }
        });

        return animator;
    }
}
