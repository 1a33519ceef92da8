/*
 * Wraps a layout that holds a WebView and an optional loading view, tracks the page load state,
 * and forwards WebViewClient callbacks to a client set by the caller. The constructor installs an
 * internal WebViewClient that updates the state before delegating and hides the loading view when
 * a page finishes. With no client set, URL loads are never overridden. Back presses go through
 * WebViewHelper, and the page hears of them through JavaScript only after a load has finished
 * without error.
 */
package com.lorbebex.common.android.uiutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorbebex.resources.R;

public class WebViewLayoutHelper {

	/**
	 * NOT_STARTED lasts until the first page starts, and ERROR outlasts the onPageFinished of the
	 * load that failed.
	 */
	public enum WebViewState {NOT_STARTED, LOADING, ERROR, FINISHED};

	private final View layout;
	private WebViewState state;

	private final View loadingView;
	private final WebViewHelper webViewHelper;
	
	/**
	 * The caller's client, which may be null. Each callback reads it when it fires, so it can be
	 * set or replaced at any time.
	 */
	private WebViewClient client;

	public WebViewLayoutHelper(Context context, int layoutResource) {
		this(context, ViewGroup.inflate(context, layoutResource, null));
	}

	public WebViewLayoutHelper(Context context, View layoutView) {
		layout = layoutView;
		state = WebViewState.NOT_STARTED;

		// The layout must contain a view with id webview; the view with id loading is optional.
		WebView webView = (WebView) layoutView.findViewById(R.id.webview);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		loadingView = layoutView.findViewById(R.id.loading);
		// createWebViewHelper can be overridden by subclasses. It runs before the internal client
		// below is installed.
		webViewHelper = createWebViewHelper(webView);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				if (client != null) {
					result = client.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The state stays ERROR until the next page load starts.
				state = WebViewState.ERROR;
				if (client != null) {
					client.onReceivedError(view, errorCode, description, failingUrl);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				state = WebViewState.LOADING;

				WebViewActivity activity = (WebViewActivity) view.getContext();
				if (client != null) {
					client.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// An error reported during this load keeps the state at ERROR; otherwise the load
				// counts as FINISHED.
				state = (state == WebViewState.ERROR) ? state : WebViewState.FINISHED;
				setLoadingVisibility(View.GONE);

				WebViewActivity activity = (WebViewActivity) view.getContext();
				if (client != null) {
					client.onPageFinished(view, url);
				}
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				if (client != null) {
					client.onLoadResource(view, url);
				}
			}

			private void setLoadingVisibility(int visibility) {
				if (loadingView != null) {
					loadingView.setVisibility(visibility);
				}
			}
		});
	}

	protected WebViewHelper createWebViewHelper(WebView webView) {
		return new WebViewHelper(webView);
	}

	public WebViewState getState() {
		return state;
	}

	public View getLayout() {
		return layout;
	}

	public WebViewHelper getWebViewHelper() {
		return webViewHelper;
	}

	public void maybeDisconnectFromParent() {
		ViewGroup parent = (ViewGroup)layout.getParent();
		if (parent != null) {
			parent.removeView(layout);
		}
	}

	public void onDestroy() {
		webViewHelper.onDestroy();
	}
	
	public void setWebViewClient(WebViewClient client) {
		this.client = client;
	}

	public boolean onBackPressed() {
		// The page is notified only when the web view actually went back.
		boolean result = webViewHelper.onBackPressed();
		if (result) {
			maybeNotifyJavascriptOnBackPressed();
		}
		return result;
	}

	private void maybeNotifyJavascriptOnBackPressed() {
		// Runs only in the FINISHED state, so not during a load or after a failed one. The typeof
		// guard makes the call do nothing on pages without the handler.
		if (state == WebViewState.FINISHED) {
			webViewHelper.loadUrl(
					"javascript: if (typeof(window.onAndroidClientBackPressed) === 'function') {   onAndroidClientBackPressed(); }");
		}
	}
}
