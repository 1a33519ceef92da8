package com.solveren.wlc.ui.common;

import android.view.View;
import android.widget.LinearLayout;

import com.lorbebex.resources.R;

/** Activity to render modal design cards with dialog-like behaviour. */
public abstract class ModalCardActivity extends FullscreenModalActivity {

  @Override
  public void onContentCardCreated(View rootView, int cardStackIndex) {

    super.onContentCardCreated(rootView, cardStackIndex);
    
    // Set up the generic modal card
    final View modalCard = rootView.findViewById(R.id.modal_card);
    modalCard.setBackgroundResource(R.drawable.rectangle_top_rounded_white);
    
    // Move the space under the modal card to the top 
    rootView.findViewById(R.id.modal_card_bottom_spacer).setVisibility(View.GONE);
    View topSpacer = rootView.findViewById(R.id.modal_card_top_spacer);
    LinearLayout.LayoutParams topSpacerLayoutParams = ((LinearLayout.LayoutParams) topSpacer.getLayoutParams());
    // The top spacer takes over the room of the hidden bottom spacer. For example, a weight of 1
    // becomes 2.
    topSpacerLayoutParams.weight *= 2;
    topSpacer.setLayoutParams(topSpacerLayoutParams);
    
    // Add x button
    View closeButton = modalCard.findViewById(R.id.modal_card_close_button);
    closeButton.setVisibility(View.VISIBLE);
    closeButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    
    // Adjust the position of the card based on the number of cards stacked behind it
    LinearLayout.LayoutParams modalCardLayoutParams = ((LinearLayout.LayoutParams) modalCard.getLayoutParams());
    // Clearing the bottom margin keeps the card flush with the bottom.
    modalCardLayoutParams.bottomMargin = 0;
    int multiplier = cardStackIndex;
    // The margin is one spacing plus one per card behind. Index 0 gives one spacing and index 2
    // gives three. Each dimension is truncated to an int before it is added or multiplied.
    modalCardLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.spacing_medium) 
        + (int) getResources().getDimension(R.dimen.spacing_medium) * multiplier; 
        
    modalCard.setLayoutParams(modalCardLayoutParams);
  }
}
