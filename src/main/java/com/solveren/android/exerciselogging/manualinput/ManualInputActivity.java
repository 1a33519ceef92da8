/*
 * The fragment is created in onCreate, before the menu is built, so onCreateOptionsMenu can hand
 * it the save item. The fragment is made anew on every create.
 */
package com.solveren.android.exerciselogging.manualinput;

import android.os.Bundle;
import android.view.Menu;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.resources.R;

/**
 * Hosts ManualInputFragment, with the save item in the action bar handled by the fragment.
 */
public class ManualInputActivity extends BaseFragmentActivity {
	private ManualInputFragment manualInputFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manualInputFragment = new ManualInputFragment();
		new ActivityDecorator(this).setTitle(R.string.manual_input_title).setDisplayHomeAsUpEnabled(true)
				.setupWithSingleFragment(manualInputFragment);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.manual_input_menu, menu);
		// The fragment is the save item's click listener, so it must implement
		// MenuItem.OnMenuItemClickListener.
		menu.findItem(R.id.manual_input_save).setOnMenuItemClickListener(manualInputFragment);
		return super.onCreateOptionsMenu(menu);
	}
}
