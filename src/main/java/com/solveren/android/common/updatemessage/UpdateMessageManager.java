/*
 * Manages server-provided update dialogs, keeping their raw JSON, the IDs already shown and the
 * last fetch time in one preference file. maybeFetchMessagesInBackground requests new JSON at most
 * once a day, and the callback hands it to afterFetching, which caches valid JSON and prefetches
 * images. getDialogToShow, markMessageAsShown and isMessageShown each reload from the preference
 * file first. Persisted state therefore decides their results rather than earlier in-memory
 * changes. The constructor loads the cache, so both collections are non-null before any other
 * call.
 */
package com.solveren.android.common.updatemessage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.solveren.android.common.CallbackAdapter;
import com.solveren.common.api.ApiClient;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.JsonUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.VersionStringUtils;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.common.android.utils.PreferenceFileHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class UpdateMessageManager {
  private static final String MESSAGES_JSON_CACHE_KEY = "UpdateMessagesJson";
  private static final String MESSAGES_SHOWN_CACHE_KEY = "UpdateMessagesShown";
  private static final String LAST_FETCH_TIME_CACHE_KEY = "UpdateMessagesLastFetchTime";

  /**
   * The preference file named by ApplicationPreferences; clearCache opens the same file to remove
   * all three keys.
   */
  PreferenceFileHelper preferenceHelper;

  private Context appContext;
  private ApiClient apiClient;
  /**
   * IDs of dialogs already displayed, persisted under MESSAGES_SHOWN_CACHE_KEY and replaced on
   * every loadFromCache.
   */
  private HashSet<String> messageIdsShown;
  private ArrayList<UpdateDialog> messages;

  // Sort messages by newer first.
  private static Comparator<UpdateDialog> messageDescendingDateComparator = new Comparator<UpdateDialog>() {

    @Override
    public int compare(UpdateDialog m1, UpdateDialog m2) {
      // The arguments are swapped, so a later start date sorts first: a dialog starting on the
      // 10th comes before one starting on the 3rd.
      return m2.getStartDate().compareTo(m1.getStartDate());
    }
  };

  public UpdateMessageManager(Context appContext, ApiClient apiClient) {
    this.appContext = appContext;
    this.apiClient = apiClient;
    preferenceHelper = new PreferenceFileHelper(appContext, ApplicationPreferences.getApplicationPrefsName());
    loadFromCache();
  }

  public void maybeFetchMessagesInBackground(String noomServerDomain, String prefix) {
    // A null default means no fetch has been recorded, which forces a fetch below.
    Calendar lastFetchCalendar = preferenceHelper.getCalendar(LAST_FETCH_TIME_CACHE_KEY, null);
    Calendar nowCalendar = Calendar.getInstance();

    if (lastFetchCalendar == null || DateUtils.getDayDifference(lastFetchCalendar, nowCalendar) >= 1) {
      String fetchUrl = getFetchUrl(noomServerDomain, prefix);
      apiClient.asyncGet(fetchUrl, new CallbackAdapter() {
        @Override
        protected void onSuccess(String messageJson) {
          afterFetching(messageJson);
        }
      });
      // The time is saved as soon as the request is issued, not when it succeeds, so a failed
      // request waits a day before it is tried again.
      preferenceHelper.setCalendar(LAST_FETCH_TIME_CACHE_KEY, nowCalendar);
    }
  }

  public void afterFetching(String messageJson) {
    cacheMessagesJson(messageJson);
    messages = getMessagesFromJson(messageJson);
    prefetchImages();
  }

  public UpdateDialog getDialogToShow() {
    ArrayList<UpdateDialog> limitedMessages = new ArrayList<UpdateDialog>();
    // Reloading replaces the list that afterFetching parsed with the cached copy; when the new
    // JSON was invalid, the previously cached dialogs are used.
    loadFromCache();

    String versionName;
    try {
      versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
    Calendar now = Calendar.getInstance();
    for (UpdateDialog message : messages) {
      // Keeps dialogs for which VersionStringUtils does not report the installed version as
      // greater than or equal to the dialog's version, and whose start time is now or earlier.
      if (!VersionStringUtils.isVersionGreaterOrEqual(versionName, message.getUpdateVersion(), true)
          && (now.compareTo(message.getStartDate()) >= 0)) {
        limitedMessages.add(message);
      }
    }

    if (limitedMessages.size() == 0) {
      return null;
    }
    Collections.sort(limitedMessages, messageDescendingDateComparator);

    // The newest required dialog wins even if it was shown before, so it keeps appearing until the
    // app is updated.
    for (UpdateDialog message : limitedMessages) {
      if (message.getIsRequired()) {
        return message;
      }
    }
    // With no required dialog, only the newest eligible one is considered; if it was already
    // shown, null is returned even when older unshown ones exist.
    UpdateDialog message = limitedMessages.get(0);
    if (isMessageShown(message)) {
      return null;
    }
    return message;
  }

  public void markMessageAsShown(UpdateDialog message) {
    // Reloading first makes the write start from the persisted set, so IDs stored by another
    // instance are kept.
    loadFromCache();
    messageIdsShown.add(message.getMessageId());
    preferenceHelper.setStringSet(MESSAGES_SHOWN_CACHE_KEY, messageIdsShown);
  }

  public boolean isMessageShown(UpdateDialog message) {
    loadFromCache();
    return messageIdsShown.contains(message.getMessageId());
  }

  /**
   * Static so the cache can be wiped without constructing a manager. Removing the fetch time makes
   * the next maybeFetchMessagesInBackground fetch immediately.
   */
  public static void clearCache(Context context) {
    PreferenceFileHelper preferenceHelper = new PreferenceFileHelper(context, ApplicationPreferences.getApplicationPrefsName());
    preferenceHelper.removeKey(MESSAGES_JSON_CACHE_KEY);
    preferenceHelper.removeKey(MESSAGES_SHOWN_CACHE_KEY);
    preferenceHelper.removeKey(LAST_FETCH_TIME_CACHE_KEY);
  }

  private void cacheMessagesJson(String messageJson) {
    // JSON that fails to map into UpdateMessagesContainer is not stored, so the last valid payload
    // stays cached.
    if (isValidJson(messageJson)) {
      preferenceHelper.setString(MESSAGES_JSON_CACHE_KEY, messageJson);
    }
  }

  private void loadFromCache() {
    String jsonString = preferenceHelper.getString(MESSAGES_JSON_CACHE_KEY, "");
    messages = getMessagesFromJson(jsonString);

    Set<String> shownMessageIdsSet = preferenceHelper.getStringSet(MESSAGES_SHOWN_CACHE_KEY, new HashSet<String>());
    // Copied into a new HashSet, so later adds in markMessageAsShown change this copy, and the set
    // is then saved back explicitly.
    messageIdsShown = new HashSet<String>(shownMessageIdsSet);
  }

  private ArrayList<UpdateDialog> getMessagesFromJson(String messageJson) {
    ArrayList<UpdateDialog> messages = new ArrayList<UpdateDialog>();
    // Empty or unmappable input yields an empty list, never null, so the loops over messages need
    // no null check.
    if (StringUtils.isEmpty(messageJson) || !isValidJson(messageJson)) {
      return messages; // do nothing
    }

    UpdateMessagesContainer container = JsonUtils.fromJson(messageJson, UpdateMessagesContainer.class);
    // When updateAvailable is false, any dialogs in the payload are dropped.
    if (!container.isUpdateAvailable() || container.dialogs == null) {
      return messages;
    }

    messages.addAll(container.getDialogs());
    return messages;
  }

  private boolean isValidJson(String json) {
    boolean isValid = false;
    try {
      // Parsed only to see whether it throws; valid JSON is therefore parsed twice on the way
      // through getMessagesFromJson.
      JsonUtils.fromJson(json, UpdateMessagesContainer.class);
      isValid = true;
    } catch (Throwable e) {
      // Ignore all exceptions here.
    }
    return isValid;
  }

  private void prefetchImages() {
    for (UpdateDialog message : messages) {
      if (message.hasImageUrl()) {
        // Picasso's fetch() downloads into its cache without a target view, so the image is ready
        // when the dialog is displayed.
        PicassoImageLoader.getPicasso(appContext).load(message.getImageUrl()).fetch();
      }
    }
  }

  private String getFetchUrl(String noomServerDomain, String prefix) {
    String versionName;
    try {
      versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // Unlike getDialogToShow, which returns null, a missing package here throws an unchecked
      // exception out of maybeFetchMessagesInBackground.
      throw new RuntimeException(e);
    }

    String language = Locale.getDefault().getLanguage();
    String osVersion = Build.VERSION.RELEASE;
    String fetchUrlFormat = "%s/updates/android/%s/%s/?language=%s&osversion=%s";
    // For domain d, prefix p, version 3.2, language en and OS 12, this gives
    // "d/updates/android/p/3.2/?language=en&osversion=12".
    return String.format(fetchUrlFormat, noomServerDomain, prefix, versionName, language, osVersion);
  }
}
