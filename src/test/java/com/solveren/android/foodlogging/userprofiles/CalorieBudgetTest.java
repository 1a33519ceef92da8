package com.solveren.android.foodlogging.userprofiles;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lorbebex.calorific.caloriebudget.DailyCalorieBurnCalculator;
import com.lorbebex.calorific.caloriebudget.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The daily calorie budget from the user's profile, as the food day reads it. */
@RunWith(RobolectricTestRunner.class)
public class CalorieBudgetTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The food database is a process-wide singleton that outlives each test's application.
        new UserProfileTable(context).clearTable();
    }

    private static UserProfile profile(int daysAgo, UserProfile.Gender gender, float heightInCm, int age,
                                       UserProfile.ActivityLevel level, float weeklyLossInKg) {
        Calendar timestamp = Calendar.getInstance();
        timestamp.add(Calendar.DATE, -daysAgo);
        return new UserProfile(timestamp, gender, heightInCm, 75, age, level, weeklyLossInKg, 1500, 8,
                UserProfile.ChangeReason.PROFILE_CHANGE);
    }

    @Test
    public void todaysBudgetIsWorkedOutFromTheLastProfileAndSavedForToday() {
        UserProfileTable table = new UserProfileTable(context);
        table.saveProfileToDatabase(profile(3, UserProfile.Gender.MALE, 180, 30, UserProfile.ActivityLevel.MODERATELY_ACTIVE, 0.5f));

        // No weigh-in: 80 kg. Rest 10*80 + 6.25*180 - 5*30 + 5 = 1780, x1.55 = 2759, less 551 for 0.5 kg a week.
        assertEquals(2210, CalorieBudgetUtils.getCalorieBudgetForToday(context));
        assertEquals(2210, table.getLatestProfile().getCalorieBudget());
    }

    @Test
    public void withoutAProfileTheDefaultBudgetApplies() {
        assertEquals(UserProfile.DEFAULT_PROFILE.getCalorieBudget(), CalorieBudgetUtils.getCalorieBudgetForToday(context));
    }

    @Test
    public void budgetAddsExerciseAndNeverGoesBelowTheMinimum() {
        UserProfile woman = profile(0, UserProfile.Gender.FEMALE, 165, 40, UserProfile.ActivityLevel.SEDENTARY, 0.5f);
        // Rest 10*70 + 6.25*165 - 5*40 - 161 = 1370.25, x1.2 = 1644.3, less 551, plus 300 of exercise.
        assertEquals(1393, DailyCalorieBurnCalculator.getCalorieBudgetAdjustedForExercise(woman, 70, 300));
        // Without the exercise 1093 would be too little: the women's minimum holds.
        assertEquals(1200, DailyCalorieBurnCalculator.getCalorieBudgetAdjustedForExercise(woman, 70, 0));
        // An activity multiplier override replaces the level's: 1370.25 * 1.5 - 551 = 1504.
        woman.setActivityLevelMultiplierOverride(1.5f);
        assertEquals(1504, DailyCalorieBurnCalculator.getCalorieBudgetAdjustedForExercise(woman, 70, 0));
        UserProfile man = profile(0, UserProfile.Gender.MALE, 165, 40, UserProfile.ActivityLevel.SEDENTARY, 1f);
        assertEquals(1500, DailyCalorieBurnCalculator.getCalorieBudgetAdjustedForExercise(man, 70, 0));
    }
}
