/*
 * Main screen, made up of a navigation drawer and a content frame whose section can be chosen by a
 * LaunchTag name in the intent. onCreate prepares training data and messaging registration, builds
 * the action bar and drawer, then runs the interrupted-exercise restorer, the upgrade check and
 * the launch redirect. On each post-resume, once setup is complete, it consumes the tab extra to
 * open that section before the first draw. It then shows either a pending update dialog or the
 * special-offer check. The options menu exists only after setup, and its Go Pro entry is removed
 * or relabelled depending on the user's status.
 */
package com.solveren.wlc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.solveren.android.common.updatemessage.UpdateDialog;
import com.solveren.android.exerciselogging.tracking.restorer.InterruptedExerciseRestorer;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.android.externalDataSync.ExternalDataUtils;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.base.FragmentUtils;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.utils.EnumUtils;
import com.lorbebex.common.utils.OpenAppLogger;
import com.lorbebex.noom.GCMIntentService;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.noom.pro.ProBuyScreenActivity;
import com.lorbebex.noom.setup.SetupUtils;
import com.lorbebex.noom.trainer.DayOfTrainingUtils;
import com.lorbebex.noom.trainer.notification.SpecialOffersDialogController;
import com.lorbebex.noom.updatemessage.UpdateMessageController;
import com.lorbebex.noom.updatemessage.UpdateMessageUtils;
import com.lorbebex.resources.R;

public class HomeActivity extends BaseFragmentActivity implements FragmentContext.OnFragmentUiListener {

    /**
     * Holds a NavDrawer.LaunchTag name; HomeActivityLauncher writes it and launchFromExtra reads
     * and removes it.
     */
    public static final String INTENT_EXTRA_ACTIVE_NOOM_TAB = "EXTRA_ACTIVE_NOOM_TAB";

    public static final int FRAGMENT_CONTAINER = R.id.content_frame;
    private ActivityDecorator decorator;
	private NavDrawer navDrawer;
    /**
     * True after a resume while setup was incomplete, so the first resume after setup can rebuild
     * the menu.
     */
    private boolean hasResumedBeforeSetupComplete = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        DayOfTrainingUtils.clearCache();
        DayOfTrainingUtils.initTrainingIfNotSet(this);
	    GCMIntentService.ensureRegistered(this);

	    OpenAppLogger.logOnlyIfExtrasExist(this, intent);

		// init decorator
	    this.decorator = new ActivityDecorator(this)
			    .setupContentLayout(R.layout.home_screen_layout)
			    .withCustomActionBar()
			    .setDisplayShowHomeEnabled(true)
			    .setTitle(R.string.home_tab_home_title);

        // Navigation drawer
	    this.navDrawer = new NavDrawer(this, R.id.main, R.id.nav_drawer_list, FRAGMENT_CONTAINER, null);

        // Redirect to exercising mode if necessary.
        new InterruptedExerciseRestorer(getApplicationContext()).maybeForwardToTrackingActivity(this);

        // Runs whichever upgrade controller the app configuration supplies; the base class's check
        // is empty.
        AppConfiguration.get().getUpgradeDialogController(this).maybeShowUpgradingDialog();

