/*
 * Holds the resource ids for one yes/no survey question on a buy screen: the question text, its
 * metadata name, and, for each of the two answers, a headline, a body text and an illustration.
 * Like the multiple-choice question, it is immutable and can be built only through the nested
 * Builder. The builder's build method checks that all eight values are set before it calls the
 * private constructor. Each answer's headline, text and illustration are stored as separate Yes
 * and No fields, so the getters come in matching pairs.
 */
package com.solveren.wlc.upsell;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.solveren.common.utils.StringUtils;
import com.lorbebex.noomserver.metadata.model.BuyScreenMetaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BuyScreenYesNoQuestion implements Serializable {

    private final Integer question;
    private final BuyScreenMetaData.QuestionName questionName;
    /**
     * Headlines and texts are string resource ids and illustrations are drawable ids, as the
     * builder's annotations declare.
     */
    private final Integer answerYesHeadline;
    private final Integer answerNoHeadline;
    private final Integer answerYesText;
    private final Integer answerNoText;
    private final Integer answerYesIllustration;
    private final Integer answerNoIllustration;

    /**
     * Private; Builder.build is the only caller, and it calls this only after validate has
     * rejected any null argument.
     */
    private BuyScreenYesNoQuestion(Integer question,
                                   BuyScreenMetaData.QuestionName questionName,
                                   Integer answerYesHeadline,
                                   Integer answerNoHeadline,
                                   Integer answerYesText,
                                   Integer answerNoText,
                                   Integer answerYesIllustration,
                                   Integer answerNoIllustration) {
        this.question = question;
        this.questionName = questionName;
        this.answerYesHeadline = answerYesHeadline;
        this.answerNoHeadline = answerNoHeadline;
        this.answerYesText = answerYesText;
        this.answerNoText = answerNoText;
        this.answerYesIllustration = answerYesIllustration;
        this.answerNoIllustration = answerNoIllustration;
    }

    public Integer getQuestion() {
        return question;
    }

    public BuyScreenMetaData.QuestionName getQuestionName() {
        return questionName;
    }

    public Integer getAnswerYesHeadline() {
        return answerYesHeadline;
    }

    public Integer getAnswerNoHeadline() {
        return answerNoHeadline;
    }

    public Integer getAnswerYesText() {
        return answerYesText;
    }

    public Integer getAnswerNoText() {
        return answerNoText;
    }

    public Integer getAnswerYesIllustration() {
        return answerYesIllustration;
    }

    public Integer getAnswerNoIllustration() {
        return answerNoIllustration;
    }

    /**
     * Every field starts null. Each with-method overwrites one field and returns the same builder
     * so calls can be chained.
     */
    public static class Builder {

        private Integer question;
        private BuyScreenMetaData.QuestionName questionName;
        private Integer answerYesHeadline;
        private Integer answerNoHeadline;
        private Integer answerYesText;
        private Integer answerNoText;
        private Integer answerYesIllustration;
        private Integer answerNoIllustration;

        public Builder() {
            // nothing to do
        }

        public Builder withQuestion(@StringRes Integer question) {
            this.question = question;
            return this;
        }

        public Builder withQuestionName(BuyScreenMetaData.QuestionName questionName) {
            this.questionName = questionName;
            return this;
        }

        public Builder withAnswerYesHeadline(@StringRes Integer answerYesHeadline) {
            this.answerYesHeadline = answerYesHeadline;
            return this;
        }

        public Builder withAnswerNoHeadline(@StringRes Integer answerNoHeadline) {
            this.answerNoHeadline = answerNoHeadline;
            return this;
        }

        public Builder withAnswerYesText(@StringRes Integer answerYesText) {
            this.answerYesText = answerYesText;
            return this;
        }

        public Builder withAnswerNoText(@StringRes Integer answerNoText) {
            this.answerNoText = answerNoText;
            return this;
        }

        public Builder withAnswerYesIllustration(@DrawableRes Integer answerYesIllustration) {
            this.answerYesIllustration = answerYesIllustration;
            return this;
        }

        public Builder withAnswerNoIllustration(@DrawableRes Integer answerNoIllustration) {
            this.answerNoIllustration = answerNoIllustration;
            return this;
        }

        /**
         * validate runs first, so a missing field throws IllegalStateException before any object
         * exists. Calling build twice gives two separate instances holding the same values.
         */
        public BuyScreenYesNoQuestion build() {
            validate();
            return new BuyScreenYesNoQuestion(question, questionName, answerYesHeadline, answerNoHeadline, answerYesText, answerNoText,
                    answerYesIllustration, answerNoIllustration);
        }

        /**
         * Public, unlike the multiple-choice builder's validate, so callers can check that the
         * builder is complete before calling build; it returns normally when every field is set.
         * Missing names are added in declaration order. If only the two illustrations are left
         * out, the message lists answerYesIllustration and then answerNoIllustration.
         */
        public void validate() {
            List<String> errors = new ArrayList<>();
            if (question == null) {
                errors.add("question");
            }
            if (questionName == null) {
                errors.add("questionName");
            }
            if (answerYesHeadline == null) {
                errors.add("answerYesHeadline");
            }
            if (answerNoHeadline == null) {
                errors.add("answerNoHeadline");
            }
            if (answerYesText == null) {
                errors.add("answerYesText");
            }
            if (answerNoText == null) {
                errors.add("answerNoText");
            }
            if (answerYesIllustration == null) {
                errors.add("answerYesIllustration");
            }
            if (answerNoIllustration == null) {
                errors.add("answerNoIllustration");
            }
            // Throwing once, after all the checks, reports every gap together; on a fresh builder
            // the message names all eight fields.
            if (errors.size() > 0) {
                String errorMessage = String.format("Required field(s) missing for a BuyScreenYesNoQuestion: %1$s",
                        StringUtils.join(",", errors));
                throw new IllegalStateException(errorMessage);
            }
        }
    }
}
