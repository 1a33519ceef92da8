/*
 * Loads a list of URLs one at a time in a WebView that is never shown, only logging each outcome.
 * preloadUrls builds a preloader over a queue copy of the URLs and starts the first load. After
 * that, each onPageFinished or onReceivedError callback pulls the next URL, and once the queue is
 * empty the WebView is destroyed and dropped. failedUrl is shared between the two callbacks so
 * that a failed page does not advance the queue twice.
 */
package com.lorbebex.noom.trainer;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorbebex.common.android.uiutils.WebViewHelper;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WebContentPreloader {
    private final Context context;
    /**
     * Copied from the caller's collection; ConcurrentLinkedQueue rejects null elements, so a null
     * URL makes the constructor throw.
     */
    private ConcurrentLinkedQueue<String> preloadUrls;
    private WebView webView;
    private String failedUrl;

    private WebContentPreloader(Context context, Collection<String> urls) {
        this.context = context;
        this.preloadUrls = new ConcurrentLinkedQueue<String>(urls);
        this.initWebViewLayoutHelper();
    }

    private void initWebViewLayoutHelper() {
        webView = new WebView(this.context);
        WebViewHelper.initializeWebViewSettings(webView, false);

        // Each finished or failed load moves on to the next queued URL.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After an error the queue has already moved on, so the finish event for the
                // failing URL is dropped once and the marker cleared.
                if(url != null && url.equals(failedUrl)) {
                    failedUrl = null;
                    return;
                }
                DebugUtils.debugLog(WebContentPreloader.class.getName(), "Preloaded: " + url);
                preloadNextUrl();

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DebugUtils.debugLog(WebContentPreloader.class.getName(), "errorCode: " + String.valueOf(errorCode) + " Preload failed: " + failingUrl);
                failedUrl = failingUrl;
                preloadNextUrl();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                DebugUtils.debugLog(WebContentPreloader.class.getName(), "onPageStarted: " + url);
            }
        });
    }

    public static void preloadUrls(Context context, Collection<String> urls) {
        WebContentPreloader preloader = new WebContentPreloader(context, urls);
        // With an empty collection this call finds the queue empty and destroys the WebView at
        // once, loading nothing.
        preloader.preloadNextUrl();
    }

    private void preloadNextUrl() {
        if(!preloadUrls.isEmpty()) {
            String url = preloadUrls.remove();
            DebugUtils.debugLog(WebContentPreloader.class.getName(), "Preloading " + url);
            if(webView != null) {
                webView.loadUrl(url);
            }
        } else {
            DebugUtils.debugLog(WebContentPreloader.class.getName(), "Done Preloading");
            // webView is null after destruction, so a later call reaching this branch does not
            // destroy it twice.
            if(webView != null) {
                webView.destroy();
                this.webView = null;
            }
        }
    }
}
