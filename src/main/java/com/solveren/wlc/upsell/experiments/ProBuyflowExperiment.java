/*
 * Defines the default buy-flow survey content as resource ids: an intro/summary data source, three
 * yes/no questions and three multiple-choice questions. All three data sources are built once when
 * the object is created and handed out unchanged by the getters, so every caller of one instance
 * shares the same objects. Instances come from BuyflowExperimentFactory, since the constructor is
 * package-private.
 */
package com.solveren.wlc.upsell.experiments;

import com.solveren.wlc.upsell.BuyScreenMultipleChoiceQuestion;
import com.solveren.wlc.upsell.BuyScreenYesNoQuestion;
import com.solveren.wlc.upsell.BuyflowExperiment;
import com.solveren.wlc.upsell.ProBuyScreenIntroFragment;
import com.solveren.wlc.upsell.ProBuyScreenSurveyMultipleChoiceFragment;
import com.solveren.wlc.upsell.ProBuyScreenSurveyYesNoFragment;
import com.lorbebex.noomserver.metadata.model.BuyScreenMetaData;
import com.lorbebex.resources.R;

import java.util.Arrays;

public class ProBuyflowExperiment implements BuyflowExperiment {

    /**
     * Package-private, so only code in this package, such as BuyflowExperimentFactory, can create
     * one.
     */
    ProBuyflowExperiment(){
    }

    /**
     * One boolean chooses between two resource sets: true gives the intro headline, image and
     * button, false gives the summary ones, so a single object drives both screens of
     * ProBuyScreenIntroFragment.
     */
    private final ProBuyScreenIntroFragment.DataSource introDataSource = new ProBuyScreenIntroFragment.DataSource() {
        @Override
        public int getHeadlineResId(boolean isBeginning) {
            // All three lookups follow the same true/false split, so passing one value to each
            // yields a matched intro or summary set.
            return isBeginning ? R.string.buy_screen_survey_intro_headline : R.string.buy_screen_survey_summary_headline;
        }

        @Override
        public int getImageResId(boolean isBeginning) {
            return isBeginning ? R.drawable.buy_screen_survey_intro : R.drawable.buy_screen_survey_summary;
        }

        @Override
        public int getButtonTextResId(boolean isBeginning) {
            return isBeginning ? R.string.buy_screen_survey_intro_button : R.string.buy_screen_survey_summary_button;
        }
    };
    /**
     * Returns the field itself, not a new data source, so repeated calls see one object.
     */
    @Override
    public ProBuyScreenIntroFragment.DataSource getIntroDataSource() {
        return introDataSource;
    }

    /**
     * Three yes/no questions, each with a QuestionName unlike any other in this class, pairing a
     * question string with a headline, text and illustration per answer. The second question
     * reuses the first question's yes illustration, and the third shows one illustration for both
     * answers.
     */
    private final ProBuyScreenSurveyYesNoFragment.DataSource yesNoDataSource = new ProBuyScreenSurveyYesNoFragment.DataSource(Arrays.asList(
            new BuyScreenYesNoQuestion.Builder()
                    .withQuestion(R.string.buy_screen_survey_question_1)
                    .withQuestionName(BuyScreenMetaData.QuestionName.WEEKDAY_IS_SEDENTARY)
                    .withAnswerYesHeadline(R.string.buy_screen_survey_answer_headline_yes_1)
                    .withAnswerNoHeadline(R.string.buy_screen_survey_answer_headline_no_1)
                    .withAnswerYesText(R.string.buy_screen_survey_answer_text_yes_1)
                    .withAnswerNoText(R.string.buy_screen_survey_answer_text_no_1)
                    .withAnswerYesIllustration(R.drawable.buy_screen_survey_illustration_yes_1)
                    .withAnswerNoIllustration(R.drawable.buy_screen_survey_illustration_no_1)
                    .build(),
            new BuyScreenYesNoQuestion.Builder()
                    .withQuestion(R.string.buy_screen_survey_question_2)
                    .withQuestionName(BuyScreenMetaData.QuestionName.WEEKEND_IS_SEDENTARY)
                    .withAnswerYesHeadline(R.string.buy_screen_survey_answer_headline_yes_2)
                    .withAnswerNoHeadline(R.string.buy_screen_survey_answer_headline_no_2)
                    .withAnswerYesText(R.string.buy_screen_survey_answer_text_yes_2)
                    .withAnswerNoText(R.string.buy_screen_survey_answer_text_no_2)
                    .withAnswerYesIllustration(R.drawable.buy_screen_survey_illustration_yes_1)
                    .withAnswerNoIllustration(R.drawable.buy_screen_survey_illustration_no_2)
                    .build(),
            new BuyScreenYesNoQuestion.Builder()
                    .withQuestion(R.string.buy_screen_survey_question_3)
                    .withQuestionName(BuyScreenMetaData.QuestionName.KNOW_WHAT_TO_EAT)
                    .withAnswerYesHeadline(R.string.buy_screen_survey_answer_headline_yes_3)
                    .withAnswerNoHeadline(R.string.buy_screen_survey_answer_headline_no_3)
                    .withAnswerYesText(R.string.buy_screen_survey_answer_text_yes_3)
                    .withAnswerNoText(R.string.buy_screen_survey_answer_text_no_3)
                    .withAnswerYesIllustration(R.drawable.buy_screen_survey_illustration_3)
                    .withAnswerNoIllustration(R.drawable.buy_screen_survey_illustration_3)
                    .build()
    ));
    /**
     * Same shared-instance behavior as the intro getter: the one list built at construction.
     */
    @Override
    public ProBuyScreenSurveyYesNoFragment.DataSource getYesNoDataSource() {
        return yesNoDataSource;
    }

