/*
 * Lets page JavaScript show or hide the soft keyboard for the given WebView. The input method
 * service is looked up once from the WebView's context at construction.
 */
package com.lorbebex.common.android.uiutils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class KeyboardJavaScriptInterface {
	private InputMethodManager inputMethodManager;
	private WebView webView;
	
	public KeyboardJavaScriptInterface(WebView webview)
	{
		inputMethodManager = (InputMethodManager) webview.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		this.webView = webview;
	}
	
	@JavascriptInterface
	public void hideSoftKeyboard()
	{
	    // Hiding uses the WebView's window token, so it targets whichever input is attached to
	    // that window.
	    inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
	}
	
	@JavascriptInterface
	public void displaySoftKeyboard()
	{
	    inputMethodManager.showSoftInput(webView, 0);
	}
}
