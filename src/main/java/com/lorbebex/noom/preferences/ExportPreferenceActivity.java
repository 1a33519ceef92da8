/*
 * Hosts the export settings: it sets the screen title and fills the activity with a single
 * ExportPreferenceFragment through ActivityDecorator.
 */
package com.lorbebex.noom.preferences;

import android.os.Bundle;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.resources.R;

public class ExportPreferenceActivity extends BaseFragmentActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActivityDecorator decorator = new ActivityDecorator(this);

        decorator.setTitle(R.string.preferences_title_export).setupWithSingleFragment(new ExportPreferenceFragment());
    }
}
