/*
 * Configures a WebView for use inside an activity and handles its touch, back-key, lifecycle and
 * JavaScript dialog behaviour. The constructor makes this object the view's touch and long-click
 * listener, installs a CookieSyncingWebChromeClient and applies the shared settings.
 * attachToActivity must then give that client the parent activity, restoring saved state first
 * when there is any. The host drives onTouch and onBackPressed, and both can inject javascript:
 * URLs that call page functions only when the page defines them. Static helpers clear cookies and
 * cache, and turn page alert and confirm calls into SimpleDialogs whose title is taken from before
 * the first pipe character.
 */
package com.lorbebex.common.android.uiutils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.common.DensityUtils;
import com.solveren.android.exerciselogging.uiutils.memoryleaks.MemoryLeakUtils;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.AndroidVersionUtils;
import com.lorbebex.resources.R;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class WebViewHelper implements View.OnLongClickListener, View.OnTouchListener {

    /**
     * The managed view, set once in the constructor and returned by getWebView.
     */
    private WebView webView;
    /**
     * When false, onTouch only manages focus and never consumes an event.
     */
    private boolean shouldInterceptTouchEvents;
    private CookieSyncingWebChromeClient cookieSyncingWebChromeClient;
    
    /**
     * Pixel position of the last ACTION_DOWN seen while intercepting. It is cleared on the next
     * ACTION_UP, so each down is matched to at most one tap.
     */
    private Point lastTouchDownEvent;
    
    /**
     * URLs that onBackPressed steps past when going back. They are matched exactly against
     * WebView.getUrl().
     */
    private static final Set<String> NON_URLS = new HashSet<String>(Arrays.asList("about:blank"));

    public WebViewHelper(WebView webView) {
    	this.webView = webView;
    	
    	cookieSyncingWebChromeClient = new CookieSyncingWebChromeClient();
    	
    	//Touch events are only intercepted below Jelly Bean; there a short tap is reported to the page
    	//through a javascript touch end event (see onTouch).
    	if (AndroidVersionUtils.isVersionJellyBeanOrHigher()) {
    		shouldInterceptTouchEvents = false;
    	} else {
	    	shouldInterceptTouchEvents = true;
    	}
    	
    	webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(cookieSyncingWebChromeClient);
        webView.setHapticFeedbackEnabled(false);
        
        //We want to know when the user is touching the screen so that we can let JavaScript run certain handlers based on "touches."
        webView.setOnTouchListener(this);
        
        try {
        	// setOverScrollMode is looked up by reflection, so when the method is absent the call
        	// is skipped instead of failing.
        	Method method = WebView.class.getMethod("setOverScrollMode", int.class);
        	method.invoke(webView, 2); // 2 == OVER_SCROLL_NEVER, in old devices may not be found
        } catch (Throwable t) {
        	//Not exceptional, just a missing feature
        }
    	
		webView.setOnLongClickListener(this);

        //Set up the web view
        initializeWebViewSettings(webView, true);
	}
    
    /**
     * Applies the settings shared by every managed web view; it is static so that other web views
     * can get the same setup. Zoom and light touch are turned off and DOM storage, app cache and
     * file access are turned on, leaving only JavaScript to the caller.
     */
    public static void initializeWebViewSettings(WebView webView, boolean javascriptEnabled) {
    	WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(javascriptEnabled);
        
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setLightTouchEnabled(false);
        webViewSettings.setSupportZoom(false);
    }
    
    public void attachToActivityAndLoadUrl(Activity parentActivity, Bundle savedInstanceState, String url) {
    	attachToActivity(parentActivity, savedInstanceState);
    	loadUrl(url);
    }
    
    public void attachToActivity(Activity parentActivity, Bundle savedInstanceState) {
        // State is restored only when a saved bundle exists, which is when the activity is being
        // recreated.
        if (savedInstanceState != null) {
        	onRestoreInstanceState(savedInstanceState);
        }
        
        cookieSyncingWebChromeClient.setParentActivity(parentActivity);
    }
    
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
	    		// Focus is requested on both down and up, even when touches are not intercepted,
	    		// so that the focus check in onBackPressed can pass after the user has touched the
	    		// page.
	    		if (!v.hasFocus()) {
	    			v.requestFocus();
	    		}
				break;
				
			default:
				break;
		}
		
		if (!shouldInterceptTouchEvents) {
			// Returning false lets the web view handle the event normally.
			return false;
		}
		
		//getX() and getY() are pixel positions in the web view; they are converted to dips before being passed to the page.
		
		touchEndEvent: {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lastTouchDownEvent = new Point((int)event.getX(), (int)event.getY());
			}
			if ( (event.getAction() == MotionEvent.ACTION_UP) && (lastTouchDownEvent != null) ) {
				Point localLastTouchDownEvent = lastTouchDownEvent;
				// The stored down is cleared before measuring, so an up that follows no new down
				// is ignored.
				lastTouchDownEvent = null;
				
				// Distance in pixels between down and up. For example, down at (100,200) and up at
				// (106,208) gives sqrt(36+64) = 10, which is not below 10, so the touch is treated
				// as a drag and passed through.
				double dragDistance = Math.sqrt(Math.pow(localLastTouchDownEvent.x - event.getX(), 2) +
											    Math.pow(localLastTouchDownEvent.y - event.getY(), 2));
				
				if (dragDistance < 10) {
					//Cancel the touch event in the web view and report the tap to the page instead.
					webView.dispatchTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), event.getMetaState()));
					
					//Convert the pixel position to dips and execute the web function for the touch end event.
					int dpPositionX = (int) (event.getX() / DensityUtils.DIPX);
					// For example, if DensityUtils.DIPX and DIPY are both 2, a tap at (300,500)
					// pixels is reported as (150,250).
					int dpPositionY = (int) (event.getY() / DensityUtils.DIPY);
					
					// The typeof guard makes the call do nothing on pages that do not define
					// onAndroidTouchEndEvent.
					webView.loadUrl("javascript: if (typeof(window.onAndroidTouchEndEvent) === 'function') {   onAndroidTouchEndEvent(" + dpPositionX + ", " + dpPositionY + ");}");
					
					// The up event is consumed, so the web view sees only the cancel sent above.
					return true;
				}
			}
		}
		
		return false;
	}
    
    /**
     * Returns true when the web view went back, meaning the caller should not handle the key
     * itself. False leaves the default back handling to the activity.
     */
    public boolean onBackPressed() {
    	popNonUrlsOffBackStack();
    	
    	//If the web view is focused when the back button is pressed, allow web view to go "back" if there is something in history stack.
    	if (webView.hasFocus() && webView.canGoBack()) {
    		webView.goBack();
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Steps back past about:blank entries while history allows it, making at most 10 goBack calls
     * so the loop always ends.
     */
    private void popNonUrlsOffBackStack() {
    	int countCount = 10;
    	
		while (NON_URLS.contains(webView.getUrl()) && webView.canGoBack()) {
			webView.goBack();
			countCount--;
			
			if (countCount <= 0) {
				break;
			}
		}
	}

	public void onSaveInstanceState(Bundle outState) {
        // The saved bundle is later read back through onRestoreInstanceState, which
        // attachToActivity calls.
        webView.saveState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	webView.restoreState(savedInstanceState);
    }

    /**
     * Both clients are cleared before MemoryLeakUtils destroys the view. An exception from
     * setWebViewClient is logged to Crashlytics and cleanup continues; any other exception is
     * caught and dropped.
     */
    public void onDestroy() {
        try {
            webView.setWebChromeClient(null);
            
            try {
            	webView.setWebViewClient(null);
            } catch (Exception e) {
            	Crashlytics.logException(e);
            }
            
            MemoryLeakUtils.cleanupAndDestroyWebView(webView);
        }
        catch (Exception e) {
        }
    }
    
    public WebView getWebView() {
    	return webView;
    }

    /**
     * Removes every cookie and syncs the removal, then creates a temporary WebView only to clear
     * the application-wide cache, disk files included, and destroys it.
     */
    public static void clearWebViewCachesAndCookies(Context context) {
    	CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
    	CookieManager.getInstance().removeAllCookie();
    	cookieSyncManager.sync();

    	WebView webView = new WebView(context);
        webView.clearCache(true);
        webView.destroy();
    }
    
    /**
     * Returns true in every case, telling the WebView that the alert is handled here. With the
     * two-part split, "A|B|C" shows title "A" and text "B|C", while a message with no pipe keeps
     * the default title. Without a context or a message the alert is confirmed at once, so the
     * page is not left waiting.
     */
    public static boolean showSimpleDialogOnJavascriptAlert(Context context, String message, final JsResult result) {
    	if (context != null && message != null) {
	        String[] parts = message.split("\\|", 2);
	        String title = context.getString(R.string.default_alert_dialog_title);
	        if (parts.length == 2) {
	            title = parts[0];
	            message = parts[1];
	        }
	        
	        new SimpleDialog(context)
	        .withTitle(title)
	        .withText(message)
	        .withCancelable(false)
	        .withPositiveButton(R.string.simple_dialog_ok)
	        .withOnClickListener(
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        // Confirming releases the alert() call that is waiting in the page.
	                        result.confirm();
	                        dialog.dismiss();
	                    }
	                })
	        .show();
    	} else {
    		result.confirm();
    	}
        return true;
    }
    
    /**
     * Splits the title the same way as the alert helper. Yes maps to confirm, so the page's
     * confirm() returns true, and any other button maps to cancel. Without a context or a message
     * the dialog is cancelled at once, so the page sees false.
     */
    public static boolean showSimpleDialogOnJavascriptConfirm(Context context, String message, final JsResult result) {
    	if (context != null && message != null) {
	        String[] parts = message.split("\\|", 2);
	        String title = context.getString(R.string.default_alert_dialog_title);
	        if (parts.length == 2) {
	            title = parts[0];
	            message = parts[1];
	        }
	        
	        new SimpleDialog(context)
	        .withTitle(title)
	        .withText(message)
	        .withCancelable(false)
	        .withPositiveButton(R.string.simple_dialog_yes)
	        .withNegativeButton(R.string.simple_dialog_no)
	        .withOnClickListener(
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                        if (which == DialogInterface.BUTTON_POSITIVE) {
	                            result.confirm();
	                        }
	                        else {
	                            result.cancel();
	                        }
	                    }
	                })
	        .show();
    	} else {
    		result.cancel();
    	}
        return true;
    }

	/**
	 * Overrides the default chosen from the Android version in the constructor, starting with the
	 * next touch event.
	 */
	public void setShouldInterceptTouchEvents(boolean shouldInterceptTouchEvents) {
		this.shouldInterceptTouchEvents = shouldInterceptTouchEvents;
	}

	@Override
	public boolean onLongClick(View v) {
		//Consume long clicks to disable the default long-press behavior.
		return true;
	}

}
