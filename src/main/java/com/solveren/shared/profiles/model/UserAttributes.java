/*
 * Holds a user's physical attributes with the time they were last updated. Values are set only
 * through the full constructor, and there are no setters, so an instance cannot change once built.
 */
package com.solveren.shared.profiles.model;

import com.lorbebex.calorific.caloriebudget.UserProfile;

import java.util.Calendar;

public class UserAttributes
{
    private String                  accessCode;

    private float                   heightInCm;
    private UserProfile.Gender      gender;
    private int                     age;

    private Calendar                timeUpdated;

    /**
     * An instance made here keeps null accessCode, gender and timeUpdated and a zero height and
     * age, because no setter exists to fill them later.
     */
    public UserAttributes() {
        super();
    }

    public UserAttributes(String accessCode, float heightInCm, UserProfile.Gender gender,
            int age, Calendar timeUpdated)
    {
        this.accessCode = accessCode;
        this.heightInCm = heightInCm;
        this.gender = gender;
        this.age = age;
        this.timeUpdated = timeUpdated;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public float getHeightInCm() {
        return heightInCm;
    }

    public UserProfile.Gender getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public Calendar getTimeUpdated() {
        return timeUpdated;
    }
}
