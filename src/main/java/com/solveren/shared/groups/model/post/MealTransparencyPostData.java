/*
 * Meal-transparency post data: per-week counts of the meals logged by each group member and on
 * each day of the week. createWeeklyMealDataList first builds zeroed weeks, newest first, from the
 * current week back to the creation week. addMealsLoggedCount then adds each member-day record to
 * the first matching week, so the two must run in that order. Each week crosses JSON as startDate,
 * members and dayOfWeek, through both the Jackson accessors and the deprecated org.json methods,
 * and the post holds the weeks under mealData.
 */
package com.solveren.shared.groups.model.post;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.SqlDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealTransparencyPostData extends GroupPostData
{

    /**
     * JSON form of one entry of a week's member map: an access code and its meal count.
     */
    public static class MemberCount
    {
        public final String accessCode;
        public final int count;

        @JsonCreator
        public MemberCount(@JsonProperty("accessCode") String accessCode,
                           @JsonProperty("count") int count)
        {
            this.accessCode = accessCode;
            this.count = count;
        }
    }

    /**
     * JSON form of one mealsOnDay slot: day is the offset from the week's start date, 0 for the
     * start Monday, and count is the number of meals on that day.
     */
    public static class DayCount
    {
        public final int day;
        public final int count;

        @JsonCreator
        public DayCount(@JsonProperty("day") int day,
                        @JsonProperty("count") int count)
        {
            this.day = day;
            this.count = count;
        }
    }
    public static class WeeklyMealData
    {
        private Calendar startDate; //monday
        /**
         * A TreeMap keyed by access code, so members are written in sorted key order;
         * addMealsLoggedCount counts only the codes present here.
         */
        private Map<String, Integer> members;
        /**
         * Slot i holds the meals on the day i days after startDate; both building constructors
         * create seven slots.
         */
        private int[] mealsOnDay;
        

        /**
         * Leaves every field null for Jackson to fill through the annotated setters.
         */
        public WeeklyMealData(){}

        /**
         * Every listed member starts at zero; a repeated name collapses into one key.
         */
        public WeeklyMealData(Calendar date, List<String> membersList){
            startDate = date;
            members = new TreeMap<String, Integer>();
            for(String member : membersList){
                members.put(member, 0);
            }
            mealsOnDay = new int[7];
        }

        @Deprecated
        public WeeklyMealData(JSONObject jsonObject) throws JSONException    
        {
            //get the start date
            String timeStr = jsonObject.optString("startDate");
            if( timeStr != null )
            {
                this.startDate = SqlDateUtils.getCalendarFromLocalDateString(timeStr);
            }

            //get the meals eaten by each member, persisted as a json array
            this.members = new TreeMap<String, Integer>();
            final JSONArray membersJson = jsonObject.getJSONArray("members");
            for(int i = 0; i< membersJson.length(); i++)
            {
                final JSONObject member = membersJson.getJSONObject(i);
                final String accessCode = member.getString("accessCode");
                final int count = member.optInt("count", 0);
                this.members.put(accessCode, count);
            }

            //get the meals list on each day of the week, persisted as a json array
            this.mealsOnDay = new int[7];
            final JSONArray dayOfWeekJSON = jsonObject.getJSONArray("dayOfWeek");
            for (int i = 0; i < dayOfWeekJSON.length(); i++) {
                final JSONObject day = dayOfWeekJSON.getJSONObject(i);
                // The day value indexes the seven-slot array directly, so it must lie in 0..6; a
                // missing count reads as 0.
                final int dayOfWeek = day.getInt("day");
                final int count = day.optInt("count", 0);
                mealsOnDay[dayOfWeek] = count;
            }
          
        }
        @Deprecated
        public JSONObject toJSONObject() throws JSONException
        {
            // Writes the same keys and shapes that Jackson writes through getStartDate, getMembers
            // and getDayOfWeek.
            JSONObject result = new JSONObject();
            result.put("startDate", SqlDateUtils.getSQLDateString(startDate));

            final JSONArray memberArray = new JSONArray();
            for(Map.Entry<String,Integer> entry : members.entrySet())
            {
                JSONObject memberObject = new JSONObject();
                memberObject.put("accessCode", entry.getKey());
                memberObject.put("count", entry.getValue());
                memberArray.put(memberObject);
            }
            result.put("members", memberArray);

            // add each days into the json object
            final JSONArray dayOfWeekArray = new JSONArray();
            for (int i = 0; i < mealsOnDay.length; i++) {
                JSONObject day = new JSONObject();
                day.put("day", i);
                day.put("count", mealsOnDay[i]);
                dayOfWeekArray.put(day);
            }
            result.put("dayOfWeek", dayOfWeekArray);

            return result;  
        }

        @JsonIgnore
        public Map<String, Integer> getMembersMap()
        {
            return members;
        }

        @JsonIgnore
        public Calendar getStartDateCalendar()
        {
            return startDate;
        }

        @JsonIgnore
        public int getTotalMeals()
        {
            int sum = 0;
            for (int num : mealsOnDay) {
                sum += num;
            }
            return sum;
        }

        @JsonIgnore
        public int getMealsUpToDayOfWeek(Calendar day) {
            // Sums slot 0 through the offset of day from startDate, wrapped to the week with % 7.
            // With a Monday start, a Wednesday gives offset 2 and sums slots 0, 1 and 2; a
            // Wednesday nine days on gives 9 % 7 = 2 as well.
            final int difference = DateUtils.getDayDifference(startDate, day) % 7;
            int sum = 0;
            for (int i = 0; i < difference + 1; i++) {
                sum += mealsOnDay[i];
            }
            return sum;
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
        public List<DayCount> getDayOfWeek()
        {
            final List<DayCount> results = new ArrayList<DayCount>(mealsOnDay.length);
            for (int i = 0; i < mealsOnDay.length; i++) {
                final DayCount dayCount = new DayCount(i, mealsOnDay[i]);
                results.add(dayCount);
            }
            return results;
        }

        @JsonSetter("dayOfWeek")
        public void setDayOfWeek(List<DayCount> dayCounts)
        {
            // The array length follows the list size, and counts are placed by list position, in
            // the order getDayOfWeek writes them.
            mealsOnDay = new int[dayCounts.size()];
            for (int i = 0; i < mealsOnDay.length; i++) {
                mealsOnDay[i] = dayCounts.get(i).count;
            }
        }

        @JsonGetter
        public List<MemberCount> getMembers()
        {
            final List<MemberCount> memberCounts = new ArrayList<MemberCount>(members.keySet().size());
            for (Map.Entry<String, Integer> entry : members.entrySet()) {
                final MemberCount memberCount = new MemberCount(entry.getKey(), entry.getValue());
                memberCounts.add(memberCount);
            }
            return memberCounts;
        }

        @JsonSetter("members")
        public void setMembers(List<MemberCount> memberCounts)
        {
            // Rebuilds the TreeMap from the list; if an access code repeats, its last count wins.
            this.members = new TreeMap<String, Integer>();
            for (MemberCount memberCount : memberCounts) {
                this.members.put(memberCount.accessCode, memberCount.count);
            }
        }
    }
    private List<WeeklyMealData> weeklyMealDataList;

    public MealTransparencyPostData()
    {
        super(GroupPostData.Type.MEAL_TRANSPARENCY);
        weeklyMealDataList = new ArrayList<WeeklyMealData>();
    }

    /**
     * Creates a list of weekly meal data starting from the beginning of the current week all the way back to the
     * week of the given creation time. It initializes them with zero values.
     *
     * Weeks are defined by Monday (start day) as the first day of the week, and Sunday (end day) as the last day of the week
     */
    public void createWeeklyMealDataList(Calendar timeCreated, List<String> members){
        Calendar startWeek = getMondayOfWeekForDay(timeCreated);
        // Zeroing the time makes the bound the first instant of the creation week, so the backward
        // walk below, which keeps today's weekday and time, still includes that week.
        startWeek.set(Calendar.HOUR_OF_DAY, 0);
        startWeek.set(Calendar.MINUTE, 0);
        startWeek.set(Calendar.SECOND, 0);
        startWeek.set(Calendar.MILLISECOND, 0);
        Calendar currentDay = Calendar.getInstance();
        // Example: created on a Wednesday two weeks back and run on a Thursday, this appends three
        // weeks, newest first: this Monday, last Monday and the Monday two weeks back. Each added
        // Monday keeps the current time of day; only the bound is zeroed.
        while(currentDay.compareTo(startWeek) >= 0){
            weeklyMealDataList.add(new WeeklyMealData(getMondayOfWeekForDay(currentDay), members));
            currentDay.add(Calendar.DAY_OF_MONTH, -7);
        }
    }
    
    public static Calendar getMondayOfWeekForDay(Calendar day)
    {
        // Works on a clone, so the caller's Calendar is unchanged. In a Sunday-first week, setting
        // DAY_OF_WEEK can land after day, so the check steps back seven days; for a Sunday this
        // gives the Monday six days earlier.
        Calendar calendar = (Calendar)day.clone();
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (calendar.compareTo(day) > 0)
        {
            calendar.add(Calendar.DAY_OF_MONTH, -7);
        }
        return calendar;
    }

    /**
     * Aggregates the list of meal count information passed to it into the matching weeks.
     * @param mealsLoggedList A list of members' meal counts for a given day
     */
    public void addMealsLoggedCount(List<GroupMemberMealData> mealsLoggedList){
        // Each record goes to the first week, in list order, for which
        // DateUtils.isTimestampAfterDate(week.startDate, dateConsumed) is false. With the
        // newest-first order from createWeeklyMealDataList, that is the latest week passing the
        // check. A record that matches no week is dropped.
        for(GroupMemberMealData mealsLogged : mealsLoggedList)
        {
            for(WeeklyMealData week : weeklyMealDataList)
            {
                if( !DateUtils.isTimestampAfterDate(week.startDate, mealsLogged.dateConsumed) )
                {
                    if( week.members.containsKey(mealsLogged.accessCode) )
                    {
                        // increment the meal count for the given access code
                        int count = week.members.get(mealsLogged.accessCode) + mealsLogged.mealsLogged;
                        week.members.put(mealsLogged.accessCode, count);

                        //increment the meals logged array
                        int day = DateUtils.getDayDifference(week.startDate, mealsLogged.dateConsumed);
                        if( day >= 0 && day < 7)
                        {
                            week.mealsOnDay[day] += mealsLogged.mealsLogged;
                        }
                    }
                    // Stops the scan at the first matching week even when the member is absent
                    // from it, so such a record is not counted in any older week.
                    break;
                }
            }
        }
    }

    @JsonGetter
    public List<WeeklyMealData> getMealData()
    {
        return weeklyMealDataList;
    }

    @JsonSetter("mealData")
    public void setMealData(List<WeeklyMealData> weeklyMealDataList)
    {
        // Stores the given list itself, so later addMealsLoggedCount calls update that same list.
        this.weeklyMealDataList = weeklyMealDataList;
    }

    /**
     * A simple class to wrap around meal count information.
     */
    public static class GroupMemberMealData{
        /**
         * addMealsLoggedCount reads these private fields directly, which Java allows from the
         * enclosing class.
         */
        private String accessCode;
        private int mealsLogged;
        private Calendar dateConsumed;

        public GroupMemberMealData(String accessCode, int mealsLogged, Calendar dateConsumed){
            this.accessCode = accessCode;
            this.mealsLogged = mealsLogged;
            this.dateConsumed = dateConsumed;
        }
    }
}
