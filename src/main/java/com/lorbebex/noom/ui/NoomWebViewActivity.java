/*
 * Reports each start and stop of this web view screen to the application, so it can keep its count
 * of visible activities balanced.
 */
package com.lorbebex.noom.ui;

import com.lorbebex.common.android.uiutils.WebViewActivity;
import com.lorbebex.noom.BaseApplication;

public class NoomWebViewActivity extends WebViewActivity {

	@Override
	protected void onStart() {
		super.onStart();
		BaseApplication.getApplication(this).increaseVisibleActivities(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		BaseApplication.getApplication(this).decreaseVisibleActivities(this);
	}
}
