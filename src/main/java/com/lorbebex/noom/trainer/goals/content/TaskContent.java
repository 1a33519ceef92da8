/*
 * Immutable description of one piece of web task content: id, type, button titles, publishing and
 * targeting flags, repeat spacing and curricula. It can be built by Jackson through the annotated
 * constructor, or from org.json through createFromJsonObject, and written back with toJsonObject.
 * asWebTask and asCoachCustomTask turn it into a task whose URL is formed from the server-flag
 * templates. Static helpers split an optional language suffix off content ids.
 */
package com.lorbebex.noom.trainer.goals.content;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.profiles.model.NoomProfile;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.noom.trainer.goals.CoachCustomTask;
import com.lorbebex.noom.trainer.goals.WebTask;
import com.lorbebex.noom.trainer.goals.WebTaskContentType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.client.utils.URIUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskContent {
    /**
     * The single %s takes the content id.
     */
    public static final String VIEW_CONTENT_URL =
            ServerFlags.NOOM_CONTENT_SERVER_URL + "/id/%s/";
    /**
     * The first %s takes the coach access code and the second the content id, matching the
     * argument order in getCustomContentUrl.
     */
    public static final String VIEW_CUSTOM_CONTENT_URL =
            ServerFlags.NOOM_CUSTOM_CONTENT_SERVER_URL + "/coaches/%s/id/%s";
    public final String contentId;
    public final WebTaskContentType contentType;
    public final ButtonContent buttonContent;
    public final boolean isPublished;
    public final String priorityInclusionPatterns;
    public final boolean canShowRandomly;
    public final String inclusionPatterns;
    public final String exclusionPatterns;
    public final int minDaysBeforeRepeat;
    public final boolean alwaysShowIfTargeted;
    /**
     * Curriculum names, matched in lowercase by CurriculumFilteringTaskContentAdapter; this can be
     * null when the constructor is given null.
     */
    public final Set<String> curriculumSet;

    @JsonCreator
    public TaskContent(@JsonProperty("contentId") String contentId,
                       @JsonProperty("contentType") WebTaskContentType contentType,
                       @JsonProperty("buttonContent") ButtonContent buttonContent,
                       @JsonProperty("isPublished") boolean isPublished,
                       @JsonProperty("priorityInclusionPatterns") String priorityInclusionPatterns,
                       @JsonProperty("canShowRandomly") boolean canShowRandomly,
                       @JsonProperty("inclusionPatterns") String inclusionPatterns,
                       @JsonProperty("exclusionPatterns") String exclusionPatterns,
                       @JsonProperty("minDaysBeforeRepeat") int minDaysBeforeRepeat,
                       @JsonProperty("alwaysShowIfTargeted") boolean alwaysShowIfTargeted,
                       @JsonProperty("curriculumSet") Set<String> curriculumSet) {
        this.contentId = contentId;
        this.contentType = contentType;
        this.buttonContent = buttonContent;
        this.isPublished = isPublished;
        this.priorityInclusionPatterns = priorityInclusionPatterns;
        this.canShowRandomly = canShowRandomly;
        this.inclusionPatterns = inclusionPatterns;
        this.exclusionPatterns = exclusionPatterns;
        this.minDaysBeforeRepeat = minDaysBeforeRepeat;
        this.alwaysShowIfTargeted = alwaysShowIfTargeted;
        this.curriculumSet = curriculumSet;
    }

    public WebTask asWebTask() {
        String contentUrl = getContentUrl(contentId);
        // buttonContent must be non-null here and in asCoachCustomTask.
        return new WebTask(contentId, contentUrl, contentType,
                buttonContent.buttonTitle, buttonContent.buttonTitleDone);
    }

    public CoachCustomTask asCoachCustomTask(NoomProfile coachProfile) {
        String contentUrl = getCustomContentUrl(contentId, coachProfile.accessCode);
        return new CoachCustomTask(coachProfile, contentId, contentUrl,
                contentType, buttonContent.buttonTitle, buttonContent.buttonTitleDone);
    }

    public static String getContentUrl(String contentId) {
        return String.format(VIEW_CONTENT_URL, contentId);
    }

    public static String getCustomContentUrl(String contentId, String coachAccessCode) {
        return String.format(VIEW_CUSTOM_CONTENT_URL, coachAccessCode, contentId);
    }

    /**
     * Examples: "abc.fr" gives "fr", and "abc.fr-CA" gives "fr_CA". "abc.french" (six characters)
     * gives null, and so does "abc", because the split yields one element. The limit of 2 keeps
     * everything after the first period, so "a.b.c" tests "b.c" and gives null.
     */
    public static String getLanguageCodeFromContentId(String contentId){
        String languageCode = null;
        //Content ID is of the form {id}.{optional language suffix}
        String[] components = contentId.split("\\." /* Split on the period */, 2);


        // "abc." splits into "abc" and an empty suffix, whose length of 0 leads to null.
        if (components.length != 1){
            languageCode = components[1].replace("-", "_");

            //The language code should either be of the form fr or fr_CA - both cases have an
            //underscore instead of a dash. If the given string does not have this form, we will
            // not consider it a language code
            if(languageCode.length() == 2 || languageCode.length() == 5){
                // Only the length and the presence of an underscore are checked, so "fr_CA" passes
                // and "frxCA" is rejected.
                if (languageCode.length() == 5 && !languageCode.contains("_")){
                    languageCode = null;
                }
            }else{
                languageCode = null;
            }
        }
        return languageCode;
    }

    public static String getContentIdWithoutLanguageSuffix(String contentId) {

        String languageCode = getLanguageCodeFromContentId(contentId);
        if (languageCode != null){
            //For example, if contentId is abcde.fr the trimmed Id is abcde
            contentId = contentId.substring(0, contentId.length() - languageCode.length() - 1);
        }

        return contentId;
    }

    public static String getRelativeContentUrl(String contentId) {
        String contentUrl = getContentUrl(contentId);
        try {
            // Rewriting with a null target drops the scheme and host, leaving the path of the
            // content URL. URISyntaxException is rethrown unchecked.
            return URIUtils.rewriteURI(URI.create(contentUrl), null).toString();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public String toJson() throws JSONException {
        return toJsonObject().toString();
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject result = new JSONObject();

        // The enum name written here is what WebTaskContentType.valueOf expects in
        // createFromJsonObject.
        result.put("contentType", contentType.name());
        result.put("contentId", contentId);
        result.put("buttonContent", buttonContent.toJsonObject());
        result.put("isPublished", isPublished);
        result.put("priorityInclusionPatterns", priorityInclusionPatterns);
        result.put("canShowRandomly", canShowRandomly);
        result.put("inclusionPatterns", inclusionPatterns);
        result.put("exclusionPatterns", exclusionPatterns);
        result.put("minDaysBeforeRepeat", minDaysBeforeRepeat);
        result.put("alwaysShowIfTargeted", alwaysShowIfTargeted);

        // A null or empty curriculumSet is written as an empty array.
        JSONArray curriculaJson = new JSONArray();
        if (!CollectionUtils.isEmpty(curriculumSet)) {
            for (String entry : curriculumSet) {
                curriculaJson.put(entry);
            }
        }
        // The key is "curriculaJson", not the Jackson property name "curriculumSet";
        // createFromJsonObject reads it back as a string through parseCurriculaJson.
        result.put("curriculaJson", curriculaJson);

        return result;
    }

    public static TaskContent createFromJsonObject(JSONObject jsonObject)
            throws JSONException {
        // An unknown type name makes valueOf throw IllegalArgumentException. A missing required
        // field (contentType, contentId, buttonContent, isPublished, canShowRandomly,
        // minDaysBeforeRepeat) throws JSONException.
        WebTaskContentType contentType = WebTaskContentType.valueOf(jsonObject.getString("contentType"));
        String contentId = jsonObject.getString("contentId");
        ButtonContent buttonContent = ButtonContent.createFromJsonObject(
                jsonObject.getJSONObject("buttonContent"));
        boolean isPublished = jsonObject.getBoolean("isPublished");
        boolean canShowRandomly = jsonObject.getBoolean("canShowRandomly");

        // The three pattern fields are optional and stay null when absent.
        String inclusionPatterns = null;
        if (jsonObject.has("inclusionPatterns")) {
            inclusionPatterns = jsonObject.getString("inclusionPatterns");
        }

        String exclusionPatterns = null;
        if (jsonObject.has("exclusionPatterns")) {
            exclusionPatterns = jsonObject.getString("exclusionPatterns");
        }

        String priorityInclusionPatterns = null;
        if (jsonObject.has("priorityInclusionPatterns")) {
            priorityInclusionPatterns = jsonObject.getString("priorityInclusionPatterns");
        }

        int minDaysBeforeRepeat = jsonObject.getInt("minDaysBeforeRepeat");
        // Absent means false.
        boolean alwaysShowIfTargeted = jsonObject.optBoolean("alwaysShowIfTargeted", false);

        // Content built here always has a non-null curriculum set, empty when the key is absent.
        Set<String> curricula = new HashSet<>();
        if (jsonObject.has("curriculaJson")) {
            String curriculaJson = jsonObject.getString("curriculaJson");
            curricula = parseCurriculaJson(curriculaJson);
        }

        return new TaskContent(contentId, contentType, buttonContent, isPublished,
                priorityInclusionPatterns, canShowRandomly, inclusionPatterns, exclusionPatterns,
                minDaysBeforeRepeat, alwaysShowIfTargeted, curricula);
    }

    public static Set<String> parseCurriculaJson(String curriculaJson) throws JSONException {
        Set<String> curriculumSet = new HashSet<>();
        // A length of 2 or less skips "[]" and anything shorter. A longer string that is not a
        // JSON array makes the JSONArray constructor throw JSONException.
        if (!StringUtils.isEmpty(curriculaJson) && curriculaJson.length() > 2) {
            JSONArray curriculaArray = new JSONArray(curriculaJson);
            for (int i = 0; i < curriculaArray.length(); i++) {
                curriculumSet.add(curriculaArray.getString(i));
            }
        }
        return curriculumSet;
    }


    /**
     * Pair of titles passed on to WebTask and CoachCustomTask; reading from JSON requires both
     * keys.
     */
    public static class ButtonContent {
        public final String buttonTitle;
        public final String buttonTitleDone;

        @JsonCreator
        public ButtonContent(@JsonProperty("buttonTitle") String buttonTitle,
                             @JsonProperty("buttonTitleDone") String buttonTitleDone) {
            this.buttonTitle = buttonTitle;
            this.buttonTitleDone = buttonTitleDone;
        }

        public JSONObject toJsonObject() throws JSONException {
            JSONObject result = new JSONObject();
            result.put("buttonTitle", buttonTitle);
            result.put("buttonTitleDone", buttonTitleDone);
            return result;
        }

        public static ButtonContent createFromJsonObject(JSONObject jsonObject)
                throws JSONException {
            String buttonTitle = jsonObject.getString("buttonTitle");
            String buttonTitleDone = jsonObject.getString("buttonTitleDone");
            return new ButtonContent(buttonTitle, buttonTitleDone);
        }
    }
}
