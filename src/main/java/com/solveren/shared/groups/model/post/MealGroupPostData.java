/*
 * Post data for an AUTO_POST_FOOD post, holding a meal's time slot and its food entries. In memory
 * the entries are DisplayableFoodEntry objects. In JSON they appear as foodEntryList, a list of
 * strings that are each entry's own toJson form, and setFoodEntryList parses them back with
 * fromJson. getDisplayableFoodEntryList is ignored by Jackson, so the objects are not written a
 * second time.
 */
package com.solveren.shared.groups.model.post;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.calorific.foodlogging.DisplayableFoodEntry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MealGroupPostData extends GroupPostData
{
    private List<DisplayableFoodEntry> foodEntryList;
    private TimeSlot timeSlot;

    /**
     * Reached by Jackson through the subtype mapping in GroupPostData. It starts with an empty
     * list so that getFoodEntryList works before any data is set.
     */
    protected MealGroupPostData() {
        super(GroupPostData.Type.AUTO_POST_FOOD);
        foodEntryList = new ArrayList<DisplayableFoodEntry>();
    }

    public MealGroupPostData(String message, String imageURL, List<DisplayableFoodEntry> foodEntryList,
            TimeSlot timeSlot) {
        super(message, imageURL, GroupPostData.Type.AUTO_POST_FOOD);
        this.foodEntryList = foodEntryList;
        this.timeSlot = timeSlot;
    }

    public static GroupPostData createMealPostData(String message, String imageURL,
            List<DisplayableFoodEntry> foodEntryList, TimeSlot timeSlot) {
        return new MealGroupPostData(message, imageURL, foodEntryList, timeSlot);
    }

    @JsonIgnore
    public List<DisplayableFoodEntry> getDisplayableFoodEntryList()
    {
        return foodEntryList;
    }

    public List<String> getFoodEntryList()
    {
        List<String> foodEntryListJSON = new LinkedList<String>();
        for (DisplayableFoodEntry foodEntry : foodEntryList)
        {
            foodEntryListJSON.add(foodEntry.toJson());
        }
        return foodEntryListJSON;
    }

    public TimeSlot getTimeSlot()
    {
        return timeSlot;
    }

    public void setFoodEntryList(List<String> foodEntryListJSON)
    {
        // Replaces the whole list rather than appending to it; a null argument fails in the loop.
        this.foodEntryList = new LinkedList<DisplayableFoodEntry>();
        for (String foodEntryJSON : foodEntryListJSON)
        {
            this.foodEntryList.add(DisplayableFoodEntry.fromJson(foodEntryJSON));
        }
    }

    public void setTimeSlot(TimeSlot timeSlot)
    {
        this.timeSlot = timeSlot;
    }
}
