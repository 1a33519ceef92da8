package com.lorbebex.noom.help;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solveren.common.android.AppConfiguration;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.noom.ui.NoomWebViewActivity;
import com.lorbebex.resources.R;

import external.com.android.internal.ui.WebViewFragment;

public class HelpWebViewFragment extends WebViewFragment {
    /**
     * Set in onViewCreated, which runs before onActivityCreated and shouldOverrideUrlLoading use
     * it.
     */
    private FragmentContext context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = new FragmentContext(this);
        context.setTitle(R.string.home_menu_help);
        context.elevateActionBar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String helpUrl = AppConfiguration.get().getURLForHelp(context);
        WebView webView = getWebView();
        // JavaScript is enabled for the help page only.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(helpUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // With no original URL yet, this is the first page, so it loads in place. After that, each
        // navigation leaves this view.
        if (view.getOriginalUrl() == null) {
            view.loadUrl(url);
        } else {
            // If we are overriding URL (from our initial override)
            // we should forward it to NoomWebViewActivity as if it was called from it initially

            Intent intent = NoomWebViewActivity.getIntentForOverride(context, url);
            if (intent == null) {  // no one needs this URL
                // Open the URL in the internal web browser
                intent = NoomWebViewActivity.getIntentForUrl(context, url, true);
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this link; the help page stays shown.
            }
        }
        // Both branches handle the URL themselves, so true is always returned.
        return true;
    }
}
