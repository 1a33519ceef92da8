/*
 * Reflection and view helpers that cut references from activities, views and web views so they can
 * be collected. Each reflective helper catches any exception and hands it to the debug logger
 * instead of throwing. Callers can therefore call them without guarding, and a missing field or
 * denied access simply leaves that reference in place.
 */
package com.solveren.android.exerciselogging.uiutils.memoryleaks;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.solveren.android.common.ViewUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class MemoryLeakUtils {
    public static void disconnectContentView(Activity activity) {
        try {
            // Replacing the layout with a fresh empty FrameLayout drops the activity's hold on its
            // previous view tree.
            activity.setContentView(new FrameLayout(activity)); //disconnects activity.
        } catch (Exception e) {
            DebugUtils.debugLogException("MemoryLeakUtils", e);
        }
    }

    /**
     * getDeclaredField searches only classObg itself, not its superclasses, so the class that
     * declares the field must be passed. For a static field the object argument is ignored, which
     * is why a null instance works.
     */
    public static void setFieldToNull(Class<?> classObg, Object object, String fieldName) {
        try {
            Field field = classObg.getDeclaredField(fieldName);
            AccessibleObject.setAccessible(new AccessibleObject[]{field}, true);
            field.set(object, null);
        } catch (Exception e) {
            DebugUtils.debugLogException("MemoryLeakUtils", e);
        }
    }
	
	/**
	 * getDeclaredFields covers only the runtime class, so inherited fields are left untouched.
	 * Primitives are skipped because they cannot hold null, and statics because all instances
	 * share them. An exception on any field ends the loop and leaves the later fields as they
	 * were.
	 */
	public static void setAllNonStaticDeclaredFieldsToNull(Object object) {
		try {
			@SuppressWarnings("rawtypes")
            Class c = object.getClass();
			Field[] allFiedlds = c.getDeclaredFields();
			int numFields = allFiedlds.length;
			for(int i=0; i<numFields; i++) {
				Field field = allFiedlds[i];
				if (field.getType().isPrimitive()) continue;
				if(Modifier.isStatic(field.getModifiers())) continue;
				AccessibleObject.setAccessible(new AccessibleObject[] {field}, true);
				field.set(object, null);
			}
		} catch (Exception e) {
			DebugUtils.debugLogException("MemoryLeakUtils", e);
		}
	}

	public static void cleanupAndDestroyWebView(WebView webView) {
		if (webView != null) {
			try {
				Class<?> pluginManagerClass = Class.forName("android.webkit.PluginManager"); // Looked up with 'Class.forName()' so that this file can compile.
				// A null instance clears the static field mInstance on the looked-up class.
				MemoryLeakUtils.setFieldToNull(pluginManagerClass, null, "mInstance");
			} catch (ClassNotFoundException ex) {
				// Class not present on this platform; nothing to clean up.
			} catch (Exception e) {
				DebugUtils.debugLogException("MemoryLeakUtils", e);
			}
		
			// destroy runs even when the reflective clearing fails, because those failures are
			// caught above.
			webView.destroy();
		}
	}
	
	/**
	 * Detaches the EditText's listeners and parent and clears the context it keeps,
	 * so that the EditText doesn't leak its context.
	 */
	public static void fixLeakInEditText(EditText editText) {
		editText.setOnEditorActionListener(null);
		editText.setOnClickListener(null);
		editText.setOnKeyListener(null);
		editText.setOnTouchListener(null);
		editText.setOnLongClickListener(null);
		editText.setOnCreateContextMenuListener(null);
		editText.setOnFocusChangeListener(null);
		// Detaching from the parent keeps the surrounding layout from still holding the EditText
		// after its listeners are gone.
		ViewUtils.disconnectViewFromParent(editText);
		
		// View keeps a reference to its context in 'mContext'.
		MemoryLeakUtils.setFieldToNull(View.class, editText, "mContext");
	}
}
