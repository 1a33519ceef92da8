/*
 * Acts as a launch trampoline that decides which screen to open and then finishes itself once the
 * user returns to it. On the first resume after creation or a new intent, it runs a batch of
 * background refresh and scheduling tasks, then routes. An external deep link goes to the
 * configured router, a device with no account goes to the new-user screen, and an account without
 * a refresh token goes to login. Otherwise a chain of checks runs that ends at the home screen.
 * The shouldFinishOnResume flag, kept across recreation, makes the following resume finish the
 * activity instead of routing again.
 */
package com.lorbebex.noom;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import com.solveren.android.accounts.Account;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.android.exerciselogging.tracking.TrackingMapActivity;
import com.solveren.android.exerciselogging.tracking.WorkoutManager;
import com.solveren.android.exerciselogging.tracking.restorer.InterruptedExerciseRestorer;
import com.solveren.android.foodlogging.RecentlyLoggedFoodCache;
import com.solveren.android.foodlogging.sessions.FoodLoggingSessionManager;
import com.solveren.android.foodlogging.userprofiles.CalorieBudgetUpdater;
import com.solveren.android.groups.feed.GroupMemberListActivity;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.coachbase.PerformInForegroundOnly;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.utils.TimeUtils;
import com.solveren.shared.security.UnauthenticatedEventActionWhitelist;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.solveren.wlc.curriculum.CurriculumDataRefresher;
import com.solveren.wlc.databases.PreloadedDatabases;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.solveren.wlc.program.data.ProgramConfigurationDataRefresher;
import com.solveren.wlc.ui.HomeActivity;
import com.solveren.wlc.ui.HomeActivityLauncher;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.common.PrivateConversationActivity;
import com.lorbebex.CardioTrainer.VersionUtils;
import com.lorbebex.CardioTrainer.weightloss.upload.WeighlossProgramDataUploader;
import com.lorbebex.calorific.replication.CalorificReplicationService;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.AppsFlyerIntegrationHelper;
import com.lorbebex.common.android.utils.AppsFlyerStartupResult;
import com.lorbebex.common.android.utils.IntentFormatter;
import com.lorbebex.common.android.utils.LaunchUtils;
import com.lorbebex.noom.communication.NoomGroupsDataRefresher;
import com.lorbebex.noom.communication.ScheduledBackgroundTaskManager;
import com.lorbebex.noom.experiments.ExperimentDataHelper;
import com.lorbebex.noom.pro.ProPurchaseController;
import com.lorbebex.noom.trainer.DayOfTrainingUtils;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.goals.WebTaskActivity;
import com.lorbebex.noom.trainer.goals.client.ClientTaskGenerator;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.updatemessage.UpdateMessageUtils;
import com.lorbebex.payment.googleplay.GooglePlayPurchaseManager;
import com.lorbebex.resources.R;

import java.util.Calendar;
import java.util.List;

public class NoomLaunchActivity extends BaseFragmentActivity {

    private static final String KEY_SHOULD_FINISH_ON_RESUME = "KEY_SHOULD_FINISH_ON_RESUME";

    /**
     * Set to true just before routing, so the resume that follows the user coming back from the
     * launched screen finishes this activity. It is cleared on create and on every new intent, so
     * a fresh launch routes again.
     */
    private boolean shouldFinishOnResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFormatter.maybeDebugLogTheIntent(this);
        shouldFinishOnResume = false;
        if (savedInstanceState != null) {
            // Restoring the saved flag keeps a recreated trampoline from routing a second time
            // when it should finish.
            shouldFinishOnResume = savedInstanceState.getBoolean(KEY_SHOULD_FINISH_ON_RESUME, shouldFinishOnResume);
        }

