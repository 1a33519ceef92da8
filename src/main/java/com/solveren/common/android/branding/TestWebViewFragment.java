/*
 * Sets the fragment's title from a test-branding string resource once its view exists. Later, once
 * the activity is created, it loads a URL taken from another test-branding resource into the web
 * view the superclass provides.
 */
package com.solveren.common.android.branding;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

import external.com.android.internal.ui.WebViewFragment;

/**
 * The page behind the test branding's custom drawer link.
 */
public class TestWebViewFragment extends WebViewFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentContext context = new FragmentContext(this);
        context.setTitle(R.string.drawer_custom_link_title__test);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        WebView webView = getWebView();
        webView.loadUrl(getString(R.string.custom_link_url__test));
    }
}
