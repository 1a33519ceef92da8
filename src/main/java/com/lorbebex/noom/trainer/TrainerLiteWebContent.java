/*
 * Maps each fixed piece of trainer web content to its server key, its content type and two string
 * resources: one for the task title and one shown once the task is done. toWebGoal turns a
 * constant into a WebTaskDecorator. It builds the content name from the key, adding an uppercase
 * language suffix for non-English speakers, and derives the content URL from that name. It then
 * resolves both titles through the given Context and wraps the resulting WebTask.
 */
package com.lorbebex.noom.trainer;

import android.content.Context;
import android.content.res.Resources;

import com.solveren.common.utils.StringUtils;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.common.android.utils.NoomLocalizationUtils;
import com.lorbebex.noom.trainer.goals.WebTask;
import com.lorbebex.noom.trainer.goals.WebTaskContentType;
import com.lorbebex.noom.trainer.goals.content.TaskContent;
import com.lorbebex.noom.trainer.goals.decorator.WebTaskDecorator;
import com.lorbebex.resources.R;

public enum TrainerLiteWebContent {
    USER_REFERRAL_SURVEY("userReferralSurvey", WebTaskContentType.SURVEY, R.string.coach_lite_referral_survey_title, R.string.coach_lite_thanks_will_help_coach),

    NOOM_MODEL_ONE("noomModel1", WebTaskContentType.MESSAGE, R.string.coach_lite_noom_model_title, R.string.coach_lite_noom_model_done_title),

    DONT_GO_HUNGRY("dontGoHungry", WebTaskContentType.ARTICLE, R.string.four_day_ramp_dont_go_hungry_title, R.string.coach_lite_great_you_read_the_article),
    EAT_SMARTER("eatSmarter", WebTaskContentType.CHALLENGE, R.string.four_day_ramp_eat_smarter_title, R.string.coach_lite_great_job),
    HEALTH_QUESTIONNAIRE("healthQuestionnaire", WebTaskContentType.SURVEY, R.string.four_day_ramp_health_questionnaire_title, R.string.coach_lite_thanks_will_help_coach),

    EATING_HABIT_SURVEY("eatingHabitSurvey", WebTaskContentType.SURVEY, R.string.four_day_ramp_eating_habits_title, R.string.coach_lite_thanks_will_help_coach),
    READ_NUTRITION_LABELS("readNutritionLabels", WebTaskContentType.CHALLENGE, R.string.four_day_ramp_read_labels_title, R.string.coach_lite_great_job),
    CALORIES_VS_MICRONUTRIENTS("caloriesVsMacronutrients", WebTaskContentType.ARTICLE, R.string.four_day_ramp_calories_vs_micronutrients_title, R.string.coach_lite_great_you_read_the_article),

    WILLPOWER("willpowerTechniques", WebTaskContentType.ARTICLE, R.string.four_day_ramp_willpower_title, R.string.coach_lite_great_you_read_the_article),
    ROLE_OF_EXERCISE("roleOfExercise", WebTaskContentType.ARTICLE, R.string.four_day_ramp_role_of_exercise_title, R.string.coach_lite_great_you_read_the_article),
    ADD_EXERCISE("addExercise", WebTaskContentType.CHALLENGE, R.string.four_day_ramp_add_exercise_title, R.string.coach_lite_great_job),

    ACTIVITY_SURVEY("activitySurvey", WebTaskContentType.SURVEY, R.string.four_day_ramp_activity_survey_title, R.string.coach_lite_thanks_will_help_coach),

    PREP_BREAKFAST_CHALLENGE("prepBreakfast", WebTaskContentType.CHALLENGE, R.string.coach_lite_prep_breakfast_challenge_title, StringConstants.GREAT_JOB_RES_ID),
    PENCIL_IN_WEIGHT_LOSS_CHALLENGE("pencilInWeightLoss", WebTaskContentType.CHALLENGE, R.string.coach_lite_pencil_in_weight_loss_challenge_title, StringConstants.GREAT_JOB_RES_ID),
    TRACK_PORTIONS_WITH_PHOTOS_CHALLENGE("trackPortionsWithPhotos", WebTaskContentType.CHALLENGE, R.string.coach_lite_track_portions_with_photos_challenge_title, StringConstants.GREAT_JOB_RES_ID),

    SAVVY_SHOPPING_ARTICLE("savvyShopping", WebTaskContentType.ARTICLE, R.string.coach_lite_savvy_shopping_article_title, R.string.coach_lite_great_you_read_the_article),
    SMART_GOALS_ARTICLE("smartGoals", WebTaskContentType.ARTICLE, R.string.coach_lite_smart_goals_article_title, R.string.coach_lite_smart_goals_article_done_title);

    /**
     * Nested holder so the constants above can name the shared done-title resource; a static field
     * of the enum itself, declared after its constants, could not be read in their arguments
     * without a forward-reference error.
     */
    private static class StringConstants {
        public static final int GREAT_JOB_RES_ID = R.string.coach_lite_great_job;
    }

	/**
	 * Content name used unchanged for English speakers; for other locales toWebGoal appends a
	 * language suffix to it.
	 */
	public final String key;
    public final WebTaskContentType contentType;
    public final int titleResId;
    /**
     * Resource shown once the task is done; all four surveys share one thank-you string, and five
     * of the six articles share one read-article string.
     */
    public final int titleDoneResId;

    TrainerLiteWebContent(String webGoalKey, WebTaskContentType webTaskType, int titleResId, int titleDoneResId) {
        this.key = webGoalKey;
        this.contentType = webTaskType;
        this.titleResId = titleResId;
        this.titleDoneResId = titleDoneResId;
    }

    /**
     * Builds a new task on each call. The suffix is the current language uppercased under
     * StringUtils.SERVER_LOCALE, so if the current language were "fr", DONT_GO_HUNGRY would yield
     * "dontGoHungry.FR" for a non-English speaker and plain "dontGoHungry" for an English one.
     * That one name is both the WebTask's identifier and the input to TaskContent.getContentUrl,
     * so the two always agree.
     */
    public WebTaskDecorator toWebGoal(Context applicationContext) {
        Resources res = applicationContext.getResources();
        String articleName = this.key;
        if (!NoomLocalizationUtils.isEnglishSpeaker())
        {
            // Uppercasing under a fixed locale keeps the suffix independent of the device locale,
            // whose case rules can differ.
            articleName += "." + LocaleUtils.getCurrentLanguage().toUpperCase(StringUtils.SERVER_LOCALE);
        }

        WebTask task = new WebTask(articleName,
                TaskContent.getContentUrl(articleName),
                this.contentType,
                res.getString(titleResId),
                res.getString(titleDoneResId));

        return new WebTaskDecorator(task, applicationContext);
    }
}
