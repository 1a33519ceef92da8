package com.solveren.wlc.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.common.ViewUtils;
import com.solveren.common.utils.StringUtils;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.common.android.ui.fonts.TypefaceSpan;
import com.lorbebex.resources.R;

import java.lang.reflect.Field;

/**
 * Helps set up {@linkplain ActionBarActivity} based and native {@linkplain Activity} based screens
 * without repeating the common steps.
 * <p/>
 * This class also abstracts out the use of an ActionBarCompatAdapter, so that we can use it just like the ActionBarActivity.
 */
public class ActivityDecorator {
	/**
	 * Set once in initialize and never replaced. It is native for map activities and
	 * support-library for ActionBarActivity.
	 */
	private ActionBarCompatAdapter actionBar;
	private Activity activity;

	// one-time callback after the content view is laid out
	private ViewUtils.OnLayoutDoneListener postRenderListener;

	// kept for reference
	private View rootView;

    // options menu
    private String optionsMenuItemTitle = "";
    private boolean showCheckMark;

	public ActivityDecorator(ActionBarActivity activity) {
		initialize(activity, ActionBarCompatAdapter.createCompatAdapter(activity));
	}

	public ActivityDecorator(BaseMapActivity activity) {
		initialize(activity, ActionBarCompatAdapter.createNativeAdapter(activity));
	}

