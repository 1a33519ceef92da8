package com.solveren.wlc.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.wlc.ui.base.BaseFragment;
import com.lorbebex.common.android.utils.ActivityExtras;
import com.lorbebex.resources.R;

/**
 * A fragment for rendering a modal card with a fragment container on top.
 * All you need to do is implement the ModalCardCallback's onContentCardCreated(View, int) and getFragment(Bundle) methods.
 */
public class ModalCardFragment extends BaseFragment {

  public enum Extras {
    NUMBER_OF_EXISTING_CARDS,
  }

  public interface ModalCardCallback {

    /** Callback used to get the fragment to display within the card. */
    Fragment getFragment(Bundle arguments);

    /** Callback used to set up the card once its content fragment has been attached. */
    void onContentCardCreated(View rootView, int numberOfExistingCards);
  }

  private ModalCardCallback callback;

  public void setCallback(ModalCardCallback callback) {
    this.callback = callback;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.modal_screen_card, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Without a callback set before this point, the card stays empty and onContentCardCreated
    // never runs.
    if (callback != null) {
      Bundle arguments = getArguments();
      // A missing bundle becomes an empty one, and the card count then defaults to 0.
      if (arguments == null) {
        arguments = new Bundle();
      }

      Fragment contentFragment = callback.getFragment(arguments);
      if (contentFragment != null) {
        // The content fragment receives the card's own arguments, including the card count.
        contentFragment.setArguments(arguments);
        getChildFragmentManager().beginTransaction()
            .replace(R.id.modal_card_fragment_container, contentFragment)
            .commit();

        ActivityExtras extras = ActivityExtras.getExtras(arguments, Extras.values());
        int numberOfExistingCards = extras.getInt(Extras.NUMBER_OF_EXISTING_CARDS, 0);
        // A commit runs asynchronously, so the content fragment's views may not exist yet when
        // this is called.
        callback.onContentCardCreated(view, numberOfExistingCards);
      }
    }
  }
}