        // The redirect check runs last in onCreate, after the drawer and decorator exist; its
        // result is not used here.
        NoomLauncher.maybeRedirectToTargetIntent(this,intent);
    }

	@Override
	protected void onStart() {
		super.onStart();

		// Sync with external data sources on every start, not only on creation.
		ExternalDataUtils.syncWithExternalDataSources(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Drawer items are refreshed on each resume.
		navDrawer.updateItems();
	}

    /* Should be called right before first draw */
    private void launchFromExtra(Intent intent) {
        // The extra is removed once read, so a later resume with the same intent does not reopen
        // the section. Only a value that resolves to a LaunchTag is launched; a missing extra
        // leaves the tag null.
        String extraLaunchTag = null;
        if(intent.hasExtra(HomeActivity.INTENT_EXTRA_ACTIVE_NOOM_TAB)) {
            extraLaunchTag = intent.getStringExtra(HomeActivity.INTENT_EXTRA_ACTIVE_NOOM_TAB);
            intent.removeExtra(HomeActivity.INTENT_EXTRA_ACTIVE_NOOM_TAB);
        }
        NavDrawer.LaunchTag selectedTag = EnumUtils.safeValueOf(NavDrawer.LaunchTag.class, extraLaunchTag);
        if(selectedTag != null) {
	        navDrawer.launchBeforeFirstDraw(selectedTag);
        }
    }

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

        // The new intent is stored only when no redirect took place, so the next onPostResume
        // reads its tab extra through getIntent.
        if (!NoomLauncher.maybeRedirectToTargetIntent(this,intent)) {
            setIntent(intent);
        }
	}

	@Override
	public void setTitle(Fragment caller, String title) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment currentFragment = fm.findFragmentById(FRAGMENT_CONTAINER);

		if(currentFragment != null) {
			boolean isCurrentContent = currentFragment == caller;
			boolean canSetTitle = FragmentUtils.hasFeature(currentFragment, FragmentUtils.FragmentFeature.CHILD_FRAGMENT_SET_TITLE);
			boolean shouldOverrideTitle = FragmentUtils.isFragmentParentOf(currentFragment, caller);

			if(isCurrentContent || (canSetTitle && shouldOverrideTitle)) {
				decorator.setTitle(title);
			}
		}
	}

	public void flattenActionBar() {
		decorator.flattenActionBar();
	}

	public void elevateActionBar() {
		decorator.elevateActionBar();
	}

	@Override
	protected void onPostResume() {
		// The drawer is given this activity again on every resume.
		if(navDrawer != null) {
			navDrawer.setActivity(this);
		}
        // Tab extras wait in the intent until setup is complete. The menu is then invalidated
        // once, because onCreateOptionsMenu inflates nothing before setup.
        if(SetupUtils.isSetupComplete(this)) {
	        launchFromExtra(getIntent());

            if(hasResumedBeforeSetupComplete) {
                invalidateOptionsMenu();
                hasResumedBeforeSetupComplete = false;
            }
        } else {
            hasResumedBeforeSetupComplete = true;
        }

        // A pending update dialog takes priority, so the special-offer check runs only when there
        // is no update dialog.
        UpdateDialog updateDialog = UpdateMessageUtils.getManager(this).getDialogToShow();

        if(updateDialog != null) {
            new UpdateMessageController(this).showDialog();
        } else {
            // This may check conditions for showing and potentially show information about special offer.
            new SpecialOffersDialogController(this).maybeShowSpecialOfferExplanation();
        }
		// The superclass post-resume is called after these dialogs are handled.
		super.onPostResume();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		// The drawer's post-create hook runs before the superclass one.
		navDrawer.onPostCreate();
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if(SetupUtils.isSetupComplete(getApplicationContext())) {
			getMenuInflater().inflate(R.menu.home, menu);
		}

        // Before setup the menu is empty and findItem returns null, so no listener is attached.
        // The click is handled on the action view itself.
        final MenuItem goProItem = menu.findItem(R.id.menu_go_pro);
        if(goProItem != null && MenuItemCompat.getActionView(goProItem) != null) {
            final HomeActivity activity = this;
            MenuItemCompat.getActionView(goProItem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProBuyScreenActivity.launchBuyScreen(activity, "persistent_menu_go_pro");
                }
            });
        }

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        Context appContext = getApplicationContext();
		// Paid users and builds with Pro bundled lose the Go Pro item entirely. Others who may buy
		// a structured program see a coach icon and title instead.
		if(SetupUtils.isSetupComplete(appContext)) {
            // If paid user - hide Go Pro icon.
            if(NoomIntegrationUtils.isPaidUser(appContext) || AppConfiguration.get().isProBundled()) {
                menu.removeItem(R.id.menu_go_pro);
                return super.onPrepareOptionsMenu(menu);
            }

			MenuItem goProMenu = menu.findItem(R.id.menu_go_pro);
			if(goProMenu != null) {
                // If structured programs - change picture and text.
                if (NoomIntegrationUtils.isApplicableToBuyStructuredProgram(appContext)) {
                    // The action view is cast to ImageView to swap its drawable.
                    ImageView goProMenuIcon = (ImageView) goProMenu.getActionView();
                    goProMenuIcon.setImageResource(R.drawable.get_a_coach_top_bar_button);
                    goProMenu.setTitle(R.string.home_menu_get_a_coach);
                }
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer gets the first chance to consume a selected item.
		if(navDrawer.onOptionsItemSelected(item)) return true;

		return super.onOptionsItemSelected(item);
	}
}
