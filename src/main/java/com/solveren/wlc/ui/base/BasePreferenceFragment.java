/*
 * Preference screen whose XML file name and title come from its arguments. getIntent packs both
 * into an intent for the simple preference activity. onViewCreated loads the named XML, sets the
 * title and builds a custom-preference helper and a Facebook session controller. The helper
 * reloads custom values on each resume and saves them on pause and stop. The controller is driven
 * by the same lifecycle callbacks.
 */
package com.solveren.wlc.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.Session;
import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.ui.common.FacebookSessionController;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.noom.preferences.CustomPreferenceHelper;
import com.lorbebex.noom.preferences.OnPreferenceFragmentCreatedListener;
import com.lorbebex.noom.preferences.SimplePreferenceActivity;
import com.lorbebex.resources.R;

public class BasePreferenceFragment extends PreferenceFragment implements FacebookSessionController.FacebookSessionListener {

	/**
	 * The argument keys are the text of these string resources, not the ids. Sender and reader
	 * both resolve them with getString, so they always match.
	 */
	public static final int KEY_PREFERENCE_XML_RES_ID = R.string.key_preference_file_name;
	public static final int KEY_PREFERENCE_TITLE_RES_ID = R.string.key_preference_settings_title;

	private FragmentContext context;
	private CustomPreferenceHelper helper;
	private FacebookSessionController controller;

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = new FragmentContext(this);
		
		final Bundle args = getArguments();
		final String filename = args.getString(getString(KEY_PREFERENCE_XML_RES_ID));
		// With a missing or empty file name, no preferences are loaded and no title is set, but
		// the helper and controller are still built.
		if (!StringUtils.isEmpty(filename)) {
			final String preferenceTitle = args.getString(getString(KEY_PREFERENCE_TITLE_RES_ID));
			context.setTitle(preferenceTitle);
			// Looks up an XML resource by its name in the app package. For example, a file name of
			// "settings" resolves to the id of res/xml/settings.xml.
			final int preferenceResId = getResources().getIdentifier(filename, "xml", context.getPackageName());
			addPreferencesFromResource(preferenceResId);
		}
		
		// Built after the XML is added, so the helper sees the loaded preference screen.
		helper = new CustomPreferenceHelper(getActivity(), getPreferenceScreen());
		controller = new FacebookSessionController(savedInstanceState, getActivity(), this);
		
		// correct the padding for the inner view
		final int padding = (int) context.getResources().getDimension(R.dimen.spacing_medium);
		// Only the left and right padding change, and both use the medium spacing dimension.
		view.setPadding(padding, 0, padding, 0);
		
		getListView().setSelector(R.drawable.list_selector);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, after onViewCreated, so listeners get the context, view and screen
		// that were built there.
		for (final OnPreferenceFragmentCreatedListener listener : AppConfiguration.get().getOnPreferenceFragmentCreatedListeners()) {
			listener.onCreated(context, getView(), getPreferenceScreen());			
		}
	}
	
	public static Intent getIntent(final Context context, final int filenameResId, final int titleResId) {
		// Resolves both resource ids to strings and delegates to the String overload.
		return getIntent(context, context.getString(filenameResId), context.getString(titleResId));
	}

	public static Intent getIntent(final Context context, final String filename, final String title) {
		final Intent intent = new Intent(context, SimplePreferenceActivity.class);
		intent.putExtra(context.getString(KEY_PREFERENCE_XML_RES_ID), filename);
		intent.putExtra(context.getString(KEY_PREFERENCE_TITLE_RES_ID), title);
		return intent;
	}
	
	@Override
	public void onPause() {
		// Saves custom values before the superclass pauses. onStop saves them again.
		helper.saveAll();
		super.onPause();
		controller.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		controller.onResume();
		// Custom preferences are set up again on each resume, after the controller resumes.
		helper.initializeCustomPreferences();
	}
	
	@Override
    public void onStop() {
        super.onStop();
        helper.saveAll();
    }
	
	@Override
    public void onSessionStateChange(Session session, Exception exception) {
        // do nothing
    }
	
	@Override
    public void onActivityResult(int fragmentRequestCode, int resultCode, Intent data) {
    	super.onActivityResult(fragmentRequestCode, resultCode, data);
    	controller.onActivityResult(fragmentRequestCode, resultCode, data);
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        controller.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      controller.onSaveInstanceState(outState);
    }
}
