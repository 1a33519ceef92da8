/*
 * Weekly green-foods post data: a Monday start date, an optional comparison week, and green-food
 * counts for both weeks. Dates are held as Calendar objects but cross JSON as SQL date strings
 * through the annotated getters and setters, and getStartDateCalendar is kept out of JSON.
 * newForCurrentWeek and isForCurrentWeek both rely on getStartDateForCurrentWeek to find this
 * week's Monday.
 */
package com.solveren.shared.groups.model.post;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.solveren.common.utils.SqlDateUtils;

import java.util.Calendar;

public class GreenFoodsPostData extends GroupPostData
{
    private Calendar startDate;
    private Calendar compareWeek;
    public int numGreenFoods;
    public int numGreenFoodsInCompareWeek;


    protected GreenFoodsPostData()
    {
        super(Type.GREEN_FOODS);
    }

    public static GreenFoodsPostData newForCurrentWeek()
    {
        GreenFoodsPostData post = new GreenFoodsPostData();
        post.startDate = getStartDateForCurrentWeek();
        return post;
    }

    public boolean isForCurrentWeek()
    {
        Calendar currentWeek = getStartDateForCurrentWeek();
        return SqlDateUtils.timestampsAreOnTheSameDay(currentWeek, startDate);
    }

    @JsonIgnore
    public Calendar getStartDateCalendar()
    {
        return startDate;
    }

    @JsonGetter
    public String getStartDate()
    {
        return SqlDateUtils.getSQLDateString(startDate);
    }

    @JsonSetter("startDate")
    public void setStartDate(String timeStr)
    {
        this.startDate = SqlDateUtils.getCalendarFromLocalDateString(timeStr);
    }

    @JsonGetter
    public String getCompareWeek()
    {
        return compareWeek != null ? SqlDateUtils.getSQLDateString(compareWeek) : null;
    }

    @JsonSetter("compareWeek")
    public void setCompareWeek(String timeStr)
    {
        this.compareWeek = SqlDateUtils.getCalendarFromLocalDateString(timeStr);
    }

    public Calendar getEndDate()
    {
        // Works on a clone so that adding six days leaves startDate untouched; a Monday start
        // gives the Sunday that ends the week.
        Calendar end = (Calendar)startDate.clone();
        end.add(Calendar.DAY_OF_MONTH, 6);
        return end;
    }

    public void setNumGreenFoods(int numGreenFoods)
    {
        this.numGreenFoods = numGreenFoods;
    }

    public void setNumGreenFoodsInCompareWeek(int numGreenFoodsInCompareWeek)
    {
        this.numGreenFoodsInCompareWeek = numGreenFoodsInCompareWeek;
    }

    /**
     * Overload for code that already holds a Calendar; JSON input goes through the String setter
     * above.
     */
    public void setCompareWeek(Calendar compareWeek)
    {
        this.compareWeek = compareWeek;
    }

    public static Calendar getStartDateForCurrentWeek()
    {
        Calendar calendar = Calendar.getInstance();
        // Setting DAY_OF_WEEK moves within the calendar's current week, and the first day of that
        // week depends on locale. With a Sunday-first week, on a Sunday this lands on the next
        // day, so the check below steps back seven days to the previous Monday. The time of day
        // stays as it is now.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (calendar.compareTo(Calendar.getInstance()) > 0)
        {
            calendar.add(Calendar.DAY_OF_MONTH, -7);
        }
        return calendar;
    }
}
