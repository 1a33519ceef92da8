package com.solveren.android.exerciselogging.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.lorbebex.common.android.utils.ApplicationPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that lets the user pick one entry of a list preference outside the preference screens.
 * The chosen value is stored under the key in the application preferences (unless switched off
 * or there is no key), and the listeners hear the chosen index.
 */
public class PreferenceListPickerDialog {

    public interface OnPreferenceItemSelectedListener {
        void onDialogClosed(int newSelection);
    }

    private final Context appContext;
    private final String key;
    private final String[] entries;
    private final String[] values;
    private final String defaultValue;
    private final List<OnPreferenceItemSelectedListener> listeners = new ArrayList<OnPreferenceItemSelectedListener>();
    private DialogInterface.OnDismissListener onDismissListener;
    private String dialogTitle;
    private boolean storeSelectedSettingAsPreference = true;
    /**
     * The value shown as chosen when nothing is stored for it.
     */
    private String currentValue;

    public PreferenceListPickerDialog(Context context, int keyResId, int entriesResId, int valuesResId,
                                      String defaultValue) {
        this(context, context.getString(keyResId), context.getResources().getStringArray(entriesResId),
                context.getResources().getStringArray(valuesResId), defaultValue);
    }

    /**
     * @param key the preference key, or null when the choice is not stored
     */
    public PreferenceListPickerDialog(Context context, String key, String[] entries, String[] values,
                                      String defaultValue) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.key = key;
        this.entries = entries;
        this.values = values;
        this.defaultValue = defaultValue;
        this.currentValue = defaultValue;
    }

    public void setDialogTitle(int titleResId, Context context) {
        dialogTitle = context.getString(titleResId);
    }

    public void setStoreSelectedSettingAsPreference(boolean store) {
        storeSelectedSettingAsPreference = store;
    }

    public void addOnPreferenceItemSelectedListener(OnPreferenceItemSelectedListener listener) {
        listeners.add(listener);
    }

    public void setOnDialogDismissedListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    public String getKeyValueString(int index) {
        return values[index];
    }

    /**
     * The stored value, or else the last one set or chosen here.
     */
    public String getValue() {
        if (key != null && storeSelectedSettingAsPreference) {
            return getPreferences().getString(key, currentValue);
        }
        return currentValue;
    }

    /**
     * Shows the value as chosen, without storing it.
     */
    public void setValueWithoutSaving(String value) {
        currentValue = value;
    }

    /**
     * The entry shown for the current value, or null when the value is not in the list.
     */
    public String getCurrentEntry() {
        int index = indexOfValue(getValue());
        return index >= 0 ? entries[index] : null;
    }

    public void showDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (dialogTitle != null) {
            builder.setTitle(dialogTitle);
        }
        builder.setSingleChoiceItems(entries, indexOfValue(getValue()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onItemSelected(which);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        dialog.show();
    }

    private void onItemSelected(int index) {
        currentValue = values[index];
        if (key != null && storeSelectedSettingAsPreference) {
            getPreferences().edit().putString(key, currentValue).commit();
        }
        for (OnPreferenceItemSelectedListener listener : new ArrayList<OnPreferenceItemSelectedListener>(listeners)) {
            listener.onDialogClosed(index);
        }
    }

    private int indexOfValue(String value) {
        if (value != null) {
            for (int i = 0; i < values.length; i++) {
                if (value.equals(values[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    private SharedPreferences getPreferences() {
        return ApplicationPreferences.getApplicationPrefs(appContext);
    }
}
