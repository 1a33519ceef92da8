/*
 * Shows a content view inside a card on a full-screen dialog, with the card pushed down by its
 * stack depth. A scrim sits behind the card and fades in only for the first card; deeper cards
 * make it fully transparent so the card behind stays visible. dismiss() plays a fade-out and a
 * slide-out, and the dialog is only really closed when the slide-out ends.
 */
package com.solveren.wlc.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lorbebex.resources.R;

public class GopherDialog extends Dialog {

  private View cardView;
  private View backgroundView;
  /**
   * Set by the first dismiss() call so that repeated calls from the close button, a background tap
   * or back do not restart the exit animations. It is never reset.
   */
  private boolean hasDismissAnimationStarted;

  protected GopherDialog(Context context, int cardStackDepth, View contentView) {
    super(context, R.style.Theme_Noom_WeightlossCoach_ModalCard);
    initUi(cardStackDepth, contentView);
  }

  private void initUi(int cardStackDepth, View contentView) {
    setContentView(R.layout.gopher_layout);

    final View.OnClickListener closeListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismiss();
      }
    };

    backgroundView = findViewById(R.id.gopher_background);
    findViewById(R.id.gopher_close_button).setOnClickListener(closeListener);
    backgroundView.setOnClickListener(closeListener); // Clicking on the background also dismisses the dialog

    cardView = findViewById(R.id.gopher_card);
    ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
    // getDimension returns pixels as a float, and the product is truncated. For example, depth 2
    // with a 16px spacing gives a 32px top margin, so each stacked card sits one spacing lower
    // than the card behind it.
    cardParams.topMargin = (int) (cardStackDepth * getContext().getResources().getDimension(R.dimen.spacing_medium));
    cardView.setLayoutParams(cardParams);

    if (cardStackDepth > 1) {
      // If this is not the only dialog, mute the background scrim to view the one behind it
      backgroundView.setAlpha(0);
    } else {
      // Otherwise, animate in the first scrim
      Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fast_fade_in);
      backgroundView.startAnimation(fadeIn);
    }

    ((ViewGroup) findViewById(R.id.gopher_content_container)).addView(contentView);

    Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom_decelerate);
    cardView.startAnimation(slideUp);
  }

  @Override
  public void dismiss() {
    if (!hasDismissAnimationStarted) {
      hasDismissAnimationStarted = true;

      Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fast_fade_out);
      // Fill-after keeps the faded scrim and the slid-out card in their end state, so they do not
      // snap back before the real dismissal runs.
      fadeOut.setFillAfter(true);
      backgroundView.startAnimation(fadeOut);

      Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom_accelerate);
      slideDown.setFillAfter(true);
      slideDown.setAnimationListener(new Animation.AnimationListener() {

        @Override public void onAnimationStart(Animation animation) {}
        @Override public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
          // This calls Dialog.dismiss directly, because this.dismiss() is now a no-op once the
          // flag is set. The dialog, and any OnDismissListener, finishes only after the slide-down
          // ends.
          GopherDialog.super.dismiss();
        }
      });
      cardView.startAnimation(slideDown);
    }
  }
}
