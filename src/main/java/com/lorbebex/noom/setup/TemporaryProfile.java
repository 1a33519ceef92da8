/*
 * Keeps the answers from the setup screens in one lazily created shared instance whose public
 * fields the page controllers read and overwrite. Its starting values come from Constants, so
 * Constants.initializeFromResources must already have run when the instance is first requested.
 */
package com.lorbebex.noom.setup;

import com.lorbebex.calorific.caloriebudget.UserProfile;

/**
 * Stores values of user profile properties those were acquired on the setup screens.
 */
public class TemporaryProfile {
    public UserProfile.Gender gender;
    public int age;
    public float heightCm;
    public float weightKg;
    public float targetWeightKg;
    public float weightLossPerWeekKg;

    public boolean doSmartDefaults = true;
    public boolean isFinished = false;

    /**
     * Height default follows the default gender, not the gender field later set by the user.
     */
    private TemporaryProfile() {
        gender = Constants.getDefaultGender();
        age = Constants.getDefaultAge();
        heightCm = (Constants.getDefaultGender() == UserProfile.Gender.MALE ?
                Constants.getDefaultHeightMaleCm() : Constants.getDefaultHeightFemaleCm());
        weightKg = Constants.getDefaultWeightKg();
        targetWeightKg = Constants.getDefaultTargetWeightKg();
        weightLossPerWeekKg = Constants.getDefaultWlPerWeekKg();
    }

    private static TemporaryProfile instance = null;

    /**
     * Created on first call and then reused; nothing shown here clears it, so values persist until
     * the process ends.
     */
    public static TemporaryProfile getInstance() {
        if (instance == null) {
            instance = new TemporaryProfile();
        }
        return instance;
    }
}
