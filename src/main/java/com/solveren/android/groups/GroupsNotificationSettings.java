/*
 * Holds the user's groups notification preferences, loaded once from the settings table as a JSON
 * string and written back the same way. Every flag starts true, and a stored value overrides it
 * only when its key is present; setters change memory only, until saveSettings persists all six
 * flags together.
 */
package com.solveren.android.groups;

import android.content.Context;

import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsNotificationSettings {

    private boolean showNotifications = true;
    private boolean playSound = true;
    private boolean vibrate = true;
    private boolean phoneLight = true;
    private boolean alertOnPosts = true;
    private boolean alertOnComments = true;
    private SettingsTable settingsTable;

    public GroupsNotificationSettings(Context context){
        settingsTable = SettingsTable.getInstance(context);
        Setting setting = settingsTable.getSetting(Setting.SettingName.GROUPS_NOTIFICATION);
        // With no stored setting, all flags keep their true defaults.
        if (setting != null) {
            fromJson(setting.value);
        }
    }

    /**
     * optBoolean keeps a missing key at true, so stored JSON lacking, say, alertOnComments still
     * loads with that alert on. Text that is not a JSON object makes the JSONObject constructor
     * throw, which is rethrown unchecked and so fails the GroupsNotificationSettings constructor.
     */
    private void fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            showNotifications = jsonObject.optBoolean("showNotifications", true);
            playSound = jsonObject.optBoolean("playSound", true);
            vibrate = jsonObject.optBoolean("vibrate", true);
            phoneLight = jsonObject.optBoolean("phoneLight", true);
            alertOnPosts = jsonObject.optBoolean("alertOnPosts", true);
            alertOnComments = jsonObject.optBoolean("alertOnComments", true);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the same six keys fromJson reads, so a saved value loads back unchanged.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("showNotifications", showNotifications);
        jsonObject.put("playSound", playSound);
        jsonObject.put("vibrate", vibrate);
        jsonObject.put("phoneLight", phoneLight);
        jsonObject.put("alertOnPosts", alertOnPosts);
        jsonObject.put("alertOnComments", alertOnComments);
        return jsonObject;
    }

    /**
     * Wraps JSONException as unchecked so callers such as saveSettings need no try block.
     */
    public String toJson() {
        try {
            JSONObject jsonObject = toJsonObject();
            return jsonObject.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean showNotifications() {
        return showNotifications;
    }

    public boolean playSound() {
        return playSound;
    }

    public boolean vibrate() {
        return vibrate;
    }

    public boolean phoneLight() {
        return phoneLight;
    }

    public boolean alertOnPosts() {
        return alertOnPosts;
    }

    public boolean alertOnComments() {
        return alertOnComments;
    }

    public void setShowNotifications(boolean showNotifications) {
        this.showNotifications = showNotifications;
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setPhoneLight(boolean phoneLight) {
        this.phoneLight = phoneLight;
    }

    public void setAlertOnPosts(boolean alertOnPosts) {
        this.alertOnPosts = alertOnPosts;
    }

    public void setAlertOnComments(boolean alertOnComments) {
        this.alertOnComments = alertOnComments;
    }

    /**
     * Overwrites the whole stored value, so every flag is saved, not only the ones just changed.
     */
    public void saveSettings() {
        settingsTable.saveSettingsValue(Setting.SettingName.GROUPS_NOTIFICATION, toJson());
    }
}
