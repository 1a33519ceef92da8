/*
 * Defines the survey content for the structured-program buy flow as resource ids: the same
 * intro/summary data source and three multiple-choice questions as ProBuyflowExperiment, plus five
 * yes/no questions, the first three matching that class and the last two keyed DPP_QUALIFICATION_1
 * and DPP_QUALIFICATION_2. Each data source is built once per instance when the object is created
 * and returned as is by its getter. BuyflowExperimentFactory returns an instance of this class
 * when hasAccessToStructuredProgramsBuyflow() is true.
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

/**
 * Implements BuyflowExperiment by exposing its three final data sources through getters; it holds
 * no other state.
 */
public class StructuredProgramBuyflowExperiment implements BuyflowExperiment {

    /**
     * Package-private, so only code in this package, such as BuyflowExperimentFactory, can create
     * one.
     */
    StructuredProgramBuyflowExperiment(){
    }

    /**
     * Same content as the intro data source in ProBuyflowExperiment, but a separate object;
     * editing one class leaves the other unchanged, so the two flows can drift apart.
     */
    private final ProBuyScreenIntroFragment.DataSource introDataSource = new ProBuyScreenIntroFragment.DataSource() {
        @Override
        public int getHeadlineResId(boolean isBeginning) {
            // true selects the intro resources and false the summary ones; the image and button
            // lookups below follow the same split, so one flag value gives a matched set.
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
     * Returns the single data source built at construction, not a fresh one.
     */
    @Override
    public ProBuyScreenIntroFragment.DataSource getIntroDataSource() {
        return introDataSource;
    }

    /**
     * Five yes/no questions, each keyed by its own QuestionName and carrying a question string
     * plus a headline, text and illustration for each answer. The first three entries repeat those
     * in ProBuyflowExperiment exactly, including the second question reusing the first question's
     * yes illustration; only the DPP_QUALIFICATION entries are specific to this flow. The fourth
     * question shows the first multiple-choice illustration for both answers, while the fifth has
     * its own yes and no illustrations.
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
                    .build(),
            new BuyScreenYesNoQuestion.Builder()
                    .withQuestion(R.string.buy_screen_survey_question_4)
                    .withQuestionName(BuyScreenMetaData.QuestionName.DPP_QUALIFICATION_1)
                    .withAnswerYesHeadline(R.string.buy_screen_survey_answer_headline_yes_4)
                    .withAnswerNoHeadline(R.string.buy_screen_survey_answer_headline_no_4)
                    .withAnswerYesText(R.string.buy_screen_survey_answer_text_yes_4)
                    .withAnswerNoText(R.string.buy_screen_survey_answer_text_no_4)
                    .withAnswerYesIllustration(R.drawable.buy_screen_survey_multiple_choice_illustration_1)
                    .withAnswerNoIllustration(R.drawable.buy_screen_survey_multiple_choice_illustration_1)
                    .build(),
            new BuyScreenYesNoQuestion.Builder()
                    .withQuestion(R.string.buy_screen_survey_question_5)
                    .withQuestionName(BuyScreenMetaData.QuestionName.DPP_QUALIFICATION_2)
                    .withAnswerYesHeadline(R.string.buy_screen_survey_answer_headline_yes_5)
                    .withAnswerNoHeadline(R.string.buy_screen_survey_answer_headline_no_5)
                    .withAnswerYesText(R.string.buy_screen_survey_answer_text_yes_5)
                    .withAnswerNoText(R.string.buy_screen_survey_answer_text_no_5)
                    .withAnswerYesIllustration(R.drawable.buy_screen_survey_illustration_5_yes)
                    .withAnswerNoIllustration(R.drawable.buy_screen_survey_illustration_5_no)
                    .build()
    ));
    /**
     * Hands out the same five-question data source on every call, so all users of one instance
     * share it.
     */
    @Override
    public ProBuyScreenSurveyYesNoFragment.DataSource getYesNoDataSource() {
        return yesNoDataSource;
    }

    /**
     * Identical to the multiple-choice list in ProBuyflowExperiment: three questions keyed
     * MOTIVATION, FAVORITE_ACTIVITIES and PROBLEM_AREAS, whose answers and tags come from array
     * resources, with one answer headline, text and illustration per question rather than per
     * choice.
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
     * Returns the multiple-choice data source built with the instance.
     */
    @Override
    public ProBuyScreenSurveyMultipleChoiceFragment.DataSource getMultipleChoiceDataSource() {
        return multipleChoiceDataSource;
    }

}