	private void initialize(Activity activity, ActionBarCompatAdapter actionBar) {
		this.activity = activity;
		this.actionBar = actionBar;

		// show the back button by default
		if (actionBar.isUsable()) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Sets the action bar title.
	 *
	 * @param titleResId The resource id for the title.
	 * @return The activity decorator.
	 */
	public ActivityDecorator setTitle(int titleResId) {
		String title = activity.getString(titleResId);
		setTitle(title);
		return this;
	}

	/**
	 * Sets the action bar title.
	 *
	 * @param title The title to set.
	 * @return The activity decorator.
	 */
	public ActivityDecorator setTitle(CharSequence title) {
		// The span covers the whole title, from 0 to its length. For "Log" that is 0 to 3, with
		// exclusive ends so inserted text is not restyled.
		SpannableString fontTitle = new SpannableString(title);
		fontTitle.setSpan(TypefaceSpan.getTypefaceSpan(activity, CustomFont.MEDIUM), 0, fontTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(fontTitle);
		return this;
	}

	/**
	 * Gets the action bar title.
	 */
	public CharSequence getTitle(){
		return actionBar.getTitle();
	}

	/**
	 * Sets the action bar subtitle.
	 *
	 * @param subtitle The subtitle to display.
	 * @return The activity decorator.
	 */
	public ActivityDecorator setSubtitle(CharSequence subtitle) {
		SpannableString fontTitle = new SpannableString(subtitle);
		fontTitle.setSpan(TypefaceSpan.getTypefaceSpan(activity, CustomFont.REGULAR), 0, fontTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setSubtitle(fontTitle);
		return this;
	}

	/**
	 * Turns the back button on the action bar on or off.
	 *
	 * @param showBackButton Should the back button be visible.
	 * @return The activity decorator.
	 */
	public ActivityDecorator setDisplayHomeAsUpEnabled(boolean showBackButton) {
		// Both calls are needed so that the up arrow is drawn and the home button is clickable.
		actionBar.setDisplayHomeAsUpEnabled(showBackButton);
		actionBar.setHomeButtonEnabled(showBackButton);
		return this;
	}

	public ActivityDecorator showBackButtonWithoutTitle() {
		setDisplayHomeAsUpEnabled(true);
		// The title is set to an empty string, so only the back arrow remains.
		setTitle("");
		return this;
	}

	/**
	 * Sets the home button to visible or not visible.
	 *
	 * @param showHome Should the home button be visible.
	 * @return The action bar decorator.
	 */
	public ActivityDecorator setDisplayShowHomeEnabled(boolean showHome) {
		actionBar.setDisplayShowHomeEnabled(showHome);
		return this;
	}

	/**
	 * Remove the shadow under ActionBar.
	 */
	public ActivityDecorator flattenActionBar() {
		if (actionBar.isUsable()) {
			actionBar.setElevation(0f);
		}
		return this;
	}

	/**
	 * Set the shadow under ActionBar.
	 */
	public ActivityDecorator elevateActionBar() {
		if (actionBar.isUsable()) {
			// getDimension returns pixels for the current density, which is what setElevation
			// takes.
			float elevation = activity.getResources().getDimension(R.dimen.elevation_level_high);
			actionBar.setElevation(elevation);
		}
		return this;
	}

	/**
	 * Requests a one-time callback once the root view has been laid out. The listener is stored,
	 * so it may be requested before the content layout is set up; it is attached to the root view
	 * right away if there already is one, otherwise when the content layout is set up.
	 *
	 * @return returns the decorator itself for chaining
	 */
	public ActivityDecorator requestOneTimePostRenderCallback(ViewUtils.OnLayoutDoneListener listener) {
		// Only one listener is kept. A second request replaces one that has not yet been attached.
		postRenderListener = listener;
		if (rootView != null) {
			ViewUtils.setOnLayoutDoneListener(rootView, postRenderListener);
		}
		return this;
	}

	/**
	 * Inflates the given layout and sets it as the content view. Afterwards, the activity may call
	 * withCustomActionBar(); otherwise the default action bar is used.
	 */
	public ActivityDecorator setupContentLayout(int contentLayoutId) {
		setupContentLayout(View.inflate(activity, contentLayoutId, null));
		return this;
	}

	/**
	 * Sets the given view as the content view and keeps it as the root view.
	 */
	public ActivityDecorator setupContentLayout(View rootView) {
		// Attached before setContentView so that the first layout pass of the new root is caught.
		if (postRenderListener != null) {
			ViewUtils.setOnLayoutDoneListener(rootView, postRenderListener);
		}
		activity.setContentView(rootView);
		this.rootView = rootView;
		return this;
	}

	public ActivityDecorator withCustomActionBar() {
		// Order rule: the Toolbar is looked up in the root view, so setupContentLayout must run
		// first.
		if (rootView == null) {
			throw new IllegalStateException("withCustomActionBar MUST be called after setupWithContentLayout.");
		}

		// insurance against mix-up
		if (!(activity instanceof ActionBarActivity)) {
			throw new IllegalStateException("Custom action bars only supported for subclasses of ActionBarActivity.");
		}

		ActionBarActivity actualActivity = (ActionBarActivity) activity;
		// The content layout must contain a Toolbar with id R.id.action_bar.
		final Toolbar actionBarView = (Toolbar) rootView.findViewById(R.id.action_bar);
		actualActivity.setSupportActionBar(actionBarView);

		return this;
	}

	/*
	 *  ******************** Fragment related stuff
	 */

	/**
     * Set up the activity with a single fragment, where the activity controls the action bar
     * and basic layout of rootView. The activity's intent extras are added to the fragment arguments.
     *
     * @param fragment The fragment to be inserted in the origin layout.
     * @return The ActivityDecorator.
     */
	public ActivityDecorator setupWithSingleFragment(Fragment fragment) {
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;

            LayoutInflater inflater = LayoutInflater.from(activity);
            View rootView = inflater.inflate(R.layout.single_fragment_screen, null, false);

            // Intent extras become the fragment's arguments. If the fragment already has
            // arguments, the extras are added on top and overwrite equal keys.
            Bundle args = activity.getIntent().getExtras();
            if (args == null) {
                args = new Bundle();
            }
            Bundle givenArgs = fragment.getArguments();
            if (givenArgs != null) {
                fragment.getArguments().putAll(args);
            } else {
                fragment.setArguments(args);
            }
            // Fragment commits run asynchronously. The container is therefore in place through
            // setupContentLayout below before the fragment's views are created.
            fragmentActivity.getSupportFragmentManager().beginTransaction().add(R.id.single_fragment_container, fragment).commit();

            setupContentLayout(rootView);
        } else {
            // Fragments need a FragmentActivity, so the map-activity constructor cannot be used
            // here.
            throw new IllegalArgumentException("Must create the decorator with a FragmentActivity before you can set up with a fragment.");
        }

        return this;
	}

	/*
	 * public API
	 */

	public ActivityDecorator setActionBarVisibilty(boolean isVisible) {
		if (isVisible) {
			actionBar.show();
		} else {
			actionBar.hide();
		}
		return this;
	}

	/**
	 * Makes ViewConfiguration report that the device has no permanent menu key, so that the
	 * overflow menu is shown in the action bar.
	 * <p/>
	 * This is done by reflection on the private field "sHasPermanentMenuKey".
	 */
	public static void fakeMenuKeyDetection(Context context) {
		try {
			// Any failure is logged to Crashlytics and swallowed, leaving menu-key detection
			// unchanged. Examples are a missing field or refused access.
			ViewConfiguration config = ViewConfiguration.get(context);
			Field menuKeyField = null;
			Field[] configFields = ViewConfiguration.class.getDeclaredFields();
			for (Field field : configFields) {
				if (field.getName().equals("sHasPermanentMenuKey")) {
					menuKeyField = field;
					break;
				}
			}

			// On platform versions without this field, nothing is changed.
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Throwable e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Switches full screen mode by changing the action bar visibility.
	 *
	 * @param isFullScreenState true if you want the full screen
	 *                          layout to appear.
	 */
	public void switchFullscreenMode(boolean isFullScreenState) {
		// Full screen means the action bar is hidden.
		setActionBarVisibilty(!isFullScreenState);
	}

    /**
     * Create an option menu item on the action bar.
     *
     * @param optionsMenuId The menu that will be inflated.
     * @param optionMenuItemId The ID of the menu item that will be added to the menu.
     * @param optionItemClickListener The listener that will handle click events.
     */
    public void createOptionsMenuHandler(Menu menu, int optionsMenuId, int optionMenuItemId, final MenuItem.OnMenuItemClickListener optionItemClickListener) {
        MenuInflater menuInflater = new MenuInflater(activity);
        menuInflater.inflate(optionsMenuId, menu);
        // The item must exist in the inflated menu and must have an action view. The action view
        // takes the touches itself, so its own click listener forwards them to the same item
        // listener.
        final MenuItem item = menu.findItem(optionMenuItemId);
        item.setOnMenuItemClickListener(optionItemClickListener);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionItemClickListener.onMenuItemClick(item);
            }
        });
        // Always shown in the bar, never moved to overflow.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Update the action bar menu item.
     *
     * @param menu The menu object to manipulate.
     * @param optionsMenuId The menu id of the option item.
     * @param titleTextViewId The TextView id displaying the title.
     */
    public void prepareOptionsMenuHandler(Menu menu, int optionsMenuId, int titleTextViewId) {
        MenuItem item = menu.findItem(optionsMenuId);
	    // An empty title hides the item and clears its text.
	    if (StringUtils.isEmpty(optionsMenuItemTitle)) {
		    item.setTitle("");
		    item.setVisible(false);
	    } else {
		    TextView titleTextView = (TextView) item.getActionView().findViewById(titleTextViewId);
		    titleTextView.setText(optionsMenuItemTitle);

		    if (showCheckMark) {
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.navigation_bar_checkmark, 0);
            } else {
			    // Removes a checkmark left from an earlier update.
			    titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		    }
		    item.setVisible(true);
	    }
    }

    /**
     * Update the state of the action bar menu item.
     *
     * @param title The new text of the action bar menu item.
     * @param showCheckMark To show/hide the checkmark.
     */
    public void updateOptionsMenu(String title, boolean showCheckMark) {
	    // Only stored here. The change appears the next time prepareOptionsMenuHandler runs.
	    this.optionsMenuItemTitle = title;
	    this.showCheckMark = showCheckMark;
    }
}