        AppsFlyerIntegrationHelper.recordSessionStart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FoodLoggingSessionManager.getInstance().releaseResources(getApplicationContext());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent matters because routing reads getIntent() for deep-link data
        // and extras; without it, the original launch intent would be routed again.
        this.setIntent(intent);
        IntentFormatter.maybeDebugLogTheIntent(this);
        shouldFinishOnResume = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SHOULD_FINISH_ON_RESUME, shouldFinishOnResume);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Trace: the first resume sees false, sets true and routes to, say, HomeActivity. When the
        // user backs out of Home, the next resume sees true and finishes.
        if (shouldFinishOnResume) {
            finish();
        } else {
            shouldFinishOnResume = true;
            startAppropriateNoomActivity();
        }
    }

    public void startAppropriateNoomActivity() {
        // The startup tasks run on every routing pass, before any account check, so they also run
        // for signed-out users.
        performStartupTasks();

        AccountSettings accountSettings = new AccountSettings(this);
        Account account = accountSettings.getAccount();

        Uri deepLinkUri = null;
        // Only a signed-out user consults the AppsFlyer result. A deep link found there takes
        // precedence over the intent's own data, which is used only when no such link was found.
        if (account == null) {
            // When the app is freshly installed (user not logged in), use the deep link data, if obtained
            AppsFlyerStartupResult result = AppsFlyerIntegrationHelper.getResultWithTimeout(this);
            if (result.hasDeepLink()) {
                deepLinkUri = result.getDeepLink();
            }
        }
        if (deepLinkUri == null) {
            deepLinkUri = getIntent().getData();
        }
        Class<? extends Activity> deepLinkActivity = AppConfiguration.get().getDeepLinkRouterActivity();
        String urlScheme = AppConfiguration.get().getAppOpenUrlScheme();
        // All of these must hold for the handoff. The URI scheme must equal the configured one,
        // and NoomSchemaUtils must be unable to build an intent itself. Otherwise the URI is left
        // for maybeStartActivityForNoomSchemeUri later.
        if (deepLinkUri != null && deepLinkActivity != null && urlScheme != null && urlScheme.equals(deepLinkUri.getScheme())
                && !NoomSchemaUtils.canGenerateIntentForUri(deepLinkUri)) {
            // No intent can be generated for the deep link here, so hand it off to the deep link router activity.
            Intent deepLinkIntent = new Intent(this, deepLinkActivity).setData(deepLinkUri);
            startActivity(deepLinkIntent);
        } else if (account == null) {
            NoomTrainerSettings trainerSettings = new NoomTrainerSettings(getApplicationContext());
            Calendar firstDayTrainerSettingsWereInitialized = Calendar.getInstance();
            firstDayTrainerSettingsWereInitialized.setTimeInMillis(trainerSettings.getFirstDayOfTraining());
            // With no account, the code compares the stored first day of training to the current
            // time. When the reported difference exceeds 2 hours, a diagnostic event is sent with
            // the raw account settings, the package name and that timestamp. The new-user screen
            // opens either way.
            if (TimeUtils.getDateDifferenceInHours(Calendar.getInstance(), firstDayTrainerSettingsWereInitialized) > 2) {
                CoachBaseApi
                        .unauthenticatedEventTracker(UnauthenticatedEventActionWhitelist.ACCOUNT_SETTINGS_ERROR)
                        .withInfoComponent("packageName", getApplicationContext().getPackageName())
                        .withInfoComponent("accountSettingsRaw", accountSettings.dumpContentsToJson())
                        .withInfoComponent("firstDayOfTraining",
                                Long.toString(trainerSettings.getFirstDayOfTraining()))
                        .send();
            }
            startActivity(new Intent(this, AppConfiguration.get().newUserActivity()));
        } else {
            if (account.refreshToken == null) {
                // The login screen is started through the current foreground activity. NEW_TASK
                // with CLEAR_TASK drops the existing task, so Back cannot return to screens from
                // the tokenless session.
                PerformInForegroundOnly.runInForeground(new PerformInForegroundOnly.ForegroundRunnable() {
                    @Override
                    public void run(Activity currentActivity) {
                        Intent intent = new Intent(currentActivity, AppConfiguration.get().loginActivity());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        currentActivity.startActivity(intent);
                    }
                });
            } else {
                startAppropriateNoomActivityInternal();
            }
        }
    }

    /**
     * The checks run in a fixed order, and the first one that starts something wins: scheme URI,
     * workout tracking, welcome task, then the two NoomLauncher redirects. The home screen opens
     * only when all of them return false.
     */
    private void startAppropriateNoomActivityInternal() {
        if (maybeStartActivityForNoomSchemeUri()) {
            return;
        }

        if (maybeStartWorkoutTrackingScreen()) {
            return;
        }

        if (maybeStartWelcomeTask()) {
            return;
        }

        if (NoomLauncher.maybeRedirectToTargetActivity(this)) {
            return;
        }

        if (NoomLauncher.maybeRedirectToTargetIntent(this, getIntent())) {
            return;
        }

        startDefaultActivity();
    }

    private void performStartupTasks() {
        // The application context is final so the anonymous purchase listener can capture it.
        final Context appContext = this.getApplicationContext();

        // Invalid downloads are cleaned up before the availability and version check runs over the
        // same databases.
        PreloadedDatabases.cleanupInvalidDownloadsIfFound(this);
        PreloadedDatabases.ensureAllDatabasesAreAvailableAndCheckForNewestVersion(this);
        RecentlyLoggedFoodCache.ensureCacheIsInitialized(appContext);
        DayOfTrainingUtils.clearCache();
        WeighlossProgramDataUploader.uploadWeightlossProgram(appContext);
        if (ExperimentDataHelper.canSeeGroups(appContext)) {
            new NoomGroupsDataRefresher(appContext).refreshGroupsData();
        }
        // With CoachAppConfiguration both refresh gates return false, so these two refreshers are
        // skipped.
        if (AppConfiguration.get().allowServerCurriculumAssignment()) {
            CurriculumDataRefresher dataRefresher = new CurriculumDataRefresher(appContext);
            dataRefresher.refreshCurriculumAssignmentDataWithTimeout(false);
        }
        if (AppConfiguration.get().allowProgramConfigurationRefresh()) {
            ProgramConfigurationDataRefresher dataRefresher = new ProgramConfigurationDataRefresher(appContext);
            dataRefresher.refreshProgramConfiguration(null);
        }
        (new CoachingDataAccess(appContext)).refreshAllCoachData(null);
        (new ProfileDataAccess(appContext)).refreshUserNoomProfile(null);

        ScheduledBackgroundTaskManager.scheduleTasks(appContext);
        GCMIntentService.ensureRegistered(this);

        CalorieBudgetUpdater calorieBudgetUpdater = new CalorieBudgetUpdater(appContext);
        calorieBudgetUpdater.maybeCreateTodaysCalorieBudget();

        // check against google on boot up
        GooglePlayPurchaseManager.getInstance(this).checkBillingSupported(new GooglePlayPurchaseManager.GooglePlayPurchasesVerifiedEventListener() {
            @Override
            public void onPurchasesVerified(final List<String> productIds) {
                // Once Google Play verifies purchases, the verified product ids set the stored Pro
                // and Platinum status.
                ProPurchaseController.setProPlatinumStatusForPurchases(appContext, productIds);
            }
        });

        UpdateMessageUtils.maybeFetchMessagesInBackground(appContext);
        CalorificReplicationService.scheduleDelayedSyncToServer(appContext);
    }

    /**
     * Returns true whenever it has taken over navigation, including while the out-of-date dialog
     * is still open or a web task is still loading.
     */
    private boolean maybeStartActivityForNoomSchemeUri() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        Uri data = intent.getData();

        // Only hierarchical URIs are checked, because Uri.getQueryParameter throws on opaque URIs.
        if (data != null && data.isHierarchical()) {
            String minVersion = data.getQueryParameter("minVersion");

            // A minVersion newer than the installed app blocks the link. Update opens the store
            // through the market scheme and falls back to the web store page when no app handles
            // market links. Later skips the link and opens the home screen.
            if (minVersion != null && VersionUtils.isAppOutOfDate(this, minVersion, false)) {
                SimpleDialog.createSimpleDialog(this)
                        .withTitle(R.string.out_of_date)
                        .withText(R.string.out_of_date_description)
                        .withPositiveButton(R.string.update_now)
                        .withNegativeButton(R.string.update_later)
                        .withOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorbebex.noom")));
                                    } catch (ActivityNotFoundException exception) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.lorbebex.noom")));
                                    }
                                } else {
                                    startDefaultActivity();
                                }
                                dialog.dismiss();
                            }
                        })
                        .show();
                return true;
            }
        }

        final Intent startIntent = NoomSchemaUtils.getIntentForOpenNoomUri(getApplicationContext(), data);
        if (startIntent != null) {
            if (NoomLauncher.isIntentForActivity(startIntent, WebTaskActivity.class)) {
                // The web task is loaded or created asynchronously, and the stored intent is
                // launched only in the callback, with the task's UUID added as an extra.
                ClientTaskGenerator.loadOrCreateWebTask(this, WebTaskActivity.getContentIdFromIntent(startIntent),
                        new ClientTaskGenerator.OnTaskLoadedListener() {
                    @Override
                    public void onTaskLoaded(TaskDecorator task) {
                        startIntent.putExtra("com.lorbebex.extra.taskuuid", task.getUuid().toString());
                        NoomLaunchActivity.this.startActivity(startIntent);
                    }
                });
            } else if (NoomLauncher.isIntentForActivity(startIntent, PrivateConversationActivity.class)) {
                // First add a back stack which contains HomeActivity then GroupMemberListActivity,
                // so back button presses will navigate accordingly.
                final Context context = this.getApplicationContext();
                final Intent memberListIntent = new Intent(context, GroupMemberListActivity.class);
                TaskStackBuilder upStackBuilder = TaskStackBuilder.create(context);
                upStackBuilder.addNextIntent(HomeActivityLauncher.getIntentToLaunchGroups(context, true));
                upStackBuilder.addNextIntent(memberListIntent);

                // Then start the target conversation activity.
                upStackBuilder.addNextIntent(startIntent);
                // startActivities launches all three intents as one stack with the conversation on
                // top.
                upStackBuilder.startActivities();
            } else {
                this.startActivity(startIntent);
            }
            return true;
        }
        return false;
    }

    private boolean maybeStartWorkoutTrackingScreen() {
        if (WorkoutManager.hasOngoingWorkout()) {
            Intent intent = LaunchUtils.createIntentToLaunchActivityToTop(getApplicationContext(),
                    TrackingMapActivity.class);
            // Clearing to the top with single-top reuses an existing tracking screen and closes
            // screens above it. setFlags replaces any flags the helper had set.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return true;
        }

        InterruptedExerciseRestorer exerciseRestorer = new InterruptedExerciseRestorer(this);
        // With no workout in progress, the restorer decides whether an interrupted exercise should
        // reopen the tracking screen, and its result ends or continues the chain.
        return exerciseRestorer.maybeForwardToTrackingActivity(this);
    }

    /**
     * @return true if welcome task is available and activity started, false otherwise
     */
    protected boolean maybeStartWelcomeTask() {
        return false;
    }

    private void startDefaultActivity() {
        // Copying the launch intent's extras onto the home intent passes launch parameters through
        // to HomeActivity. The out-of-date dialog's Later button also uses this path.
        Intent intent = LaunchUtils.createIntentToLaunchActivityToTop(getApplicationContext(),
                HomeActivity.class)
                .putExtras(getIntent());
        startActivity(intent);
    }
}
