package com.solveren.android.groups.model.post;

import com.solveren.shared.groups.model.post.MealTransparencyPostData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * One week of a meal transparency post as a group of the expandable list: the week's meal total,
 * its members with their own counts, and whether the group is the one expanded.
 */
public class MealTransparencyListParent {

    /**
     * A member's access code with the number of meals they logged that week.
     */
    public static class MemberMealTuple {
        private final String accessCode;
        private final int mealsLogged;

        public MemberMealTuple(String accessCode, int mealsLogged) {
            this.accessCode = accessCode;
            this.mealsLogged = mealsLogged;
        }

        public String getAccessCode() {
            return accessCode;
        }

        public int getMealsLogged() {
            return mealsLogged;
        }
    }

    private final Calendar startDate;
    private final int count;
    private final List<MemberMealTuple> memberList;
    private boolean selected;

    /**
     * Members keep the order of the week's members map.
     */
    public MealTransparencyListParent(MealTransparencyPostData.WeeklyMealData weeklyData) {
        this.startDate = weeklyData.getStartDateCalendar();
        this.count = weeklyData.getTotalMeals();
        this.memberList = new ArrayList<MemberMealTuple>();
        for (Map.Entry<String, Integer> member : weeklyData.getMembersMap().entrySet()) {
            memberList.add(new MemberMealTuple(member.getKey(), member.getValue()));
        }
    }

    /**
     * The Monday the week starts on.
     */
    public Calendar getStartDate() {
        return startDate;
    }

    public int getCount() {
        return count;
    }

    public List<MemberMealTuple> getMemberList() {
        return memberList;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
