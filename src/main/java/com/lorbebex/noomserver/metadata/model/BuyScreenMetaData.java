/*
 * Keeps the answers a user chose for a fixed set of buy-screen questions and converts them to and
 * from JSON. Answers are stored per question key as Question objects, each holding an ordered list
 * without duplicates. A question is created on its first addAnswer and dropped entirely by
 * removeAllAnswers, so a question with no entry reads as null from getAnswers rather than as an
 * empty list. fromJsonObject reads the same "questions", "id" and "answers" layout that
 * toJsonObject writes.
 */
package com.lorbebex.noomserver.metadata.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyScreenMetaData {

    /**
     * Keyed by QuestionName.getKey(), which is also stored as the Question id, so the map key and
     * the id agree.
     */
    private Map<String, Question> questions;

    public BuyScreenMetaData() {
        questions = new HashMap<String, Question>();
    }

    public List<String> getAnswers(QuestionName questionName) {
        final Question question = questions.get(questionName.getKey());
        // Returns the Question's own list object rather than a copy, so changes to the result
        // change the stored answers.
        return question == null ? null : question.answers;
    }

    public boolean hasAtLeastXAnswers(QuestionName questionName, int x) {
        final List<String> fullAnswerList = getAnswers(questionName);
        return fullAnswerList !=null && fullAnswerList.size() >= x;
    }

    /**
     * With answers ["a","b"], index 1 gives "b" and index 2 gives null. A negative index passes
     * the size check and ArrayList.get throws IndexOutOfBoundsException.
     */
    public String getAnswerNumberX(int index, QuestionName questionName) {
        final List<String> fullAnswerList = getAnswers(questionName);
        return (fullAnswerList != null && index < fullAnswerList.size()) ? fullAnswerList.get(index) : null;
    }

    public String getFirstAnswer(QuestionName questionName){
        return getAnswerNumberX(0,questionName);
    }

    public String getLastAnswer(QuestionName questionName) {
        final List<String> fullAnswerList = getAnswers(questionName);

        // Gives null both when the question is absent and when its list is empty.
        return fullAnswerList != null && fullAnswerList.size() > 0 ? fullAnswerList.get(fullAnswerList.size() - 1) : null;
    }

    public boolean hasAnswer(QuestionName questionName, String answer) {
        final Question question = questions.get(questionName.getKey());
        return question != null && question.hasAnswer(answer);
    }

    public void addAnswer(QuestionName questionName, String answer) {
        getOrAddQuestion(questionName).addAnswer(answer);
    }

    public void replaceAnswers(QuestionName questionName, String ... answers) {
        // The whole question is removed first, so calling with no answers leaves the question
        // absent and getAnswers then returns null. Duplicate arguments collapse, e.g.
        // ("x","x","y") stores ["x","y"].
        removeAllAnswers(questionName);

        for(String answer : answers) {
            addAnswer(questionName, answer);
        }
    }

    public boolean isEmpty() {
        return questions.isEmpty();
    }

    private Question getOrAddQuestion(QuestionName questionName) {
        Question question = questions.get(questionName.getKey());
        if(question == null) {
            question = new Question(questionName.getKey());
            questions.put(questionName.getKey(), question);
        }

        return question;
    }

    public String toJson() throws JSONException {
        return toJsonObject().toString();
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject obj = new JSONObject();
        JSONArray questionsJson = new JSONArray();
        // HashMap values come in no fixed order, so the order of question objects in the JSON can
        // vary. Answer order within a question is kept.
        for(Question question : questions.values()) {
            questionsJson.put(question.toJsonObject());
        }
        obj.put("questions", questionsJson);
        return obj;
    }

    public static BuyScreenMetaData fromJson(String json) throws JSONException {
        return fromJsonObject(new JSONObject(json));
    }

    public static BuyScreenMetaData fromJsonObject(JSONObject obj) throws JSONException {
        BuyScreenMetaData buyScreenData = new BuyScreenMetaData();

        if(obj.has("questions")) {
            JSONArray questionsJson = obj.getJSONArray("questions");

            for(int i = 0; i< questionsJson.length();i++) {
                // Each entry is parsed in its own try, so a question missing "id" or "answers" is
                // dropped while the rest still load. A missing "questions" key gives an empty
                // object, but getJSONArray above still throws when the value is not an array.
                try {
                    Question question = Question.fromJsonObject(questionsJson.getJSONObject(i));
                    // When two entries share an id, the later one replaces the earlier.
                    buyScreenData.questions.put(question.id, question);
                } catch (Exception e) {
                    // skip malformed questions
                }
            }
        }

        return buyScreenData;
    }

    public void removeAnswer(QuestionName questionName, String answer) {
        final Question question = questions.get(questionName.getKey());
        // The question stays in the map even when its last answer is removed, so getAnswers then
        // returns an empty list, unlike after removeAllAnswers.
        if(question != null) {
            question.removeAnswer(answer);
        }
    }

    public void removeAllAnswers(QuestionName questionName) {
        questions.remove(questionName.getKey());
    }

    /**
     * One question's id plus its answers, kept in insertion order with no duplicates.
     */
    private static class Question {
        public final String id;
        public ArrayList<String> answers;

        public Question(String id) {
            this.id = id;
            answers = new ArrayList<String>();
        }

        public void addAnswer(String answer) {
            // The contains check keeps the list duplicate-free, at a cost that grows linearly with
            // the list.
            if(!answers.contains(answer)) {
                answers.add(answer);
            }
        }

        public void removeAnswer(String answer) {
            // ArrayList.remove(Object) removes only the first match, which is the only one since
            // addAnswer never stores duplicates.
            if(answers.contains(answer)) {
                answers.remove(answer);
            }
        }

        public boolean hasAnswer(String answer) {
            return answers.contains(answer);
        }

        public JSONObject toJsonObject() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            JSONArray answersJson = new JSONArray();
            for(String answer: answers) {
                answersJson.put(answer);
            }
            obj.put("answers", answersJson);
            return obj;
        }

        public static Question fromJsonObject(JSONObject obj) throws JSONException {
            // getString and getJSONArray throw JSONException when "id" or "answers" is missing;
            // the per-entry catch in the outer fromJsonObject absorbs it.
            Question question = new Question(obj.getString("id"));

            JSONArray answersJson = obj.getJSONArray("answers");
            for(int i = 0; i< answersJson.length(); i++) {
                question.addAnswer(answersJson.getString(i));
            }

            return question;
        }
    }

    /**
     * The key strings are what get stored and serialized, so renaming a key stops previously saved
     * JSON from matching that question.
     */
    public static enum QuestionName {

        PROBLEM_AREAS("problems_areas"),
        FAVORITE_ACTIVITIES("favorite_activities"),
        MOTIVATION("motivation"),
        WEEKDAY_IS_SEDENTARY("weekday_is_sedentary"),
        WEEKEND_IS_SEDENTARY("weekend_is_sedentary"),
        KNOW_WHAT_TO_EAT("feel_you_know_what_to_eat"),
        DPP_QUALIFICATION_1("ddp_qualification_1"),
        DPP_QUALIFICATION_2("ddp_qualification_2");

        private final String key;

        QuestionName(String key) {
            this.key=key;
        }

        public String getKey() {
            return key;
        }
    }
}
