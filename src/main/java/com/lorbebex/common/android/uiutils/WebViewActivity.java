/*
 * Hosts a WebView in an activity. onCreate reads the URL from the WEB_LINK extra or
 * getDefaultWeblink, attaches the JavaScript interfaces, and loads the page through
 * WebViewLayoutHelper only if it has not already started. As the CustomWebViewClient's Caller, it
 * handles wslaction links itself and sends other recognised links to external activities.
 * Subclasses change the layout, default URL, interfaces and UI setup through protected hooks.
 * Static helpers build or start launch intents carrying the extras that onCreate reads.
 */
package com.lorbebex.common.android.uiutils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.utils.AndroidVersionUtils;
import com.lorbebex.noom.NoomSchemaUtils;
import com.lorbebex.noom.pro.ProBuyScreenActivity;
import com.lorbebex.resources.R;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseFragmentActivity implements CustomWebViewClient.Caller {
	protected CustomWebViewClient customWebViewClient;
	protected WebViewLayoutHelper layoutHelper;

	public static final String WEB_LINK                 = "com.lorbebex.extra.weblink";
	public static final String SHOW_ACTIVITY_HEADER     = "com.lorbebex.extra.showheader";
	public static final String INTERCEPT_TOUCH_EVENTS   = "EXTRA_INTERCEPT_TOUCH_EVENTS";
	private static final String ACTIVITY_TITLE          = "EXTRA_ACTIVITY_TITLE";

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	}

	@Override
	public void onReceivedError() {
	}

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean didOverrideUrlLoading = false;  // we return 'false' unless we took some custom actions
		Uri uri = Uri.parse(url);
		// Prefix matches, so anything after the action name still triggers it.
		if (url.startsWith("wslaction://CLOSEACTIVITY"))
		{
            finish();
			didOverrideUrlLoading = true;
		} else if (url.startsWith("wslaction://LAUNCHBUYSCREEN")) {
			String clickSource = uri.getQueryParameter("source");
            ProBuyScreenActivity.launchBuyScreen(this, "via_web_view", clickSource);
			didOverrideUrlLoading = true;
        } else {
    		// Other URLs are taken over only when getIntentForOverride returns an intent; null
    		// leaves the WebView to load the URL normally.
    		Intent intent = getIntentForOverride(getApplicationContext(), url);
    		if (intent != null) {
        		try {
        			startActivity(intent);
        		} catch (ActivityNotFoundException e) {
        			// No installed app handles this link; the current page stays shown.
        		}
    			// Set even when no activity handled the intent, so the WebView never navigates to
    			// such a link.
    			didOverrideUrlLoading = true;
    		}
        }
		return didOverrideUrlLoading;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which setUpUi calls below.
		supportRequestWindowFeature(Window.FEATURE_PROGRESS);
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // The helper is built from the getLayout hook before setUpUi, which installs that layout
        // as the content view.
        layoutHelper = new WebViewLayoutHelper(this, getLayout());

		if (LocalConfigurationFlags.DEBUG_USER  && AndroidVersionUtils.isVersionKitKatOrHigher()) {
			android.webkit.WebView.setWebContentsDebuggingEnabled(true);
		}

		setUpUi();

		Intent intent = getIntent();

		String url = intent.getStringExtra(WEB_LINK);
		if(url == null) {
		    url = getDefaultWeblink();
		}
		initWebView(savedInstanceState);
        // Read after initWebView attaches the helper with the saved state. Only the ERROR and
        // NOT_STARTED states trigger a load, so a page already loading or loaded is not fetched
        // again.
        boolean shouldLoadWebView = (layoutHelper == null
                || layoutHelper.getState() == WebViewLayoutHelper.WebViewState.ERROR
                || layoutHelper.getState() == WebViewLayoutHelper.WebViewState.NOT_STARTED);
        // Each key becomes the JavaScript object name. They are added before loadUrl because
        // interfaces become visible to pages loaded after they are added.
        for(Map.Entry<String, Object> e: getJavaScriptInterfaces().entrySet()) {
            layoutHelper.getWebViewHelper().getWebView().addJavascriptInterface(e.getValue(), e.getKey());
        }
        if(url != null && shouldLoadWebView) {
            layoutHelper.getWebViewHelper().loadUrl(url);
        }
		setSupportProgressBarIndeterminateVisibility(false);

		// The action bar is shown when the extra is absent.
		boolean showActionBar = intent.getBooleanExtra(SHOW_ACTIVITY_HEADER, true);
		ActivityDecorator activityDecorator = new ActivityDecorator(this).showBackButtonWithoutTitle().setActionBarVisibilty(showActionBar);

		String title = intent.getStringExtra(ACTIVITY_TITLE);
		if (title != null) {
			activityDecorator.setTitle(title);
		}

		// Interception is switched off only when the extra is present and false; absent or true
		// keeps the helper's default.
		if (intent.hasExtra(INTERCEPT_TOUCH_EVENTS)) {
			if (!intent.getBooleanExtra(INTERCEPT_TOUCH_EVENTS, true)) {
				layoutHelper.getWebViewHelper().setShouldInterceptTouchEvents(false);
			}
		}
	}

    protected void setUpUi() {
        setContentView(layoutHelper.getLayout());
    }

    /**
     * Reads layoutHelper, so it is only valid after onCreate has built it; overrides can add
     * entries to the returned map.
     */
    protected Map<String, Object> getJavaScriptInterfaces() {
        Map<String, Object>  services = new HashMap<>();
        services.put("keyboardInterface", new KeyboardJavaScriptInterface(layoutHelper.getWebViewHelper().getWebView()));
        return services;
    }

    protected int getLayout() {
        return R.layout.webview_layout;
    }

    /**
     * null means no fallback; with no WEB_LINK extra either, onCreate loads nothing.
     */
    protected String getDefaultWeblink() {
        return null;
    }

    @Override
	public void onBackPressed()  {
		// The helper gets Back first and returns true if it consumed it; otherwise the activity
		// closes.
		if(!layoutHelper.onBackPressed()){
			finish();
		}
	}

	private void initWebView(Bundle savedInstanceState) {
		layoutHelper.getWebViewHelper().attachToActivity(this, savedInstanceState);
        // The anonymous subclass sets the activity title from the page title and does not call
        // super. As a result, Caller.onPageFinished is not reached through this client.
        customWebViewClient = new CustomWebViewClient(this, this) {
			@Override
			public void onPageFinished(WebView view, String url) {
				setTitle(view.getTitle());
			}
		};
		layoutHelper.setWebViewClient(customWebViewClient);
		// JavaScript alerts and confirms become dialogs owned by this activity.
		layoutHelper.getWebViewHelper().getWebView().setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
				return WebViewHelper.showSimpleDialogOnJavascriptAlert(WebViewActivity.this, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
                return WebViewHelper.showSimpleDialogOnJavascriptConfirm(WebViewActivity.this, message, result);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		layoutHelper.getWebViewHelper().onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		layoutHelper.getWebViewHelper().onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        layoutHelper.onDestroy();
		// Nulling the client's caller stops WebView callbacks that arrive after destruction from
		// reaching this activity.
		customWebViewClient.releaseResources();
        customWebViewClient = null;
	}

	/**
	 * Builds but does not start the intent; no title or touch extra is set, so onCreate falls back
	 * to its defaults.
	 */
	public static Intent getIntentForUrl(Context ctx, String url, boolean showTitleBar) {
		Intent intent = new Intent(ctx, WebViewActivity.class);
		intent.putExtra(WebViewActivity.WEB_LINK, url);
		intent.putExtra(WebViewActivity.SHOW_ACTIVITY_HEADER, showTitleBar);

		return intent;
	}

	/**
	 * Returns an intent only for links that should leave the WebView. Internal-scheme URIs are
	 * rewritten and viewed, and schema URIs get an intent from the schema helper. The video-site
	 * host, vnd.youtube:, openInExternalApp=true and mailto: links get a plain ACTION_VIEW. Every
	 * other URL returns null.
	 */
	public static Intent getIntentForOverride(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = null;
		if (NoomSchemaUtils.isNoomInternalSchemeUri(uri)) {
			uri = NoomSchemaUtils.rewriteNoomInternalSchemeUri(uri);
			intent = new Intent(Intent.ACTION_VIEW, uri);
		} else if (NoomSchemaUtils.isNoomSchemaUri(uri)) {
		    intent = NoomSchemaUtils.getIntentForOpenNoomUri(context, uri);
		} else {
			if (url.contains("http://www.youtube.com") ||
					url.startsWith("vnd.youtube:") ||
					url.contains("openInExternalApp=true") ||
					url.startsWith("mailto:")) {
				intent = new Intent(Intent.ACTION_VIEW, uri);
			}
		}
		return intent;
	}

	public static void startWebViewActivity(Context context, String url, boolean titleBarShown) {
		startWebViewActivity(context, url, titleBarShown, true);
	}

	public static void startWebViewActivity(Context context, String url, boolean titleBarShown, boolean overrideTouchInterceptionSettings) {
		// A title resource of 0 means no title; the overload below skips the extra for 0.
		WebViewActivity.startWebViewActivity(context, url, 0, titleBarShown, overrideTouchInterceptionSettings);
	}

	/**
	 * ACTIVITY_TITLE is private, so this overload is the only way the class sets a title; the
	 * resource is resolved to a string before launch.
	 */
	public static void startWebViewActivity(Context context, String url, int title, boolean titleBarShown, boolean overrideTouchInterceptionSettings) {
		Intent webIntent = new Intent(context, WebViewActivity.class);
		webIntent.putExtra(WebViewActivity.WEB_LINK, url);
		webIntent.putExtra(WebViewActivity.SHOW_ACTIVITY_HEADER, titleBarShown);
		webIntent.putExtra(INTERCEPT_TOUCH_EVENTS, overrideTouchInterceptionSettings);
		if (title != 0) {
			webIntent.putExtra(ACTIVITY_TITLE, context.getString(title));
		}
		context.startActivity(webIntent);
	}

	/**
	 * Item id for the debug-only entry, kept distinct from android.R.id.home handled below.
	 */
	private static final int MENU_CLEAR_COOKIES = Menu.FIRST;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (LocalConfigurationFlags.DEBUG_USER) {
			menu.add(Menu.NONE, MENU_CLEAR_COOKIES, Menu.NONE, "Clear cookies & cache");
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (LocalConfigurationFlags.DEBUG_USER) {
			if (item.getItemId() == MENU_CLEAR_COOKIES) {
				// The sync manager must exist before CookieManager is used, and the later sync
				// flushes the cookie removal to storage.
				CookieSyncManager.createInstance(this);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				CookieSyncManager.createInstance(this).sync();

				// clear the cache
				WebView webView = (WebView) findViewById(R.id.webview);
				webView.clearCache(true);
				// Closes the activity after clearing, so the next launch starts with no cookies or
				// cache.
				finish();
				return true;
			}
		}

		if (item.getItemId() == android.R.id.home) {
			// Respond to the action bar's Up/Home button.
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
