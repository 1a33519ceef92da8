/*
 * Process-wide cache in front of the activity tables that keeps the current ActivityDay in memory.
 * Each recorded step or activity level first checks for a change of day, which flushes the old
 * day, passes its total to the OnNewDayListener, and loads or creates the new day. flush writes to
 * both tables; it runs on a day switch, when more than an hour has passed since the last flush, or
 * when called directly. The daily summary list is loaded from the summaries table on demand and
 * patched with the live count of the current day.
 */
package com.lorbebex.activitymonitor.database;

import com.lorbebex.activitymonitor.ActivityDay;
import com.lorbebex.activitymonitor.ActivityDaySummary;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ActivityCache {
    /**
     * Singleton: only the database passed to the first getInstance call is used, and later
     * arguments are ignored.
     */
    private static ActivityCache instance = null;

    private ActivityMonitorEntriesTable activityTable;
    private ActivityDailySummariesTable summariesTable;

    private List<ActivityDaySummary> dailySummaries;
    private ActivityDay currentDay;
    private OnNewDayListener newDayListener;
    private Calendar timeOfLastFlush;

    public static synchronized ActivityCache getInstance(ActivityMonitorDatabase database) {
        if (instance == null) {
            instance = new ActivityCache(database);
        }
        return instance;
    }

    private ActivityCache(ActivityMonitorDatabase database) {
        this.activityTable = new ActivityMonitorEntriesTable(database);
        this.summariesTable = new ActivityDailySummariesTable(database);
        // Loads today's stored day if there is one; a newly created day is saved at once, so the
        // summaries table gets a row for today.
        this.currentDay = this.activityTable.getActivityDay(Calendar.getInstance());
        if (this.currentDay == null) {
            this.currentDay = new ActivityDay(Calendar.getInstance());
            flush();
        }
        timeOfLastFlush = Calendar.getInstance();
    }

    public void setOnNewDayListener(OnNewDayListener listener) {
        this.newDayListener = listener;
    }

    public boolean updateCurrentDayIfNecessary(Calendar date) {
        boolean result = false;

        // If we have switched days, we need to start a new activity day.
        if (this.currentDay != null && !this.currentDay.isPartOfThisDay(date)) {
            flush();

            if (newDayListener != null) {
                // The listener sees the total of the day being left, because currentDay is
                // replaced only afterwards.
                newDayListener.onSwitchToNewDay(this.currentDay.getTotalStepCount());
            }

            this.currentDay = this.activityTable.getActivityDay(date);
            result = true;
        }

        // Covers a day with no stored entries, for which the table lookup returns null, and an
        // empty cache.
        if (this.currentDay == null) {
            this.currentDay = new ActivityDay(date);
            result = true;
        }

        return result;
    }

    /**
     * Compares against the current clock, not the record's time. Example: after a flush at 09:10,
     * a record at 10:05 does not flush, but one at 10:11 does, because 09:11 is after 09:10.
     */
    private void maybeFlush() {
        Calendar oneHourBeforeNow = Calendar.getInstance();
        oneHourBeforeNow.add(Calendar.HOUR, -1);
        if (oneHourBeforeNow.after(this.timeOfLastFlush)) {
            this.flush();
        }
    }

    /**
     * The cached list is reused only if it has an entry for today; a null list, or one with no
     * entry for today once the date has changed, forces a reload.
     */
    private boolean dailySummariesNeedsRefresh() {
        boolean result = true;
        if (dailySummaries != null) {
            Calendar now = Calendar.getInstance();

            for (ActivityDaySummary day : dailySummaries) {
                if (day.isPartOfThisDay(now)) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    public List<ActivityDaySummary> getDailySummaries() {
        if (dailySummariesNeedsRefresh()) {
            this.dailySummaries = this.summariesTable.getAllDays();
        }

        // Stored totals lag until the next flush, so the entry for the current day gets the
        // in-memory count. The match uses Calendar.equals, so only an entry whose date is exactly
        // equal is patched.
        for (ActivityDaySummary day : this.dailySummaries) {
            Calendar entryDate = day.getDate();
            Calendar currentDate = this.currentDay.getDate();
            if (entryDate.equals(currentDate)) {
                day.setTotalStepCount(this.currentDay.getTotalStepCount());
            }
        }

        // The list cannot be changed through this view, but its entries are the cached objects
        // themselves.
        return Collections.unmodifiableList(this.dailySummaries);
    }

    public int getTotalStepsSum() {
        return this.summariesTable.getTotalStepsSum();
    }

    public ActivityDay getCurrentDay() {
        return this.currentDay;
    }

    public ActivityDay getDay(Calendar date) {
        ActivityDay result;
        
        if (this.currentDay != null && this.currentDay.isPartOfThisDay(date)){
        	result = this.currentDay;
        } else {
        	result = this.activityTable.getActivityDay(date);
        }
        
        return result;
    }

    public int getTotalStepsOnDay(Calendar date) {
        int result;

        ActivityDay day = getDay(date);
        if (day == null) {
            // Falls back to the summaries table when no detailed entries exist for that day, and
            // returns 0 when neither has data.
            ActivityDaySummary summary = this.summariesTable.getSummaryForDate(date);
            result = (summary != null) ? summary.getTotalStepCount() : 0;
        } else {
            result = day.getTotalStepCount();
        }

        return result;
    }

    public void recordActivityLevel(Calendar time, int level) {
        updateCurrentDayIfNecessary(time);
        this.currentDay.recordActivityLevel(time, level);
        maybeFlush();
    }

    public void recordStep(Calendar time, double force) {
        updateCurrentDayIfNecessary(time);
        this.currentDay.recordStep(time, force);
        maybeFlush();
    }

    /**
     * Unlike the record methods, this does no day-change check, so the count goes onto whichever
     * day is current.
     */
    public void updateTotalStepCount(int stepCount) {
        this.currentDay.setTotalStepCount(stepCount);
        maybeFlush();
    }

    public void flush() {
        this.activityTable.saveActivityDay(this.currentDay);
        this.summariesTable.addOrUpdateSummaryForDay(this.currentDay);
        timeOfLastFlush = Calendar.getInstance();
    }

    public void invalidateDailySummaries() {
        // Makes the next getDailySummaries call reload from the table; replication calls this
        // after writing downloaded summaries.
        dailySummaries = null;
    }

    public Calendar getFirstDayInHistory() {
        return activityTable.getFirstDayInHistory();
    }

    public interface OnNewDayListener {
        void onSwitchToNewDay(int yesterdaysSteps);
    }
}
