/*
 * Sets survey-based attributes on a NoomUser. It looks up seven web tasks, each the latest for a
 * fixed content id before the user's task generation date. Six of them, when found, set a
 * days-since attribute and have their stored content-data JSON parsed by
 * ContentResultsDataLoaderUtils. The seventh only decides the 30-day challenge flag. A lookup that
 * finds nothing leaves that survey's attributes unset.
 */
package com.lorbebex.noom.trainer.goals.client;

import android.content.Context;

import com.solveren.common.utils.DateUtils;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.decorator.WebTaskDecorator;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;
import com.lorbebex.noom.trainer.goals.generation.data.ContentResultsDataLoaderUtils;
import com.lorbebex.noom.trainer.goals.generation.data.DataLoader;

import java.util.Calendar;

public class ContentResultsDataLoader implements DataLoader {

    private final Context appContext;

    public ContentResultsDataLoader(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void populateAttributes(NoomUser noomUser) {
        TasksTable tasksTable = TasksTable.getInstance(appContext);
        // The null checks below treat a null result as no such task before the generation date.
        WebTaskDecorator dietSurveyTask = tasksTable.getLatestWebTaskBeforeDateByContentId("dietHabitSurvey", noomUser.getTaskGenerationDate());
        WebTaskDecorator personalSurveyTask = tasksTable.getLatestWebTaskBeforeDateByContentId("personal", noomUser.getTaskGenerationDate());
        WebTaskDecorator groceryScheduleTask = tasksTable.getLatestWebTaskBeforeDateByContentId("scheduleGrocery", noomUser.getTaskGenerationDate());
        WebTaskDecorator healtQuestionnaireTask = tasksTable.getLatestWebTaskBeforeDateByContentId("healthQuestionnaire", noomUser.getTaskGenerationDate());
        WebTaskDecorator lifestyleSurveyTask = tasksTable.getLatestWebTaskBeforeDateByContentId("lifestyleSurvey", noomUser.getTaskGenerationDate());
        WebTaskDecorator eatingSurveyTask = tasksTable.getLatestWebTaskBeforeDateByContentId("eatingHabitSurvey", noomUser.getTaskGenerationDate());
        WebTaskDecorator thirtyDayChallengeTask = tasksTable.getLatestWebTaskBeforeDateByContentId("30DayChallengeSignup", noomUser.getTaskGenerationDate());

        setDaysSinceAttributeIfNotNull(noomUser, NoomUserAttribute.DAYS_SINCE_DIET_SURVEY, dietSurveyTask);
        setDaysSinceAttributeIfNotNull(noomUser, NoomUserAttribute.DAYS_SINCE_PERSONAL_SURVEY, personalSurveyTask);
        setDaysSinceAttributeIfNotNull(noomUser, NoomUserAttribute.DAYS_SINCE_SCHEDULED_GROCERY_GOAL, groceryScheduleTask);
        setDaysSinceAttributeIfNotNull(noomUser, NoomUserAttribute.DAYS_SINCE_HEALTH_QUESTIONNAIRE, healtQuestionnaireTask);
        setDaysSinceAttributeIfNotNull(noomUser, NoomUserAttribute.DAYS_SINCE_LIFESTYLE_SURVEY, lifestyleSurveyTask);
        setDaysSinceAttributeIfNotNull(noomUser, NoomUserAttribute.DAYS_SINCE_EATING_SURVEY, eatingSurveyTask);

        // True only when a signup task exists and scores above 0.6; exactly 0.6 or no task gives
        // false. Unlike the days-since values, this flag is set on every call.
        boolean isIn30DayChallenge = thirtyDayChallengeTask != null && thirtyDayChallengeTask.getScore() > 0.6;
        noomUser.setAttribute(NoomUserAttribute.IS_IN_30_DAY_CHALLENGE, isIn30DayChallenge);

        // Runs after the days-since attributes are set, and each parser runs only when its task
        // was found.
        loadSurveyContentData(noomUser, dietSurveyTask, personalSurveyTask, groceryScheduleTask, healtQuestionnaireTask, lifestyleSurveyTask, eatingSurveyTask);
    }

    private void loadSurveyContentData(NoomUser noomUser, WebTaskDecorator dietSurveyTask, WebTaskDecorator personalSurveyTask, WebTaskDecorator groceryScheduleTask, WebTaskDecorator healtQuestionnaireTask, WebTaskDecorator lifestyleSurveyTask, WebTaskDecorator eatingSurveyTask) {
        if (dietSurveyTask != null) {
            ContentResultsDataLoaderUtils.loadUserDietSurveyInformation(noomUser, dietSurveyTask.getContentDataJson());
        }
        if (personalSurveyTask != null) {
            ContentResultsDataLoaderUtils.loadUserPersonalSurveyInformation(noomUser, personalSurveyTask.getContentDataJson());
        }
        if (groceryScheduleTask != null) {
            ContentResultsDataLoaderUtils.loadUserGroceryDayInformation(noomUser, groceryScheduleTask.getContentDataJson());
        }
        if (healtQuestionnaireTask != null) {
            ContentResultsDataLoaderUtils.loadUserHealthQuestionnaireInformation(noomUser, healtQuestionnaireTask.getContentDataJson());
        }
        if (lifestyleSurveyTask != null) {
            ContentResultsDataLoaderUtils.loadUserLifestyleSurveyInformation(noomUser, lifestyleSurveyTask.getContentDataJson());
        }
        if (eatingSurveyTask != null) {
            ContentResultsDataLoaderUtils.loadUserEatingSurveyInformation(noomUser, eatingSurveyTask.getContentDataJson());
        }
    }

    /**
     * Passes the task time first and the generation date second to the day difference. A null task
     * leaves the attribute absent rather than set to a default, so readers must handle its
     * absence.
     */
    private static void setDaysSinceAttributeIfNotNull(NoomUser noomUser, NoomUserAttribute attribute, WebTaskDecorator task) {
        Calendar now = noomUser.getTaskGenerationDate();

        if (task != null) {
            noomUser.setAttribute(attribute, DateUtils.getDayDifference(task.getTime(), now));
        }
    }
}
