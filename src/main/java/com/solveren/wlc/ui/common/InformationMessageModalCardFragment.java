/*
 * Builds and shows a one-button information card inside a SimpleModalCardActivity. Launcher
 * collects the headline, body and button text, plus an optional stack depth and a serializable
 * Decorator, into a Bundle. It checks that the three texts are present, then starts the activity
 * with this fragment's class. The fragment reads those starting arguments back. The decorator may
 * replace the root view before it is returned, and it is called again before the texts are bound.
 * The button finishes the host through FragmentContext.
 */
package com.solveren.wlc.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.wlc.ui.base.BaseFragment;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

import java.io.Serializable;

public class InformationMessageModalCardFragment extends BaseFragment {

  public static class Launcher {

    private final Context context;
    private final Bundle extras;

    public Launcher(Context context) {

      this.context = context;
      this.extras = new Bundle();
    }

    /**
     * The resource is resolved right away with the launcher's context, so the Bundle stores the
     * string, not the id. The other int overloads do the same.
     */
    public Launcher withHeadline(@StringRes int headline) {
      return withHeadline(context.getString(headline));
    }

    public Launcher withHeadline(String headline) {
      extras.putString(EXTRA_HEADLINE_TEXT, headline);
      return this;
    }

    public Launcher withBody(@StringRes int body) {
      return withBody(context.getString(body));
    }

    public Launcher withBody(String body) {
      extras.putString(EXTRA_BODY_TEXT, body);
      return this;
    }

    public Launcher withButton(@StringRes int buttonText) {
      return withButton(context.getString(buttonText));
    }

    public Launcher withButton(String buttonText) {
      extras.putString(EXTRA_BUTTON_TEXT, buttonText);
      return this;
    }

    public Launcher withCardStackDepth(int cardStackDepth) {
      // The key is the name of ModalCardFragment's NUMBER_OF_EXISTING_CARDS constant, which is the
      // enum ModalCardFragment reads the card count through.
      extras.putInt(ModalCardFragment.Extras.NUMBER_OF_EXISTING_CARDS.name(), cardStackDepth);
      return this;
    }

    public Launcher withDecorator(Decorator decorator) {
      // Decorator extends Serializable so it can travel in the Bundle. Any state it holds must
      // also be serializable for the intent to be delivered.
      extras.putSerializable(EXTRA_DECORATOR, decorator);
      return this;
    }

    public void show() {

      // Headline, body and button text are required, while the decorator and the depth are
      // optional. A launcher given only a headline and a body throws here, before any activity
      // starts.
      if (!extras.containsKey(EXTRA_HEADLINE_TEXT) ||
          !extras.containsKey(EXTRA_BODY_TEXT) ||
          !extras.containsKey(EXTRA_BUTTON_TEXT)) {

        throw new IllegalStateException("Missing headline/body/button text for info modal.");
      }

      // The collected extras go into the intent alongside this class's name.
      // SimpleModalCardActivity creates the fragment by reflection, which relies on this class's
      // implicit public no-arg constructor.
      Intent modalIntent = SimpleModalCardActivity.getIntentToStartActivity(context, InformationMessageModalCardFragment.class, extras);
      context.startActivity(modalIntent);
    }
  }

  private static final String EXTRA_HEADLINE_TEXT = "EXTRA_HEADLINE_TEXT";
  private static final String EXTRA_BODY_TEXT = "EXTRA_BODY_TEXT";
  private static final String EXTRA_BUTTON_TEXT = "EXTRA_BUTTON_TEXT";
  private static final String EXTRA_DECORATOR = "EXTRA_DECORATOR";

  private TextView headlineView;
  private CustomFontView bodyView;
  private TextView continueButton;
  private Decorator decorator;

  private FragmentContext context;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // FragmentContext must exist first, because initializeDecorator reads the starting arguments
    // through it.
    context = new FragmentContext(this);
    View rootView = inflater.inflate(R.layout.information_message_modal_card, container, false);

    initializeDecorator();

    if (decorator != null) {
      // Whatever the decorator returns becomes the fragment's root view and is the view
      // onViewCreated receives. The lookups there must still find the card's three views under it.
      rootView = decorator.onPostCreateView(context, rootView);
    }

    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    super.onViewCreated(view, savedInstanceState);

    if (decorator != null) {
      // This hook runs before the views are bound. Any text the decorator puts on the headline,
      // body or button is overwritten just below.
      decorator.onPreViewCreated(context, view, savedInstanceState);
    }

    headlineView = (TextView) view.findViewById(R.id.information_message_modal_headline);
    bodyView = (CustomFontView) view.findViewById(R.id.information_message_modal_body);
    continueButton = (TextView) view.findViewById(R.id.information_message_modal_button);

    Bundle extras = context.getStartingArguments();
    String headlineText = extras.getString(EXTRA_HEADLINE_TEXT);
    String bodyText = extras.getString(EXTRA_BODY_TEXT);
    String buttonText = extras.getString(EXTRA_BUTTON_TEXT);

    headlineView.setText(headlineText);
    bodyView.setText(bodyText, 0, CustomFont.BOLD);
    continueButton.setText(buttonText);

    continueButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The continue button ends the card by finishing through the FragmentContext.
        context.finish();
      }
    });
  }

  private void initializeDecorator() {

    Bundle extras = context.getStartingArguments();

    // Without this key the field stays null, and both decorator hooks are skipped.
    if (extras.containsKey(EXTRA_DECORATOR)) {
      decorator = (Decorator) extras.getSerializable(EXTRA_DECORATOR);
    }
  }

  /** Provides before-after hooks for decorating Information Message Modal Card. */
  public interface Decorator extends Serializable {

    View onPostCreateView(Context context, View rootView);

    void onPreViewCreated(Context context, View view, Bundle savedInstanceState);
  }
}
