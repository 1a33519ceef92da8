/*
 * Shows a web-content task (challenge, survey, or any other content type as an article) in the
 * trainer list and opens it in WebTaskActivity. The launch URL gets an access code for some
 * content and always ends with the first-question anchor. The score is not calculated here but
 * reloaded from TasksTable, which also refreshes the task's content data, and it drives both the
 * trainer message and the challenge percentage.
 */
package com.lorbebex.noom.trainer.goals.decorator;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.noom.trainer.NoomCoachFlowUtils;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.WebTask;
import com.lorbebex.noom.trainer.goals.WebTaskActivity;
import com.lorbebex.noom.trainer.goals.WebTaskContentType;
import com.lorbebex.resources.R;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WebTaskDecorator extends TaskWrappingTaskDecorator<WebTask>{

    public WebTaskDecorator(WebTask webGoal, Context c) {
        super(webGoal, c);
    }

    /**
     * Appends the access code as another query parameter joined with "&", then the "#question0"
     * fragment. For example, "…?id=7" becomes "…?id=7&accessCode=ABC#question0" for content whose
     * id starts with "Lawsonweek", and "…?id=7#question0" otherwise.
     */
    public String getTaskUri() {

        String taskUri = task.getTaskUri();

        if (task.getContentId().startsWith("Lawsonweek")) {
            AccessCodeSettings accessCodeSettings = new AccessCodeSettings(appContext);
            taskUri = taskUri + "&accessCode=" + accessCodeSettings.getAccessCode();
        }

        taskUri = taskUri + "#question0";
        return taskUri;

    }

    @Override
    public String getTrainerMessage() {
        float score = getScore();

        // The test is strictly greater than 0.60, so a score of exactly 0.6 still shows the title.
        if (score > .60f) { // Only show completed message for strong score
            return task.getTaskCompletedMessage();
        } else {
            return getTitle();
        }
    }

    /**
     * The stored copy wins: its score and content data are copied onto this task. If no row exists
     * for the UUID, the task is given score 1. The lookup result is cast to WebTaskDecorator, so
     * the row must decode to that type.
     */
    @Override
    public float computeScore() {
        TasksTable tasksTable = TasksTable.getInstance(appContext);
        WebTaskDecorator updatedTaskFromDb = (WebTaskDecorator)tasksTable.getTaskByUuid(task.getUuid());

        float updatedScore = 0f;
        if(updatedTaskFromDb!=null){
            updatedScore = updatedTaskFromDb.getScore();
        }
        task.setScore(updatedScore);
        if(updatedTaskFromDb == null){
            Log.e("TrainerLite", "Tasks are null!!!!!!");
            updatedScore = 1f;
            task.setScore(updatedScore);
        }else{
            task.replaceContentData(updatedTaskFromDb.getTask());
        }
        return updatedScore;
    }


    @Override
    public Intent getActionIntent() {
        Intent startWebTaskIntent = WebTaskActivity.getIntentToStartWebView(appContext,
                getTaskUri(), task.getUuid());
        NoomCoachFlowUtils.markIntentShouldReturnToTrainer(startWebTaskIntent);
        return startWebTaskIntent;
    }

    /**
     * Challenges and surveys have their own icons, and every other content type falls back to the
     * article icon; in each case isDone() picks the done variant.
     */
    @Override
    public int getIconResId() {
        int icon;
        switch(task.getContentType()){
            case CHALLENGE:
                icon = isDone() ? R.drawable.task_icon_challenge_done : R.drawable.task_icon_challenge;
                break;
            case SURVEY:
                icon = isDone() ? R.drawable.task_icon_survey_done : R.drawable.task_icon_survey;
                break;
            default:
                icon = isDone() ? R.drawable.task_icon_article_done : R.drawable.task_icon_article;
        }
        return icon;
    }

    @Override
    public String getTitle() {
        return task.getTitle();
    }

    @Override
    public String getSecondaryText(){
        if(task.getContentType() == WebTaskContentType.CHALLENGE){
            // For example, a score of 0.456 becomes Math.round(45.6) = 46 and shows as "46%";
            // other content types get the base class's null.
            return String.format(Locale.getDefault(), "%d%%", Math.round(task.getScore() * 100));
        }
        return super.getSecondaryText();
    }

    // ================================ Wrapped Methods ================================
    public void setTitle(String title) {
        task.setTitle(title);
    }

    public String getContentId(){
        return task.getContentId();
    }

    public String getContentDataValue(String key){
        return task.getContentDataValue(key);
    }

    public void removeContentData(){
        task.removeContentData();
    }

    public void addContentData(Map<String, Set<String>> contentDataMap){
        task.addContentData(contentDataMap);
    }

    public WebTaskContentType getContentType(){
        return task.getContentType();
    }
}
