/*
 * A WebChromeClient that syncs cookies on every progress change, shows JavaScript alerts as
 * dialogs, and doubles the app cache quota when it fills. Page titles reach the parent activity
 * only once setParentActivity has been called; until then title updates are dropped.
 */
package com.lorbebex.common.android.uiutils;

import android.app.Activity;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class CookieSyncingWebChromeClient extends WebChromeClient {
	private Activity parentActivity;

	public CookieSyncingWebChromeClient()
	{
		parentActivity = null;
	}

	@Override
    public void onProgressChanged(WebView view, int newProgress) {
	    // Runs on each progress step, so cookies set by the page are flushed while it loads, not
	    // only at the end.
	    CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onReceivedTitle(WebView view, String title)
    {
    	if (parentActivity!=null)
    	{
    		parentActivity.setTitle(title);
    	}
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        return WebViewHelper.showSimpleDialogOnJavascriptAlert(parentActivity, message, result);
    }
    
    public void setParentActivity(Activity activity)
    {
    	parentActivity = activity;
    }

    @Override
    public void onReachedMaxAppCacheSize(final long spaceNeeded, final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the requested space regardless of totalUsedQuota; e.g. 5 MB needed yields a
        // 10 MB quota.
        quotaUpdater.updateQuota(2L * spaceNeeded);
    }
}