    /**
     * Three multiple-choice questions keyed MOTIVATION, FAVORITE_ACTIVITIES and PROBLEM_AREAS;
     * their answers and tags are array resources (R.array) rather than strings, and each question
     * has one answer headline, text and illustration rather than one per choice.
     */
    private final ProBuyScreenSurveyMultipleChoiceFragment.DataSource multipleChoiceDataSource = new ProBuyScreenSurveyMultipleChoiceFragment.DataSource(Arrays.asList(
            new BuyScreenMultipleChoiceQuestion.Builder()
                    .withQuestion(R.string.buy_screen_survey_multiple_choice_question_1)
                    .withQuestionName(BuyScreenMetaData.QuestionName.MOTIVATION)
                    .withAnswer(R.array.buy_screen_survey_multiple_choice_answers_1)
                    .withTag(R.array.buy_screen_survey_multiple_choice_answer_tags_1)
                    .withIllustration(R.drawable.buy_screen_survey_multiple_choice_illustration_1)
                    .withAnswerHeadline(R.string.buy_screen_survey_multiple_choice_answer_headline_1)
                    .withAnswerText(R.string.buy_screen_survey_multiple_choice_answer_text_1)
                    .build(),
            new BuyScreenMultipleChoiceQuestion.Builder()
                    .withQuestion(R.string.buy_screen_survey_multiple_choice_question_2)
                    .withQuestionName(BuyScreenMetaData.QuestionName.FAVORITE_ACTIVITIES)
                    .withAnswer(R.array.buy_screen_survey_multiple_choice_answers_2)
                    .withTag(R.array.buy_screen_survey_multiple_choice_answer_tags_2)
                    .withIllustration(R.drawable.buy_screen_survey_multiple_choice_illustration_2)
                    .withAnswerHeadline(R.string.buy_screen_survey_multiple_choice_answer_headline_2)
                    .withAnswerText(R.string.buy_screen_survey_multiple_choice_answer_text_2)
                    .build(),
            new BuyScreenMultipleChoiceQuestion.Builder()
                    .withQuestion(R.string.buy_screen_survey_multiple_choice_question_3)
                    .withQuestionName(BuyScreenMetaData.QuestionName.PROBLEM_AREAS)
                    .withAnswer(R.array.buy_screen_survey_multiple_choice_answers_3)
                    .withTag(R.array.buy_screen_survey_multiple_choice_answer_tags_3)
                    .withIllustration(R.drawable.buy_screen_survey_multiple_choice_illustration_3)
                    .withAnswerHeadline(R.string.buy_screen_survey_multiple_choice_answer_headline_3)
                    .withAnswerText(R.string.buy_screen_survey_multiple_choice_answer_text_3)
                    .build()
    ));
    /**
     * Returns the same multiple-choice data source on every call.
     */
    @Override
    public ProBuyScreenSurveyMultipleChoiceFragment.DataSource getMultipleChoiceDataSource() {
        return multipleChoiceDataSource;
    }
}
