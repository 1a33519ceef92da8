/*
 * Stores curriculum state in the application's shared preference file. It holds the assignment as
 * JSON with a fetch timestamp, an activation code, an unread-notification counter and the last
 * alarm time. The curriculum and start-date getters parse the stored JSON again on every call, and
 * the curriculum falls back to the app's default when none is stored.
 */
package com.solveren.wlc.curriculum;

import android.content.Context;

import com.solveren.common.android.AppConfiguration;
import com.solveren.common.utils.JsonUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.shared.curriculum.CurriculumAssignment;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

import java.util.Calendar;

import org.threeten.bp.LocalDate;

public class CurriculumSettings {
    private final PreferenceFileHelper helper;
    private Context appContext;

    private static final String CURRICULUM_PREFERENCES_ASSIGNMENT_KEY = "PREFERENCES_CURRICULUM_ASSIGNMENT";
    private static final String CURRICULUM_PREFERENCES_LAST_ALARM_SCHEDULED_KEY = "CURRICULUM_PREFERENCES_LAST_ALARM_SCHEDULED_KEY";

    private static final String CURRICULUM_PREFERENCES_ASSIGNMENT_LAST_FETCH_DATE_KEY = "PREFERENCES_CURRICULUM_ASSIGNMENT_LAST_FETCH_DATE";
    private static final String CURRICULUM_PREFERENCES_UNREAD_NOTIFICATION_COUNT_KEY = "CURRICULUM_PREFERENCES_UNREAD_NOTIFICATION_COUNT_KEY";
    private static String INPUT_ACTIVATION_CODE_KEY = "INPUT_ACTIVATION_CODE_KEY";

    public CurriculumSettings(Context context){
        appContext = context;
        helper = new PreferenceFileHelper(appContext, ApplicationPreferences.getApplicationPrefsName());
    }

    /**
     * The fetch date is stamped whenever an assignment is saved. CurriculumDataRefresher compares
     * it with today to choose between a blocking and a background fetch.
     */
    public void setCurriculumAssignment(CurriculumAssignment curriculumAssignment){
        String curriculumAssignmentJson = JsonUtils.toJsonNoRethrow(curriculumAssignment);
        helper.setString(CURRICULUM_PREFERENCES_ASSIGNMENT_KEY, curriculumAssignmentJson);
        helper.setCalendar(CURRICULUM_PREFERENCES_ASSIGNMENT_LAST_FETCH_DATE_KEY, Calendar.getInstance());
    }

    /**
     * A missing or empty entry yields null; otherwise the parsed result is returned as JsonUtils
     * produces it.
     */
    public CurriculumAssignment getCurriculumAssignment(){
        String curriculumAssignmentJson = helper.getString(CURRICULUM_PREFERENCES_ASSIGNMENT_KEY, null);
        if (StringUtils.isEmpty(curriculumAssignmentJson)){
            return null;
        }
        return JsonUtils.fromJsonNoRethrow(curriculumAssignmentJson, CurriculumAssignment.class);
    }

    /**
     * Null until setCurriculumAssignment has run once.
     */
    public Calendar getLastCurriculumFetchDate(){
        return helper.getCalendar(CURRICULUM_PREFERENCES_ASSIGNMENT_LAST_FETCH_DATE_KEY, null);
    }

    /**
     * Null when no assignment is stored or when it carries no start date, and then no reminder is
     * scheduled.
     */
    public LocalDate getCurriculumStartDate(){
        CurriculumAssignment curriculumAssignment = getCurriculumAssignment();
        return curriculumAssignment != null ? curriculumAssignment.startDate : null;
    }
    
    /**
     * Falls back to the app's configured default curriculum when there is no assignment or the
     * assignment has no curriculum.
     */
    public Curriculum getCurriculum() {
        CurriculumAssignment curriculumAssignment = getCurriculumAssignment();
        if (curriculumAssignment == null || curriculumAssignment.curriculum == null) {
            return AppConfiguration.get().getDefaultCurriculum(appContext);
        }
        return curriculumAssignment.curriculum;
    }

    public void setInputActivationCode(String code){
        helper.setString(INPUT_ACTIVATION_CODE_KEY, code);
    }

    public String getInputActivationCode(){
        return helper.getString(INPUT_ACTIVATION_CODE_KEY, null);
    }

    public void setConsecutiveUnreadNotificationsCount(int count){
        helper.setInt(CURRICULUM_PREFERENCES_UNREAD_NOTIFICATION_COUNT_KEY, count);
    }

    /**
     * Returns 0 when the counter has never been written.
     */
    public int getConsecutiveUnreadNotificationsCount(){
        return helper.getInt(CURRICULUM_PREFERENCES_UNREAD_NOTIFICATION_COUNT_KEY, 0);
    }

    /**
     * Records the current wall-clock time, not a passed value; the getter returns 0 until this has
     * run.
     */
    public void setLastAlarmScheduledTime(){
        helper.setLong(CURRICULUM_PREFERENCES_LAST_ALARM_SCHEDULED_KEY, System.currentTimeMillis());
    }

    public long getLastAlarmScheduledTime(){
        return helper.getLong(CURRICULUM_PREFERENCES_LAST_ALARM_SCHEDULED_KEY, 0);
    }
}
