/*
 * Exposes methods to page JavaScript that act on an ActivityDecorator. The footer-button text call
 * is posted through a Handler created in the constructor. As a result, the decorator update runs
 * on the looper of the thread that built this object, not on the thread that invoked the
 * JavaScript call. The title call is accepted and ignored.
 */
package com.lorbebex.common.android.uiutils;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.solveren.wlc.ui.base.ActivityDecorator;

public class ActivityDecoratorJavaScriptInterface {
    private final ActivityDecorator decorator;
    private Handler handler;

    public ActivityDecoratorJavaScriptInterface(ActivityDecorator nakedHeader)
    {
        decorator = nakedHeader;
        // A Handler built without a looper binds to the constructing thread's looper, so this
        // object must be created on a thread that has one.
        handler = new Handler();
    }

	@JavascriptInterface
    public void setTitle(final String text)
    {
        // Intentionally does nothing.
    }
	
	@JavascriptInterface
	public void setMainFooterButtonText(final String text)
	{
        handler.post(new Runnable(){
            @Override
            public void run()
            {
                decorator.updateOptionsMenu(text, false);
            }
        });
	}
}
