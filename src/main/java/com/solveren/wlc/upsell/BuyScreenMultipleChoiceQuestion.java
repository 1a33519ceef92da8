/*
 * Holds the resource ids for one multiple-choice survey question on a buy screen, plus the
 * metadata name that identifies the question. Instances are immutable and can be made only through
 * the nested Builder. Callers chain its with-methods to set each id and then call build, which
 * runs validate. validate throws if any of the seven values is still null, so every getter of a
 * built question returns a non-null value. The class is declared Serializable.
 */
package com.solveren.wlc.upsell;

import android.support.annotation.ArrayRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.solveren.common.utils.StringUtils;
import com.lorbebex.noomserver.metadata.model.BuyScreenMetaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Multiple-choice question for buy screen survey.  The answer and tag fields should reference array resources, while
 * the illustration should reference a drawable resource.  All fields are required.
 */
public class BuyScreenMultipleChoiceQuestion implements Serializable {

    private final Integer question;
    private final BuyScreenMetaData.QuestionName questionName;
    private final Integer answer;
    private final Integer tag;
    private final Integer illustration;
    private final Integer answerHeadline;
    private final Integer answerText;

    /**
     * The constructor is private so that Builder.build is its only caller, and build calls it only
     * after validate has rejected any null argument.
     */
    private BuyScreenMultipleChoiceQuestion(Integer question, BuyScreenMetaData.QuestionName questionName, Integer answer,
                                            Integer tag, Integer illustration, Integer answerHeadline,
                                            Integer answerText) {
        this.question = question;
        this.questionName = questionName;
        this.answer = answer;
        this.tag = tag;
        this.illustration = illustration;
        this.answerHeadline = answerHeadline;
        this.answerText = answerText;
    }

    public Integer getQuestion() {
        return question;
    }

    public BuyScreenMetaData.QuestionName getQuestionName() {
        return questionName;
    }

    public Integer getAnswer() {
        return answer;
    }

    public Integer getTag() {
        return tag;
    }

    public Integer getIllustration() {
        return illustration;
    }

    public Integer getAnswerHeadline() {
        return answerHeadline;
    }

    public Integer getAnswerText() {
        return answerText;
    }

    /**
     * Mutable collector for the seven fields. A builder can be reused: each build call makes a new
     * immutable question from the values set at that moment.
     */
    public static class Builder {

        private Integer question;
        private BuyScreenMetaData.QuestionName questionName;
        private Integer answer;
        private Integer tag;
        private Integer illustration;
        private Integer answerHeadline;
        private Integer answerText;

        public Builder() {
        }

        /**
         * The boxed Integer lets null mean unset. Passing null here clears a value that was set
         * earlier, which makes build fail.
         */
        public Builder withQuestion(@StringRes Integer question) {
            this.question = question;
            return this;
        }

        public Builder withQuestionName(BuyScreenMetaData.QuestionName questionName) {
            this.questionName = questionName;
            return this;
        }

        public Builder withAnswer(@ArrayRes Integer answer) {
            this.answer = answer;
            return this;
        }

        public Builder withTag(@ArrayRes Integer tag) {
            this.tag = tag;
            return this;
        }

        public Builder withIllustration(@DrawableRes Integer illustration) {
            this.illustration = illustration;
            return this;
        }

        public Builder withAnswerHeadline(@StringRes Integer answerHeadline) {
            this.answerHeadline = answerHeadline;
            return this;
        }

        public Builder withAnswerText(@StringRes Integer answerText) {
            this.answerText = answerText;
            return this;
        }

        /**
         * Build the question.  Throws an IllegalStateException if any field is missing.
         * @return the question built from the builder fields set on the builder.
         */
        public BuyScreenMultipleChoiceQuestion build() {
            validate();
            return new BuyScreenMultipleChoiceQuestion(question, questionName, answer,
                    tag, illustration, answerHeadline, answerText);
        }

        /**
         * Collects every missing field instead of stopping at the first, so one exception reports
         * all of them in declaration order. For example, with only question and tag set, the
         * message lists questionName, answer, illustration, answerHeadline and answerText.
         */
        private void validate() {
            List<String> errors = new ArrayList<>();
            if (question == null) {
                errors.add("question");
            }
            if (questionName == null) {
                errors.add("questionName");
            }
            if (answer == null) {
                errors.add("answer");
            }
            if (tag == null) {
                errors.add("tag");
            }
            if (illustration == null) {
                errors.add("illustration");
            }
            if (answerHeadline == null) {
                errors.add("answerHeadline");
            }
            if (answerText == null) {
                errors.add("answerText");
            }
            // The exception leaves build before the constructor runs, so no partly filled question
            // is ever created.
            if (errors.size() > 0) {
                String errorMessage = String.format("Required field(s) missing for a BuyScreenMultipleChoiceQuestion: %1$s",
                        StringUtils.join(",", errors));
                throw new IllegalStateException(errorMessage);
            }
        }
    }
}
