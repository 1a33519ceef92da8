/*
 * Maps a gender to its localized label; any value other than MALE, null included, yields the
 * female string.
 */
package com.solveren.wlc.profiles.data;

import android.content.Context;

import com.lorbebex.calorific.caloriebudget.UserProfile;
import com.lorbebex.resources.R;

public class ProfileUtils {

    public static String getGenderString(Context context, UserProfile.Gender gender) {
        if (gender == UserProfile.Gender.MALE)
            return context.getString(R.string.profile_male);
        else
            return context.getString(R.string.profile_female);
    }
}
