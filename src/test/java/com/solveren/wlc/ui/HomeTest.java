package com.solveren.wlc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lorbebex.CardioTrainer.exercisetype.ExerciseTypeDatabase;
import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.activitymonitor.RemoteStepCountServiceConnection;
import com.lorbebex.activitymonitor.StepCountService;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.host.AppStart;
import com.lorbebex.noom.trainer.goals.DoScheduledWorkoutTask;
import com.lorbebex.noom.trainer.goals.decorator.DoScheduledWorkoutTaskDecorator;
import com.lorbebex.resources.R;
import com.solveren.android.accounts.Account;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryTest;
import com.solveren.android.exerciselogging.exercise.ExerciseManualInfo;
import com.solveren.android.exerciselogging.manualinput.ManualExercise;
import com.solveren.android.exerciselogging.scheduler.ScheduledWorkout;
import com.solveren.shared.security.AuthenticationCredentialsType;
import com.solveren.wlc.signup.LogInActivity;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.solveren.wlc.ui.tasklist.taskviews.TaskView;
import com.solveren.wlc.ui.tasklist.taskviews.TaskViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Home: a signed-in user who opens the app lands on the home screen with its drawer and task list; one whose sign-in lapsed logs in again. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void signedInUserLandsOnHomeWithDrawerAndTasks() {
        signIn();
        Activity screen = AppStart.land(AppStart.startIntent(null, null));

        assertEquals(HomeActivity.class, screen.getClass());
        ListView drawer = screen.findViewById(R.id.nav_drawer_list);
        assertTrue(drawer.getAdapter().getCount() > 0);
        List<String> texts = AppStart.visibleText(screen.getWindow().getDecorView());
        // Signed in but not yet set up: the day's task list asks for the profile first.
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.setup_profile_task_title)));
    }

    @Test
    public void historyTabShowsTheWorkoutOfToday() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        ExerciseHistoryTest.saveWalk(app, System.currentTimeMillis() - 3600 * 1000);
        // Home opens a tab it is sent to once the user's plan is made.
        makePlan();

        Activity screen = AppStart.land(HomeActivityLauncher.getIntentToLaunchHistory(app, false));
        View root = screen.getWindow().getDecorView();
        // The feed loads in the background; the summary of the last 7 days then lists the workout.
        AppStart.waitUntil(() -> AppStart.visibleText(root).contains(screen.getString(R.string.history_summary_seven_day_prefix)));
        assertTrue(AppStart.visibleText(root).toString(), AppStart.visibleText(root).contains("I Walked 30 Min"));
    }

    @Test
    @Config(qualifiers = "land")
    public void helpTabOpensInLandscapeWhereItsDrawerRowIsNotLaidOut() {
        signIn();
        makePlan();

        Activity screen = AppStart.land(HomeActivityLauncher.getIntentToLaunchHelp(RuntimeEnvironment.getApplication(), false));
        assertTrue(AppStart.visibleText(screen.getWindow().getDecorView()).contains(screen.getString(R.string.home_menu_help)));
    }

    @Test
    public void caloriesHeaderShowsBelowTheWeekStrip() {
        signIn();
        makePlan();

        Activity screen = AppStart.land(AppStart.startIntent(null, null));
        View strip = screen.findViewById(R.id.week_view_view_pager_container);
        int[] stripAt = new int[2];
        int[] headerAt = new int[2];
        strip.getLocationOnScreen(stripAt);
        screen.findViewById(R.id.budget_bar_list).getLocationOnScreen(headerAt);
        assertTrue("header at " + headerAt[1] + ", strip ends at " + (stripAt[1] + strip.getHeight()),
                headerAt[1] >= stripAt[1] + strip.getHeight());
    }

    @Test
    public void doMoreRowAtTheEndOfTheTasksOpensTheDoMoreMenu() {
        signIn();
        makePlan();
        Activity screen = AppStart.land(AppStart.startIntent(null, null));
        RecyclerView tasks = screen.findViewById(R.id.task_container);
        tasks.scrollToPosition(tasks.getAdapter().getItemCount() - 1);
        AppStart.tap(tasks.findViewWithTag("TAG_DO_MORE"));

        Activity menu = AppStart.land(shadowOf(screen).getNextStartedActivity());
        assertEquals(SimpleModalCardActivity.class, menu.getClass());
        assertTrue(AppStart.visibleText(menu.getWindow().getDecorView()).contains(menu.getString(R.string.do_more_log_weight)));
    }

    @Test
    public void workoutRowFillsItsBarWithTheCaloriesBurntToday() {
        makePlan();
        Application app = RuntimeEnvironment.getApplication();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -1);
        // A 2 km walk of 100 Cal logged today, and a task to walk 3 km in 45 minutes.
        ManualExercise walk = new ManualExercise(ExerciseTypeDatabase.DEFAULT_EXERCISE_TYPE, "");
        ExerciseManualInfo info = new ExerciseManualInfo(false);
        info.setStartTime(start.getTimeInMillis());
        info.setTimeSpentExercising(30 * 60 * 1000);
        info.setDistance(2000);
        info.setCalories(100);
        walk.setManualInfo(info);
        walk.saveToHistory(app);
        DoScheduledWorkoutTaskDecorator task = new DoScheduledWorkoutTaskDecorator(new DoScheduledWorkoutTask(
                new ScheduledWorkout(ExerciseTypeDatabase.DEFAULT_EXERCISE_TYPE, start, 0, 3000, 45 * 60 * 1000)), app);
        // Made and bound as the day's task list makes each row.
        TaskView row = TaskViewFactory.createViewForTask(app, task);
        row.updateView(false);

        ProgressBar bar = row.findViewById(R.id.task_view_calorie_burn_progress_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(100, bar.getProgress());
        assertEquals(Math.round(task.getPlannedCalorieBurn()), bar.getMax());
    }

    /** The user's weight-loss plan: 3 kg in 3 weeks from 90 kg. */
    private static void makePlan() {
        WeightlossSettings plan = new WeightlossSettings(RuntimeEnvironment.getApplication());
        plan.setWeightLossGoalInKgAndDurationInWeeks(3f, 3f);
        plan.startWeightLossProgram(90f);
    }

    /** A signed-in user's settings and device, as a log-in leaves them. */
    private static void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        // Stored as a log-in stores them: the account with its refresh token, and the access code.
        new AccessCodeSettings(app).setAccessCode("ACCESSCODE1");
        new AccountSettings(app).setAccount(new Account(AuthenticationCredentialsType.EMAIL_AND_PASSWORD,
                "user@example.com", "user@example.com", "ACCESSCODE1", "refresh-token"));

        // Robolectric's StatFs reports no free space until told; the task content database unpacks there.
        ShadowStatFs.registerStats(app.getFilesDir(), 10000, 10000, 10000);
        // Robolectric runs no bound service by itself: hand the home screen's step counter the real service's binder.
        Intent stepCounter = new RemoteStepCountServiceConnection(app, null).getStepCountServiceIntent(app);
        StepCountService service = Robolectric.buildService(StepCountService.class, stepCounter).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(stepCounter.getComponent(), service.onBind(stepCounter));
    }

    @Test
    public void accountWithoutRefreshTokenIsSentToLogInInstead() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        new AccountSettings(app).setAccount(new Account(AuthenticationCredentialsType.EMAIL_AND_PASSWORD,
                "user@example.com", "user@example.com", "ACCESSCODE1", null));

        Activity screen = AppStart.land(AppStart.startIntent(null, null));

        assertEquals(LogInActivity.class, screen.getClass());
    }

    @Test
    public void weekStripNudgedAndLetGoKeepsTheDaysTasks() {
        signIn();
        makePlan();
        // Training started the week before last, so the strip holds three weeks.
        Application app = RuntimeEnvironment.getApplication();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -15);
        SettingsTable.getInstance(app).saveSettingsValue(Setting.SettingName.FIRST_DAY_OF_TRAINING, start);
        // Home as the coach link opens it; the promo it starts on top is left aside.
        Activity screen = Robolectric.buildActivity(HomeActivity.class, HomeActivityLauncher.getIntentToLaunchCoach(app, false)).setup().get();
        View root = screen.getWindow().getDecorView();
        AppStart.settle(root, 480, 800);
        Set<String> before = new HashSet<>(AppStart.visibleText(root));

        ViewPager strip = screen.findViewById(R.id.week_view_view_pager);
        strip.beginFakeDrag();
        strip.fakeDragBy(20);
        strip.endFakeDrag();
        AppStart.settle(root, 480, 800);
        assertEquals(before, new HashSet<>(AppStart.visibleText(root)));
        // The app's database outlives the case; the other cases start training today.
        SettingsTable.getInstance(app).saveSettingsValue(Setting.SettingName.FIRST_DAY_OF_TRAINING, Calendar.getInstance());
    }
}
