/*
 * Gives fragments and activities one shared object for common UI tasks. Built from a fragment, it
 * captures the fragment's activity and current view, and uses the activity as title and refresh
 * listener when it implements those interfaces. Built from an activity, the fragment and listeners
 * stay null, so fragment-only paths fall back to the activity or do nothing. Activity launches and
 * finishes are posted to the UI thread, and the isFinishing flag makes only the first finish
 * request post.
 */
package com.solveren.wlc.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.solveren.android.common.SoftKeyboardHelper;
import com.solveren.wlc.ui.HomeActivity;
import com.solveren.wlc.ui.base.BaseFragmentActivity;

import java.util.Collections;
import java.util.Set;

/**
 * FragmentContext provides a single interface to handle
 * fragment/activity interoperability.
 */
public class FragmentContext extends ContextWrapper {

    /**
     * rootView is captured once at construction; findViewById and getRootView both use it.
     */
    private final Activity activity;
    private final View rootView;
    private Fragment fragment;
    private OnFragmentUiListener uiListener;
    private OnFragmentUiRefreshRequestedListener onFragmentUiRefreshRequestedListener;
    /**
     * Set only by this object's finish and finishWithResult; it does not reflect the activity's
     * own finishing state.
     */
    private boolean isFinishing;

    public interface OnFragmentUiListener {
        void setTitle(Fragment fragment, String title);
    }

    public interface OnFragmentUiRefreshRequestedListener {
        void refreshUi(Fragment fragment, Set<String> refreshRequestTags);
    }

    public FragmentContext(Fragment fragment) {
        super(fragment.getActivity());
        this.activity = fragment.getActivity();
        // A fragment's view exists only after onCreateView, so building this object earlier leaves
        // rootView null.
        this.rootView = fragment.getView();
        this.fragment = fragment;
        if (activity instanceof OnFragmentUiListener) {
            uiListener = (OnFragmentUiListener)activity;
        }
        if (activity instanceof OnFragmentUiRefreshRequestedListener) {
            onFragmentUiRefreshRequestedListener = (OnFragmentUiRefreshRequestedListener) activity;
        }
    }

    public FragmentContext(Activity activity) {
        super(activity);
        this.activity = activity;
        // Uses the content frame, which holds the layout given to setContentView.
        this.rootView = activity.findViewById(android.R.id.content);
    }

    /**
     * Fragments need to be able to find Views by id, and the Views are generally located
     * under the top View for the Activity.
     */

    public View getRootView() {
        return rootView;
    }

    public void hideSoftKeyboard(View v) {
        SoftKeyboardHelper.hide(activity, v);
    }

    public void showSoftKeyboard(View v) {
        SoftKeyboardHelper.showKeyboard(activity, v);
    }

    /** Sets the title through the UI listener for fragments, otherwise on the activity. */
    public void setTitle(String title) {

        // The title goes through the listener only when both a fragment and a listener exist;
        // otherwise the activity title is set directly.
        if (fragment!=null && uiListener!=null) {
            uiListener.setTitle(fragment, title);
        }
        else {
            activity.setTitle(title);
        }
    }

