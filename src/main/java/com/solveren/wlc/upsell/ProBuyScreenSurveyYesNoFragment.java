/*
 * A survey page that asks one yes/no question, saves the choice as the string "true" or "false" as
 * soon as a button is tapped, and then reveals an explanation whose headline, text and
 * illustration depend on that choice. newInstance packs the DataSource and a 1-based question
 * index into the arguments, and onViewCreated reads them back before any lookup. The tapped
 * button's scale animation ends in the answer slide, which ends in the illustration fade, all
 * gated by isShowingAnswer. Back first undoes the reveal and restores both button labels, and only
 * then lets the page go back.
 */
package com.solveren.wlc.upsell;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.wlc.ui.base.MultiPageActivity;
import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.noomserver.metadata.model.BuyScreenMetaData;
import com.lorbebex.resources.R;

import java.io.Serializable;
import java.util.List;

public class ProBuyScreenSurveyYesNoFragment
        extends MultiPageActivity.MultiPageHostedFragment
        implements View.OnClickListener, Animation.AnimationListener, MultiPageActivity.Page {
    private static final String NEW_SURVEY_FRAGMENT_DATA_SOURCE = "NEW_SURVEY_FRAGMENT_DATA_SOURCE";
    private static final String NEW_SURVEY_FRAGMENT_QUESTION_INDEX = "NEW_SURVEY_FRAGMENT_QUESTION_INDEX";
    private View questionLayout;
    private View answerLayout;
    private TextView answerHeadline;
    private TextView answerText;
    private TextView answerTextView;
    private TextView positiveButton;
    private TextView negativeButton;
    private Animation scaleAnimation;
    private Animation slideAnimation;
    private Animation alphaAnimation;
    private ImageView illustration;
    private boolean isShowingAnswer;
    private DataSource dataSource;
    private int questionIndex;

    public static ProBuyScreenSurveyYesNoFragment newInstance(DataSource dataSource, int questionIndex) {
        // Rejects an index above the list size; for example, 3 questions with index 4 throw before
        // any fragment is built.
        if (dataSource.questions.size() < questionIndex) {
            throw new IllegalArgumentException("Incorrect number of yes/no questions!");
        }
        ProBuyScreenSurveyYesNoFragment newSurveyFragment = new ProBuyScreenSurveyYesNoFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(NEW_SURVEY_FRAGMENT_DATA_SOURCE, dataSource);
        arguments.putInt(NEW_SURVEY_FRAGMENT_QUESTION_INDEX, questionIndex);
        newSurveyFragment.setArguments(arguments);

        return newSurveyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.buy_screen_survey_yes_no_question_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        isShowingAnswer = false;

        // Must run before the lookups below, since every getQuestion call reads dataSource and
        // questionIndex.
        this.dataSource = (DataSource) getArguments().getSerializable(NEW_SURVEY_FRAGMENT_DATA_SOURCE);
        this.questionIndex = getArguments().getInt(NEW_SURVEY_FRAGMENT_QUESTION_INDEX);
        questionLayout = view.findViewById(R.id.new_survey_question_layout);
        questionLayout.bringToFront();

        TextView question = (TextView) questionLayout.findViewById(R.id.new_survey_question);
        question.setText(getQuestionResId(questionIndex));

        positiveButton = (TextView) view.findViewById(R.id.new_survey_button_positive);
        positiveButton.setOnClickListener(this);

        negativeButton = (TextView) view.findViewById(R.id.new_survey_button_negative);
        negativeButton.setOnClickListener(this);

        illustration = (ImageView) view.findViewById(R.id.new_survey_answer_illustration);
        answerLayout = view.findViewById(R.id.new_survey_answer_layout);
        // Unlike the multiple-choice page, this line stays visible and is filled with the chosen
        // side's label.
        answerTextView = (TextView) answerLayout.findViewById(R.id.new_survey_answer_answer);
        answerHeadline = (TextView) answerLayout.findViewById(R.id.new_survey_answer_headline);
        answerText = (TextView) answerLayout.findViewById(R.id.new_survey_answer_text);
        answerLayout.findViewById(R.id.new_survey_next_question_button).setOnClickListener(this);

        scaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_button);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(this);
        slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        slideAnimation.setAnimationListener(this);
        alphaAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.show_illustration);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Each answer button records first and then animates, so the stored answer stays even if
        // the user backs out of the reveal.
        if (viewId == R.id.new_survey_next_question_button) {
            showNextPage();
        } else if (viewId == R.id.new_survey_button_negative) {
            recordQuestionAnswer(false);
            startScaleAnimationAndPrepareAnswerLayout(negativeButton, false);
        } else if (viewId == R.id.new_survey_button_positive) {
            recordQuestionAnswer(true);
            startScaleAnimationAndPrepareAnswerLayout(positiveButton, true);
        }
    }

    /**
     * Reads the metadata, replaces this question's entry with a single value, "true" or "false",
     * and writes the whole object back.
     */
    private void recordQuestionAnswer(boolean isYes) {
        BuyScreenMetaData buyScreenMetaData = SettingsTableHelper.getBuyScreenMetaDataOrDefault(getActivity());
        buyScreenMetaData.replaceAnswers(getQuestion(questionIndex).getQuestionName(), Boolean.toString(isYes));
        SettingsTableHelper.setBuyScreenMetaData(getActivity(), buyScreenMetaData);
    }

    /**
     * All three panel resources are chosen for the tapped side before the animation starts, so
     * they are in place when onAnimationEnd makes the panel visible.
     */
    private void startScaleAnimationAndPrepareAnswerLayout(TextView button, boolean userChoseYes) {
        isShowingAnswer = true;

        illustration.setImageResource(getIllustrationResId(questionIndex, userChoseYes));
        answerHeadline.setText(getAnswerHeadlineResId(questionIndex, userChoseYes));
        answerText.setText(getAnswerTextResId(questionIndex, userChoseYes));

        // Raises the tapped button above its siblings while it plays the scale animation.
        button.bringToFront();
        // The answer line shows the chosen side's label, which the tapped button may already have
        // had cleared by an earlier tap.
        answerTextView.setText(userChoseYes ? R.string.buy_screen_survey_yes : R.string.buy_screen_survey_no);
        button.setText("");
        button.startAnimation(scaleAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // NO OP
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Scale end shows the answer panel and slides it in; slide end shows and fades in the
        // illustration and raises answerLayout again so the panel stays on top.
        if (isShowingAnswer) {
            if (animation == scaleAnimation) {
                answerLayout.setVisibility(View.VISIBLE);
                answerLayout.bringToFront();
                answerLayout.startAnimation(slideAnimation);
            } else if (animation == slideAnimation) {
                illustration.setVisibility(View.VISIBLE);
                illustration.bringToFront();
                answerLayout.bringToFront();
                illustration.startAnimation(alphaAnimation);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // NO OP
    }

    private int getQuestionResId(int questionIndex) {
        return getQuestion(questionIndex).getQuestion();
    }

    /**
     * Each helper returns the Yes resource when userChoseYes is true and the No resource
     * otherwise; for example, a tap on the negative button yields getAnswerNoHeadline.
     */
    private int getAnswerHeadlineResId(int questionIndex, boolean userChoseYes) {
        return userChoseYes ? getQuestion(questionIndex).getAnswerYesHeadline() : getQuestion(questionIndex).getAnswerNoHeadline();
    }

    private int getAnswerTextResId(int questionIndex, boolean userChoseYes) {
        return userChoseYes ? getQuestion(questionIndex).getAnswerYesText() : getQuestion(questionIndex).getAnswerNoText();
    }

    private int getIllustrationResId(int questionIndex, boolean userChoseYes) {
        return userChoseYes ? getQuestion(questionIndex).getAnswerYesIllustration() : getQuestion(questionIndex).getAnswerNoIllustration();
    }

    @Override
    public boolean onPageForward() {
        return true;
    }

    @Override
    public boolean onPageBackward() {
        // Returns false after undoing a shown answer, and true only when the question itself is
        // already on screen.
        boolean canGoBack = false;

        if (isShowingAnswer) {
            // Cleared before the cancels so that any end callback they fire is ignored by
            // onAnimationEnd instead of continuing the chain.
            isShowingAnswer = false;

            alphaAnimation.cancel();
            scaleAnimation.cancel();
            slideAnimation.cancel();
            illustration.setVisibility(View.INVISIBLE);
            answerLayout.setVisibility(View.GONE);
            questionLayout.setVisibility(View.VISIBLE);

            // Both buttons are cleared and relabelled because either one may be the tapped button
            // holding the fillAfter state and the emptied text.
            positiveButton.clearAnimation();
            negativeButton.clearAnimation();
            positiveButton.setText(R.string.buy_screen_survey_yes);
            negativeButton.setText(R.string.buy_screen_survey_no);

            questionLayout.bringToFront();
        } else {
            canGoBack = true;
        }

        return canGoBack;
    }

    private BuyScreenYesNoQuestion getQuestion(int questionIndex) {
        return dataSource.getQuestion(questionIndex);
    }

    /**
     * Serializable so it can travel in the arguments bundle; unlike the multiple-choice DataSource
     * it accepts a list of any size, and newInstance does the range check.
     */
    public static class DataSource implements Serializable {
        private List<BuyScreenYesNoQuestion> questions;
        public DataSource(List<BuyScreenYesNoQuestion> questions) {
            this.questions = questions;
        }

        // Question indices are 1-based
        public BuyScreenYesNoQuestion getQuestion(int questionIndex) {
            // Index 1 maps to element 0; index 0 falls outside the list and List.get throws
            // IndexOutOfBoundsException.
            return questions.get(questionIndex - 1);
        }

    }
}
