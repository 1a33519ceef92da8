/*
 * Each callback looks up its listener only when it is invoked. It does nothing when that listener
 * was null at construction or has already been collected. The debug assertions flag a callback
 * arriving for a listener that was never supplied, which means the wrapper was registered for an
 * event it was not built to forward.
 */
package com.solveren.android.exerciselogging.uiutils.memoryleaks;

import android.content.DialogInterface;

import com.lorbebex.common.android.utils.DebugUtils;

import java.lang.ref.WeakReference;

/**
 * Forwards dialog callbacks to listeners held through weak references, so the dialog
 * doesn't keep the listeners (e.g. an activity) alive.
 */
public class WeakDialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    /**
     * Stays null when the constructor receives a null click listener; that null is what onClick's
     * assertion and null check test for.
     */
    private WeakReference<DialogInterface.OnClickListener> weakDialogOnClickListener;
    private WeakReference<DialogInterface.OnCancelListener> weakDialogOnCancelListener;

    public WeakDialogListener(DialogInterface.OnClickListener onClick, DialogInterface.OnCancelListener onCancel) {
        if(onClick != null) {
            weakDialogOnClickListener = new WeakReference<DialogInterface.OnClickListener>(onClick);
        }

        if(onCancel != null) {
            weakDialogOnCancelListener = new WeakReference<DialogInterface.OnCancelListener>(onCancel);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DebugUtils.assertTrue(weakDialogOnClickListener != null);
        // get() returns null once the listener has been collected, and the click is then dropped
        // without any call.
        DialogInterface.OnClickListener onClick = (weakDialogOnClickListener != null) ? weakDialogOnClickListener.get() : null;
        if(onClick != null) {
            onClick.onClick(dialog, which);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        DebugUtils.assertTrue(weakDialogOnCancelListener != null);
        // As in onClick, a cancel listener that was never supplied or has been collected leaves
        // the cancel unhandled.
        DialogInterface.OnCancelListener onCancel = (weakDialogOnCancelListener != null) ? weakDialogOnCancelListener.get() : null;
        if(onCancel != null) {
            onCancel.onCancel(dialog);
        }
    }
}
