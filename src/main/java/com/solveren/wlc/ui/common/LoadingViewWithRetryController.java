/*
 * Switches a screen between its main view and a ViewSwitcher that holds a loading child and an
 * error child. Every child view is looked up once in the constructor, so rootView must contain the
 * loading_view_switcher layout with those ids. Each show method sets its message text and then
 * goes through showView. showView either hides the switcher and shows the main view, or does the
 * reverse and picks the switcher child by its index.
 */
package com.solveren.wlc.ui.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solveren.android.common.ViewUtils;
import com.lorbebex.resources.R;

/**
 * This is a way to reduce boilerplate when switching between a main view, a loading view and an error view
 * with a retry button.
 */
public class LoadingViewWithRetryController {

  private Context context;

  private ViewSwitcher viewSwitcher;
  private View loadingView;
  private TextView loadingViewText;
  private View errorView;
  private TextView errorViewText;
  private View mainView;

  public LoadingViewWithRetryController(Context context, View rootView, int mainResId,
      final OnUserRequestedRetryListener onUserRequestedRetryListener) {

    // mainResId is looked up under rootView. If no view has that id, mainView is null and
    // showMainView does nothing.
    this(context, rootView, rootView.findViewById(mainResId), onUserRequestedRetryListener);
  }

  public LoadingViewWithRetryController(Context context, View rootView, View mainView,
      final OnUserRequestedRetryListener onUserRequestedRetryListener) {

    this.context = context;
    this.mainView = mainView;
    this.viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.loading_view_switcher);
    this.loadingView = viewSwitcher.findViewById(R.id.loading_view);
    this.loadingViewText = (TextView) viewSwitcher.findViewById(R.id.loading_view_text);
    this.errorView = viewSwitcher.findViewById(R.id.error_view);
    this.errorViewText = (TextView) viewSwitcher.findViewById(R.id.error_view_text);

    View retryButton = viewSwitcher.findViewById(R.id.error_view_retry);
    // With no listener, the retry button is hidden instead of being left visible with no effect.
    if (onUserRequestedRetryListener != null) {

      retryButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          onUserRequestedRetryListener.onUserRequestedRetry();
        }
      });
    } else {
      ViewUtils.setVisibilityIfChanged(retryButton, false); // Hide the retry button
    }
  }

  public void showLoadingView() {
    // -1 makes getTextOrEmpty return "". The loading text is therefore cleared rather than keeping
    // an earlier message.
    showLoadingView(-1);
  }

  public void showLoadingView(int loadingMessageResId) {
    this.loadingViewText.setText(getTextOrEmpty(loadingMessageResId));
    showView(loadingView);
  }

  public void showErrorView() {
    this.showErrorView(-1);
  }

  public void showErrorView(int errorMessageResId) {
    this.errorViewText.setText(getTextOrEmpty(errorMessageResId));
    showView(errorView);
  }

  public void showErrorView(String errorMessage) {
    this.errorViewText.setText(errorMessage);
    showView(errorView);
  }

  public void showMainView() {

    // With no main view this does nothing, and the switcher keeps whatever it was showing.
    if (mainView != null) {
      showView(mainView);
    }
  }

  public void setBackground(int backgroundResId) {
    loadingView.setBackgroundResource(backgroundResId);
    errorView.setBackgroundResource(backgroundResId);
  }

  private void showView(View viewToShow) {

    boolean showViewSwitcher = true;

    // The main view is recognized by its id, not by reference. Any view passed in with mainView's
    // id counts as the main view.
    if (mainView != null && viewToShow.getId() == mainView.getId()) {
      showViewSwitcher = false;
    }

    ViewUtils.setVisibilityIfChanged(viewSwitcher, showViewSwitcher);

    if (showViewSwitcher) {
      // indexOfChild only finds direct children, so the loading and error views must be immediate
      // children of the switcher.
      viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(viewToShow));
    }

    if (mainView != null) {
      ViewUtils.setVisibilityIfChanged(mainView, !showViewSwitcher);
    }
  }

  private String getTextOrEmpty(int textResId) {

    String text = "";
    // Only positive ids are resolved. 0 and -1 both give an empty string.
    if (textResId > 0) {
      text = context.getString(textResId);
    }

    return text;
  }

  public interface OnUserRequestedRetryListener {

    public void onUserRequestedRetry();
  }
}
