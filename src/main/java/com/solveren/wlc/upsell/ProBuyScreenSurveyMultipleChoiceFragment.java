/*
 * A survey page that shows one multiple-choice question as a list of checkboxes, pre-checks the
 * user's earlier picks, and on submit stores the checked tags and reveals an explanation panel.
 * newInstance packs the DataSource and a 1-based question index into the arguments bundle, and
 * onViewCreated reads them back before building one row per answer and loading three animations.
 * Submitting plays the button scale, whose end starts the answer slide, whose end fades in the
 * illustration; isShowingAnswer gates that chain. Back first undoes the reveal, and only a second
 * back leaves the page.
 */
package com.solveren.wlc.upsell;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solveren.wlc.ui.base.MultiPageActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.calorific.SettingsTableHelper;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.AndroidVersionUtils;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noomserver.metadata.model.BuyScreenMetaData;
import com.lorbebex.resources.R;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProBuyScreenSurveyMultipleChoiceFragment
        extends MultiPageActivity.MultiPageHostedFragment
        implements View.OnClickListener, Animation.AnimationListener, MultiPageActivity.Page {
    private static final String NEW_SURVEY_FRAGMENT_MULTIPLE_CHOICE_DATA_SOURCE = "NEW_SURVEY_FRAGMENT_MULTIPLE_CHOICE_DATA_SOURCE";
    private static final String NEW_SURVEY_FRAGMENT_MULTIPLE_CHOICE_QUESTION_INDEX = "NEW_SURVEY_FRAGMENT_MULTIPLE_CHOICE_QUESTION_INDEX";
    private View questionLayout;
    private View answerLayout;
    private LinearLayout answerList;
    private TextView answerHeadline;
    private TextView answerText;
    private TextView submitButton;
    private Animation scaleAnimation;
    private Animation slideAnimation;
    private Animation alphaAnimation;
    private ImageView illustration;
    /**
     * True from a successful submit until onPageBackward undoes the reveal; onAnimationEnd ignores
     * every callback while it is false.
     */
    private boolean isShowingAnswer;
    private DataSource dataSource;
    private int questionIndex;
    private Context context;

    /**
     * Both values go into the arguments bundle rather than fields, so they are read back in
     * onViewCreated and survive the platform recreating the fragment from its arguments.
     */
    public static ProBuyScreenSurveyMultipleChoiceFragment newInstance(DataSource dataSource, int questionIndex) {
        ProBuyScreenSurveyMultipleChoiceFragment newSurveyFragment = new ProBuyScreenSurveyMultipleChoiceFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(NEW_SURVEY_FRAGMENT_MULTIPLE_CHOICE_DATA_SOURCE, dataSource);
        arguments.putInt(NEW_SURVEY_FRAGMENT_MULTIPLE_CHOICE_QUESTION_INDEX, questionIndex);
        newSurveyFragment.setArguments(arguments);

        return newSurveyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.buy_screen_survey_multiple_choice_question_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be set before getPreviousUserAnswers and the padding step below, because both read
        // it.
        context = new FragmentContext(this);

        isShowingAnswer = false;

        // Read before any getQuestion call, since every lookup goes through dataSource and
        // questionIndex.
        this.dataSource = (DataSource) getArguments().getSerializable(NEW_SURVEY_FRAGMENT_MULTIPLE_CHOICE_DATA_SOURCE);
        this.questionIndex = getArguments().getInt(NEW_SURVEY_FRAGMENT_MULTIPLE_CHOICE_QUESTION_INDEX);
        questionLayout = view.findViewById(R.id.new_survey_question_layout);
        questionLayout.bringToFront();

        TextView question = (TextView) view.findViewById(R.id.new_survey_multiple_choice_question);
        question.setText(getQuestion(questionIndex).getQuestion());

        final String[] answers = getResources().getStringArray(getQuestion(questionIndex).getAnswer());
        // Tags run parallel to answers: tags[i] is the value stored for answers[i], so this array
        // needs at least as many entries as answers.
        String[] tags = getResources().getStringArray(getQuestion(questionIndex).getTag());
        answerList = (LinearLayout) view.findViewById(R.id.new_survey_multiple_choice_answer_list);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Loaded once, so each row's starting checked state matches what was last saved under this
        // question's name.
        final Set<String> previousUserAnswers = getPreviousUserAnswers();

        for (int i = 0; i < answers.length; ++i) {
            String answerString = answers[i];
            String tagString = tags[i];
            // Each row is a ViewGroup whose first child is the CheckBox; getUserAnswerTags relies
            // on that shape when it walks answerList.
            ViewGroup answerLayout = (ViewGroup)inflater.inflate(R.layout.survey_screen_one_answer_layout, null, false);
            final CheckBox answer = (CheckBox)answerLayout.getChildAt(0);
            answer.setText(answerString);
            answer.setTag(tagString);

            // Example: a saved set {a, c} with row tags a, b, c checks the first and third rows
            // and leaves the second unchecked.
            if (previousUserAnswers.contains(tagString)) {
                answer.setChecked(true);
            }

            // performClick on the CheckBox toggles it, so a tap anywhere in the row acts like a
            // tap on the box.
            answerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer.performClick();
                }
            });

            // Older platforms draw the checkbox text too close to the box, so add extra left padding
            if (!AndroidVersionUtils.isVersionJellyBeanOrHigher()) {
                int spacingSmall = (int) context.getResources().getDimension(R.dimen.spacing_large);
                answer.setPadding(answer.getPaddingLeft() + spacingSmall, answer.getPaddingTop(), answer.getPaddingRight(), answer.getPaddingBottom());
            }

            answerList.addView(answerLayout);
        }

        submitButton = (TextView) view.findViewById(R.id.new_survey_submit);
        submitButton.setOnClickListener(this);

        illustration = (ImageView) view.findViewById(R.id.new_survey_answer_illustration);
        answerLayout = view.findViewById(R.id.new_survey_answer_layout);

        // This page has no single chosen answer to echo, so the answer line is INVISIBLE, which
        // still keeps its space in the layout.
        View answer = answerLayout.findViewById(R.id.new_survey_answer_answer);
        answer.setVisibility(View.INVISIBLE);

        answerHeadline = (TextView) answerLayout.findViewById(R.id.new_survey_answer_headline);
        answerText = (TextView) answerLayout.findViewById(R.id.new_survey_answer_text);
        answerLayout.findViewById(R.id.new_survey_next_question_button).setOnClickListener(this);

        // fillAfter holds the button in the animation's end state after it finishes, until
        // onPageBackward calls clearAnimation.
        scaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_button);
        scaleAnimation.setFillAfter(true);
        // Only scale and slide report to this listener; alpha is the last step of the chain and
        // needs no callback.
        scaleAnimation.setAnimationListener(this);
        slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        slideAnimation.setAnimationListener(this);
        alphaAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.show_illustration);
    }

    /**
     * Returns an empty set, never null, when nothing is stored for this question name.
     */
    private Set<String> getPreviousUserAnswers() {
        BuyScreenMetaData buyScreenMetaData = SettingsTableHelper.getBuyScreenMetaDataOrDefault(context);
        List<String> candidates = buyScreenMetaData.getAnswers(getQuestion(questionIndex).getQuestionName());

        Set<String> previousUserAnswers = new HashSet<String>();

        if (candidates != null) {
            previousUserAnswers.addAll(candidates);
        }

        return previousUserAnswers;
    }

    /**
     * Reads the current metadata, replaces this question's entry with the given tags, and writes
     * the whole object back.
     */
    private void saveUserAnswers(Set<String> answers) {
        BuyScreenMetaData buyScreenMetaData = SettingsTableHelper.getBuyScreenMetaDataOrDefault(context);
        buyScreenMetaData.replaceAnswers(getQuestion(questionIndex).getQuestionName(), answers.toArray(new String[answers.size()]));
        SettingsTableHelper.setBuyScreenMetaData(getActivity(), buyScreenMetaData);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // NO OP
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Scale end shows the answer panel and slides it in; slide end shows the illustration,
        // fades it in, and raises answerLayout again so the panel stays above the illustration.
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

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Saving and revealing happen only when at least one box is checked; otherwise the dialog
        // is the only effect.
        if (viewId == R.id.new_survey_submit) {
            Set<String> answerTags = getUserAnswerTags();
            boolean didShowAnswerRequiredDialog = maybeShowAnswerRequiredDialog(answerTags);

            if (!didShowAnswerRequiredDialog) {
                saveUserAnswers(answerTags);
                showAnswer();
            }
        } else if (viewId == R.id.new_survey_next_question_button) {
            showNextPage();
        }
    }

    private void showAnswer() {
        isShowingAnswer = true;

        illustration.setImageResource(getQuestion(questionIndex).getIllustration());
        answerHeadline.setText(getQuestion(questionIndex).getAnswerHeadline());
        answerText.setText(getQuestion(questionIndex).getAnswerText());
        // The emptied label is put back by onPageBackward along with clearing the held scale.
        submitButton.setText("");
        submitButton.startAnimation(scaleAnimation);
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

        // The flag is cleared before the cancels so that any end callback they fire hits the guard
        // in onAnimationEnd instead of restarting the chain.
        if (isShowingAnswer) {
            isShowingAnswer = false;

            alphaAnimation.cancel();
            scaleAnimation.cancel();
            slideAnimation.cancel();
            illustration.setVisibility(View.INVISIBLE);
            answerLayout.setVisibility(View.GONE);
            questionLayout.setVisibility(View.VISIBLE);

            // Drops the transform kept by fillAfter so the submit button returns to its normal
            // size.
            submitButton.clearAnimation();
            submitButton.setText(R.string.buy_screen_survey_submit_answer);

            questionLayout.bringToFront();
        } else {
            canGoBack = true;
        }

        return canGoBack;
    }

    /**
     * Walks every row built in onViewCreated; an empty result means no box is checked.
     */
    private Set<String> getUserAnswerTags() {
        Set<String> answerTags = new HashSet<String>();

        for (int i = 0; i < answerList.getChildCount(); ++i) {
            CheckBox answerCheckbox = (CheckBox) ((ViewGroup) answerList.getChildAt(i)).getChildAt(0);
            if (answerCheckbox.isChecked()) {
                answerTags.add((String) answerCheckbox.getTag());
            }
        }

        return answerTags;
    }

    /**
     * Returns true only when the set is empty, and the caller then skips saving and revealing.
     */
    private boolean maybeShowAnswerRequiredDialog(Set<String> userAnswerTags) {
        boolean didShowDialog = false;

        if (userAnswerTags.isEmpty()) {
            // Set default string ids
            int titleId = R.string.buy_screen_please_choose_an_option;
            int messageId = R.string.buy_screen_please_choose_an_option_explanation;

            // When this check passes, both the title and the message switch to the alternate
            // strings.
            if (NoomIntegrationUtils.hasAccessToStructuredProgramsBuyflow()) {
                // Set experiment specific string ids
                titleId = R.string.buy_screen_experiment_please_choose_an_option;
                messageId = R.string.buy_screen_experiment_please_choose_an_option_explanation;
            }

            SimpleDialog.createSimpleDialog(getActivity())
                    .withTitle(titleId)
                    .withText(messageId)
                    .show();
            didShowDialog = true;
        }

        return didShowDialog;
    }

    private BuyScreenMultipleChoiceQuestion getQuestion(int questionIndex) {
        return dataSource.getQuestion(questionIndex);
    }

    /**
     * Serializable so it can travel in the arguments bundle; the constructor rejects any list
     * whose size is not exactly 3, so 2 or 4 questions throw IllegalArgumentException.
     */
    public static class DataSource implements Serializable {
        private List<BuyScreenMultipleChoiceQuestion> questions;
        public DataSource(List<BuyScreenMultipleChoiceQuestion> questions) {
            if (questions.size() != 3) {
                throw new IllegalArgumentException("There must be three and only three multiple-choice questions");
            }

            this.questions = questions;
        }

        // Question indices are 1-based
        public BuyScreenMultipleChoiceQuestion getQuestion(int questionIndex) {
            // Index 1 maps to element 0 and 3 to element 2; 0 or 4 falls outside the list and
            // List.get throws IndexOutOfBoundsException.
            return questions.get(questionIndex - 1);
        }

    }
}