    public void flattenActionBar() {
        // Only HomeActivity hosts support this; on any other activity the call does nothing.
        if (activity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) activity;
            homeActivity.flattenActionBar();
        }
    }

    public void elevateActionBar() {
        if (activity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) activity;
            homeActivity.elevateActionBar();
        }
    }

    public void setTitle(int id) {
        setTitle(this.getResources().getString(id));
    }


    /** Called when a Fragment wants its enclosing Activity to refresh the entire UI */

    public void requestActivityRefreshUi() {
        // An empty tag set is passed on as is, standing for a refresh with no particular tags.
        Set<String> noTags = Collections.emptySet();
        requestActivityRefreshUi(noTags);

    }

    /** Called when a Fragment wants its enclosing Activity to refresh a portion of the UI */

    public void requestActivityRefreshUi(Set<String> refreshRequestTags) {
        // Without a fragment, or without a listener on the activity, the request is dropped.
        if (fragment != null && onFragmentUiRefreshRequestedListener!=null) {
            onFragmentUiRefreshRequestedListener.refreshUi(fragment, refreshRequestTags);
        }
    }

    public void registerForContextMenu(View view) {
        activity.registerForContextMenu(view);
    }

    public void invalidateOptionsMenu() {
        // The support call is used for FragmentActivity hosts; other activities are left
        // unchanged.
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            fragmentActivity.supportInvalidateOptionsMenu();
        }
    }

    public boolean isFinishing() {
        return isFinishing;
    }

    public Bundle getStartingArguments() {

        Bundle args;

        // first priority = fragment args

        if (fragment != null) {
            // A fragment's arguments are used even when they are null. The activity extras are
            // then not consulted, and the empty bundle below is returned.
            args = fragment.getArguments();
        }

        // second priority = activity args

        else {
            args = activity.getIntent().getExtras();
        }

        // The default is to return an empty Bundle

        if (args == null) {
            // The result is never null, so callers can read keys without checks.
            args = new Bundle();
        }

        return args;
    }

    public void removeStartingArgument(String argName) {
        if (fragment != null) {
            // Removes the argument from both places, so later getStartingArguments calls won't see
            // it whichever source they read.
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                arguments.remove(argName);
            }
        }
        activity.getIntent().removeExtra(argName);
    }

    /** Gets a layout inflater from the system services */

    public LayoutInflater getLayoutInflater() {
        return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void startActivity(Intent intent) {
        // A negative request code makes the platform start the activity without delivering a
        // result.
        startActivityForResult(intent, -1);
    }

    public void startActivityForResult(final Intent intent, final int requestCode) {

        // Posted through the activity so the launch happens on the UI thread, whatever thread
        // calls this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Launching through the fragment makes the result come back to that fragment's
                // onActivityResult.
                if (fragment!=null && activity instanceof FragmentActivity) {
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    fragmentActivity.startActivityFromFragment(fragment, intent, requestCode);
                }
                else {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    /** Receives the result of an activity started with a listener */

    public interface OnActivityResultListener {
         void onActivityResult(int requestCode, int resultCode, Intent data);
    }


    /**
     * The listener is installed only on BaseFragmentActivity hosts, and it is set before the
     * launch. On other hosts it is never called, and the launch proceeds as usual.
     */
    public void startActivityForResult(Intent intent, final int requestCode, final OnActivityResultListener listener) {

        if (activity instanceof BaseFragmentActivity) {

            final BaseFragmentActivity baseActivity = (BaseFragmentActivity) activity;

            OnActivityResultListener outerListener = new OnActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                    listener.onActivityResult(requestCode, resultCode, intent);
                    // Unregisters after the first result, so each listener gets one callback.
                    baseActivity.removeOnActivityResultListener();
                }
            };

            baseActivity.setOnActivityResultListener(outerListener);
        }

        startActivityForResult(intent, requestCode);
    }

    public void finish() {

        // Mark as finishing so that repeated calls don't post again.

        if (!isFinishing) {
            isFinishing = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    public void finishWithResult(final int responseCode, final Intent data) {

        // Mark as finishing so that repeated calls don't post again.

        if (!isFinishing) {
            isFinishing = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result is set before finish so it is delivered to the caller.
                    activity.setResult(responseCode, data);
                    activity.finish();
                }
            });
        }
    }

    public View findViewById(int viewId) {
        return rootView.findViewById(viewId);
    }

    public void runOnUiThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs after the current task
        // rather than at once.
        final Handler mainHandler = new Handler(activity.getMainLooper());
        mainHandler.post(runnable);
    }

    public boolean isDestroyed() {

        // Destroyed unless the fragment is still attached or the activity still has a window

        boolean isDestroyed = true;

        // With a fragment, detachment from its activity counts as destroyed. Without one, the
        // activity having no window does.
        if (fragment != null) {
            if (fragment.getActivity()!=null) {
                isDestroyed = false;
            }
        }
        else {
            if (activity.getWindow()!=null) {
                isDestroyed = false;
            }
        }
        return isDestroyed;
    }

    public Activity getActivity() {
        return activity;
    }
}
