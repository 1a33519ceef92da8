/*
 * A WebViewClient that forwards page-start, page-finish, URL-override and error events to a
 * Caller. On error it first replaces the page with a local no-connection message. After
 * releaseResources nulls the caller, every callback skips the caller, and shouldOverrideUrlLoading
 * returns false so the WebView loads the URL itself. WebViewActivity calls releaseResources from
 * onDestroy.
 */
package com.lorbebex.common.android.uiutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorbebex.resources.R;

public class CustomWebViewClient extends WebViewClient {
	private final Context appContext;
	private Caller caller;

    public interface Caller {
        void onReceivedError();
        boolean shouldOverrideUrlLoading(WebView view, String url);
        void onPageFinished(WebView view, String url);
        void onPageStarted(WebView view, String url, Bitmap favicon);
    }

	public CustomWebViewClient(Context appContext, Caller caller) {
		this.appContext = appContext;
		this.caller = caller;
	}

	@Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        if (!isActivityDestroyed()) {
            // Fills the charset wrapper string resource with utf-8 and the no-connection message,
            // then loads it with a null base URL in place of the failed page.
            final String data = appContext.getString(R.string.webview_charset_wrapper, "utf-8",
                    appContext.getString(R.string.webview_no_internet_connection_message));
            view.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
            caller.onReceivedError();
        }
    }

    /**
     * True when caller is null, either after releaseResources or when null was passed to the
     * constructor.
     */
    private boolean isActivityDestroyed() {
        return caller == null;
    }

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return isActivityDestroyed() ? false : caller.shouldOverrideUrlLoading(view, url);
	}

	public void releaseResources() {
	    caller = null;
	}

    @Override
    public void onPageFinished(WebView view, String url) {
        // super runs even after release; only the caller forwarding is skipped.
        super.onPageFinished(view, url);
        if (!isActivityDestroyed()) {
            caller.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (!isActivityDestroyed()) {
            caller.onPageStarted(view, url, favicon);
        }
    }
}
