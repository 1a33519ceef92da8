package com.lorbebex.noom.trainer.goals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.uiutils.ActivityDecoratorJavaScriptInterface;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.utils.OpenAppLogger;
import com.lorbebex.noom.pro.ProBuyScreenActivity;
import com.lorbebex.noom.trainer.WebContentPreloader;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.WebTaskDecorator;
import com.lorbebex.noom.ui.NoomWebViewActivity;
import com.lorbebex.resources.R;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class WebTaskActivity extends NoomWebViewActivity implements MenuItem.OnMenuItemClickListener, View.OnClickListener, ContentDataJavaScriptInterface.Caller {

    /**
     * Extra key for an Intent that performLaunchIntentAction starts; hasIntentToLaunch only checks
     * whether the key is present.
     */
    public static final String LAUNCH_INTENT_EXTRA = "intentToLaunch";
    /**
     * Extra key holding the task UUID as a string; getIntentToStartWebView writes it and setUpUi
     * parses it.
     */
    public static final String TASK_UUID = "com.lorbebex.extra.taskuuid";
    private static final String EVENT_TYPE = "article_video";
    /**
     * Set on the first onPageFinished that has a web task, so restoreValues is injected at most
     * once per activity instance even though onPageFinished runs for every page load.
     */
    private boolean hasDoneJSInjection = false;
    private TasksTable tasksTable;
    /**
     * Stays null when the intent has no UUID extra or the table lookup returns null; every method
     * that uses it checks for null first.
     */
    private TaskDecorator task;
    /**
     * Created in setUpUi and read by onReceivedError, getJavaScriptInterfaces and the options-menu
     * callbacks, so it is null until setUpUi has run.
     */
    private ActivityDecorator activityDecorator;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Hands the tap to the page by calling the viewer script's clickOnActionButton, so the
        // page's JavaScript decides what the button does; returning true marks the click as
        // consumed.
        layoutHelper.getWebViewHelper().getWebView().loadUrl("javascript: viewer.clickOnActionButton();");
        return true;
    }

    @Override
    protected void setUpUi() {
        // initial State of the UI will not have the checkmark filled in.
        activityDecorator = new ActivityDecorator(this);
        activityDecorator.setTitle("");
        // Default label "done" with no checkmark; it stays in place if no task is found, and is
        // replaced once the task loads.
        activityDecorator.updateOptionsMenu(getResources().getString(R.string.task_views_button_done), false);
        activityDecorator.showBackButtonWithoutTitle();
        activityDecorator.setupContentLayout(layoutHelper.getLayout());

        Intent intent = getIntent();
        tasksTable = new TasksTable(this, NoomDatabase.getInstance(this));

        String taskUuidString = intent.getStringExtra(WebTaskActivity.TASK_UUID);
        if (taskUuidString != null) {
            // UUID.fromString throws IllegalArgumentException on a malformed string, and nothing
            // here catches it.
            UUID taskUuid = UUID.fromString(taskUuidString);
            task = tasksTable.getTaskByUuid(taskUuid);
            if (task != null) { // Apparently it could be null?
                activityDecorator.updateOptionsMenu(getResources().getString(getMainFooterButtonTextResId(task)), shouldShowCheckmark(task));
            }
        }

        OpenAppLogger.logOnlyIfExtrasExist(this, intent);
    }

    /**
     * Chooses the button label from the content type: ARTICLE gives "read this", CHALLENGE gives
     * "record answer", SURVEY gives "next", and MESSAGE or any other type gives "done". The task
     * must be a WebTaskDecorator for the cast to succeed.
     */
    private int getMainFooterButtonTextResId(TaskDecorator task) {
        WebTaskDecorator webTask = (WebTaskDecorator) task;
        int buttonTextResId;
        switch (webTask.getContentType()) {
            case ARTICLE:
                buttonTextResId = R.string.task_views_button_read_this;
                break;
            case CHALLENGE:
                buttonTextResId = R.string.task_views_button_record_answer;
                break;
            case SURVEY:
                buttonTextResId = R.string.task_views_button_next;
                break;
            default:
                buttonTextResId = R.string.task_views_button_done;
                break;
        }

        return buttonTextResId;
    }

    private boolean shouldShowCheckmark(TaskDecorator task) {
        WebTaskDecorator webTask = (WebTaskDecorator) task;
        // The checkmark is shown for every type except SURVEY; for example, ARTICLE gives true and
        // SURVEY gives false.
        return webTask.getContentType() != WebTaskContentType.SURVEY;
    }

    @Override
    protected int getLayout() {
        return R.layout.webview_layout;
    }

    @Override
    public void performLaunchIntentAction() {
        // The prompt-shown flag is saved before the launch is attempted, so it is stored even when
        // the launch extra is missing.
        if (task != null) {
            task.setPromptWebTaskShown();
            tasksTable.updateTask(task);
        }

        Intent activityIntent = this.getIntent();
        if (activityIntent != null) {
            Intent intentToLaunch = activityIntent.getParcelableExtra(WebTaskActivity.LAUNCH_INTENT_EXTRA);
            if (intentToLaunch != null) {
                // Starts a copy of the stored intent, and sets this activity's class loader so
                // Parcelable extras of app classes can be read when the copy's extras are
                // unpacked.
                intentToLaunch = new Intent(intentToLaunch);
                intentToLaunch.setExtrasClassLoader(getClassLoader());
                this.startActivity(intentToLaunch);
            } else {
                // A missing intent is reported as a non-fatal logged exception; the activity still
                // finishes below.
                Crashlytics.logException(new IllegalStateException("Requested launch intent is null."));
            }
        } else {
            Crashlytics.logException(new IllegalStateException("Original intent for activity is null."));
        }
        // Runs on every path, so the activity always closes after a launch request.
        finishActivity();
    }


    /**
     * Saves the new score of the task and closes the activity.
     */
    @Override
    public void performArticleReadAction(float newScore) {
        if (task != null) {
            task.setScore(newScore);
            tasksTable.saveTaskScoreToDatabase(task);
        }
        finishActivity();
    }

    private void finishActivity(){
        finish();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        boolean handled = true;
        if (super.shouldOverrideUrlLoading(view, urlString)) { // generic requests are handled by the base class
            return true;
        }
        Uri uri = Uri.parse(urlString);
        if (urlString.startsWith("wslaction://LAUNCH_INTENT")) {
            performLaunchIntentAction();
        } else if (urlString.startsWith("wslaction://IHAVEREAD")) {
            Float newScore = null;
            String scoreValue;
            try {
                scoreValue = uri.getQueryParameter("score");
                newScore = scoreValue == null ? null : new Float(scoreValue);
            } catch (NumberFormatException | UnsupportedOperationException e) {
            }

            if (newScore == null) {
                finish();
            } else {
                performArticleReadAction(newScore);
            }

        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // With no web task there are no stored results to restore, so nothing is injected.
        WebTaskDecorator webTask = getWebTask();
        if (webTask != null) {
            if (!hasDoneJSInjection) {
                DebugUtils.debugLog(WebContentPreloader.class.getName(), "WebTaskActivity: loading " + url);
                // We restore the ui related to the result values: if a trainer completed the challenge with values that
                // stored, we restore them in the UI.
                String resultValues = webTask.getContentDataValue("resultValues");
                if (resultValues != null) {
                    // Escape the value so it stays inside the single-quoted JavaScript string literal.
                    String escapedResultValues = resultValues.replace("\\", "\\\\").replace("'", "\\'");
                    view.loadUrl("javascript: challenge_viewer.restoreValues('" + escapedResultValues + "');");
                }

                hasDoneJSInjection = true;
            }
        }

    }

    @Override
    public void onReceivedError() {
        // Puts the screen in an error state: the title reads "Error" and the action button has no
        // label and no checkmark.
        activityDecorator.setTitle("Error");
        activityDecorator.updateOptionsMenu("", false);
    }

    @Override
    protected Map<String, Object> getJavaScriptInterfaces() {
        // Adds two entries to the base class's map: the content-data bridge, which calls back into
        // this activity as its Caller, and a bridge that wraps activityDecorator.
        Map<String, Object> result = super.getJavaScriptInterfaces();
        FragmentContext fragmentContext = new FragmentContext(this);
        result.put("contentDataInterface", new ContentDataJavaScriptInterface(fragmentContext, this));
        result.put("activityDecoratorInterface", new ActivityDecoratorJavaScriptInterface(activityDecorator));
        return result;
    }

    /**
     * intentToLaunch is optional; when it is null, the launch extra is left out and
     * hasIntentToLaunch returns false in the started activity.
     */
    public static void startWebViewActivity(Context context, String relativeLink, UUID taskUuid, Intent intentToLaunch) {
        Intent intent = getIntentToStartWebView(context, relativeLink, taskUuid);
        if (intentToLaunch != null) {
            intent.putExtra(LAUNCH_INTENT_EXTRA, intentToLaunch);
        }
        context.startActivity(intent);
    }

    public static Intent getIntentToStartWebView(Context context, String relativeLink, UUID taskUuid) {
        Intent intent = new Intent(context, WebTaskActivity.class);
        // The same extra key is read back by getContentIdFromIntent.
        intent.putExtra("com.lorbebex.extra.weblink", relativeLink);
        if (taskUuid != null) {
            intent.putExtra(TASK_UUID, taskUuid.toString());
        }
        return intent;
    }

    @Override
    public WebTaskDecorator getWebTask() {
        WebTaskDecorator result = null;
        // instanceof is already false for null, so the cast only happens for a non-null web task.
        if (task != null && task instanceof WebTaskDecorator) {
            result = (WebTaskDecorator) task;

        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // Every click routed to this listener opens the buy screen, tagged with the
        // "locked_web_task_overlay" source.
        ProBuyScreenActivity.launchBuyScreen(this, "locked_web_task_overlay");
    }

    @Override
    public boolean hasIntentToLaunch() {
        return this.getIntent().hasExtra(LAUNCH_INTENT_EXTRA);
    }

    /**
     * Parses the query of the stored link and returns the first contentId value. For example,
     * "article?contentId=42&lang=en" gives "42"; a link without contentId gives null.
     */
    public static String getContentIdFromIntent(Intent startIntent){
        String webLink = startIntent.getStringExtra("com.lorbebex.extra.weblink");
        String contentId = null;
        List<NameValuePair> linkQueryParams = URLEncodedUtils.parse(URI.create(webLink), "UTF-8");
        for (NameValuePair nameValuePair : linkQueryParams) {
            if (nameValuePair.getName().equals("contentId")) {
                contentId = nameValuePair.getValue();
                break;
            }
        }
        return contentId;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu handler is given this activity as its click listener, so taps reach
        // onMenuItemClick.
        activityDecorator.createOptionsMenuHandler(menu, R.menu.webview_action_menu, R.id.webview_action_menu_id, this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Prepares the action item's title from the label and checkmark state set through
        // activityDecorator.
        activityDecorator.prepareOptionsMenuHandler(menu, R.id.webview_action_menu_id, R.id.webview_action_menu_icon_layout_title);
        return super.onPrepareOptionsMenu(menu);
    }


}
