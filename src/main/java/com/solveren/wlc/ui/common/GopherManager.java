package com.solveren.wlc.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/*
 * The "gopher" is a modal overlay screen. The user can only interact with the modal view until it's closed. The 
 * Gopher API enables you to stack modal overlays so you can create intuitive and powerful user experiences. 
 */
public class GopherManager {

  private Context context;
  private int additionalDepth;
  private Set<GopherDialog> showingDialogs;

  private GopherManager(Context context) {
    this.context = context;
    this.additionalDepth = 0;
    // The set keeps dialogs in the order they were shown and is wrapped for synchronized access.
    this.showingDialogs = Collections.synchronizedSet(new LinkedHashSet<GopherDialog>());
  }

  /** Gets an instance of this with the specified context. */
  public static GopherManager getInstance(Context context) {
    // Each call returns a new manager with its own empty stack. Dialogs shown through another
    // instance don't count toward its depth.
    return new GopherManager(context);
  }

  /**
   * Sets an additional depth for the stack of gopher modals. If you have other modals stacked behind the
   * gopher modal, specify the number of additional modals behind this stack using this method.
   */
  public GopherManager setAdditionalDepth(int additionalDepth) {
    this.additionalDepth = additionalDepth;
    return this;
  }

  /** Dismisses all displayed dialogs */
  public void dismissAllDialogs() {
    // A copy is iterated because the dismiss listener removes dialogs from the set.
    for (GopherDialog dialog : new ArrayList<GopherDialog>(showingDialogs)) {
      dialog.dismiss();
    }
  }

  public Builder createBuilder() {
    return new Builder();
  }

  private void createAndShowGopher(View contentView, GopherActions delegateActions,
      final DialogInterface.OnDismissListener dismissListener) {
    // Depth starts at 1, and only depth 1 fades its scrim in. For example, two showing dialogs
    // plus an additional depth of 1 gives 4.
    int stackDepth = showingDialogs.size() + additionalDepth + 1;
    final GopherDialog dialog = new GopherDialog(context, stackDepth, contentView);
    showingDialogs.add(dialog);

    if (delegateActions != null) {
      delegateActions.setDelegate(dialog);
    }

    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        // The dialog is removed only after its exit animation ends. A dialog shown in the meantime
        // still counts the closing one in its depth.
        showingDialogs.remove(dialog);
        if (dismissListener != null) {
          dismissListener.onDismiss(dialog);
        }
      }
    });

    dialog.show();
  }

  /**
   * A builder class for a gopher modal.
   * Note: This class is not thread safe.
   */
  public final class Builder {

    /**
     * Callers can keep these actions before show(). Until show() binds a dialog, dismiss() does
     * nothing and isShowing() returns false.
     */
    public final GopherActions actions = new GopherActions();
    private View contentView;
    private DialogInterface.OnDismissListener dismissListener;

    /** A private constructor. */
    private Builder() {}

    public Builder withContent(View contentView) {
      this.contentView = contentView;
      return this;
    }

    public Builder withOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
      this.dismissListener = dismissListener;
      return this;
    }

    public void show() {
      if (contentView == null) {
        throw new IllegalStateException("Cannot construct a gopher without contents.");
      }

      createAndShowGopher(contentView, actions, dismissListener);
    }
  }

  public static final class GopherActions {
    private GopherDialog delegate;

    /** A private constructor. */
    private GopherActions() {}

    private void setDelegate(GopherDialog delegate) {
      this.delegate = delegate;
    }

    public void dismiss() {
      if (delegate != null) {
        delegate.dismiss();
      }
    }

    public boolean isShowing() {
      return (delegate == null) ? false : delegate.isShowing();
    }
  }
}
