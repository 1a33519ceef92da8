/*
 * Hosts the exercise-tracking settings: it sets the screen title and fills the activity with a
 * single ExercisePreferenceFragment through ActivityDecorator.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.resources.R;

public class ExercisePreferenceActivity extends BaseFragmentActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActivityDecorator decorator = new ActivityDecorator(this);

        decorator.setTitle(R.string.preferences_title_exercise_tracking).setupWithSingleFragment(new ExercisePreferenceFragment());
    }
}
