/*
 * Background task that tells the server the app was opened and parses its reply.
 * performInBackground gathers form parameters covering the app, device, locale, time zone, user,
 * last location and experiment flags. It posts them to a URL built from a server flag and turns a
 * non-empty JSON reply into a NotifyNoomOpenedResponse. An empty reply or a parse failure gives
 * null instead. onPostExecute passes the result, null included, to the optional listener, and on a
 * non-null result it also starts ProRefresherService.
 */
package com.lorbebex.noom.communication;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solveren.android.common.async.NoomAsyncTask;
import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.solveren.android.exerciselogging.tracking.location.LocationUtils;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.api.FormEncodingBuilderWrapper;
import com.solveren.common.utils.Flag;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.StringUtils;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.noom.pro.ProRefresherService;
import com.lorbebex.noomserver.shared.NotifyNoomOpenedResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class NoomOpenedNotifyTask extends NoomAsyncTask<Void, Void, NotifyNoomOpenedResponse> {

    /**
     * Built once when the class loads, from the server flag's value at that moment, and shared by
     * every task.
     */
    private static Flag<String> NOTIFICATION_URL = Flag.setValue(ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value() +
            "/NoomServer/notifyNoomOpened.json");

    public interface OnNoomOpenNotifyCompletedListener {
        public void onNoomOpenNotifyCompleted(NotifyNoomOpenedResponse response);
    }

    private OnNoomOpenNotifyCompletedListener listener;

    private AccessCodeSettings accessCodeSettings;

    private final String preSelectedExperiments;
    private boolean firstTimeNotification;
    private boolean hasExperimentData;


    /**
     * firstTimeNotification asks the server to force experiment data. hasExperimentData is
     * reported only when preSelectedExperiments is null. The listener may be null.
     */
    public NoomOpenedNotifyTask(Context context,
                                boolean firstTimeNotification,
                                boolean hasExperimentData,
                                String preSelectedExperiments,
                                OnNoomOpenNotifyCompletedListener listener) {
        super(context);

        this.preSelectedExperiments = preSelectedExperiments;

        this.accessCodeSettings = new AccessCodeSettings(context);

        this.firstTimeNotification = firstTimeNotification;
        this.hasExperimentData = hasExperimentData;
        this.listener = listener;
    }

    @Override
    public NotifyNoomOpenedResponse performInBackground(Void... params) {

        String url = NOTIFICATION_URL.value();
        FormEncodingBuilderWrapper parameters = new FormEncodingBuilderWrapper();

        List<NameValuePair> paramList = gatherParameters();
        for (NameValuePair pair : paramList) {
            parameters.add(pair.getName(), pair.getValue());
        }
        // Synchronous post, run on the background thread, that returns the raw body string.
        String jsonResponse = CoachBaseApi.secure().postForString(url, parameters);

        NotifyNoomOpenedResponse response = null;

        // A body that fails to parse is swallowed, so callers get the same null as for no reply
        // and cannot tell the two apart.
        if (jsonResponse != null && !StringUtils.isEmpty(jsonResponse)) {
            try {
                response = NotifyNoomOpenedResponse.fromJsonString(jsonResponse);
            }
            catch (JSONException e) {
                // Something is wrong with the response.
            }
        }

        return response;
    }

    @Override
    public void onPostExecute(NotifyNoomOpenedResponse result) {
        // The superclass handling runs before the listener is told.
        super.onPostExecute(result);

        // The listener is called even for a null result, so it has to handle a failed call.
        if (listener != null) {
            listener.onNoomOpenNotifyCompleted(result);
        }

        // If the server call was successful (so network connectivity was found)..
        if (result != null) {

            // Start the Pro Refresher Service to refresh the user's Pro status.
            Intent proStatusRefreshIntent = new Intent(context, ProRefresherService.class);
            context.startService(proStatusRefreshIntent);

        }
    }

    /**
     * Parameters are listed in the order of the calls below, and experiment parameters come last.
     * For example, with preSelectedExperiments "a,b" and hasExperimentData true, only
     * preSelectedExperiments is sent, because hasExperimentData goes out only when there is no
     * pre-selection.
     */
    private List<NameValuePair> gatherParameters() {

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        addApplicationInformationParameters(parameters);
        addDeviceInformationParameters(parameters);
        addUserInformationParameters(parameters);
        addLocationInformationParameters(parameters);

        // The debug parameter is always sent, as "true" or "false".
        parameters.add(new BasicNameValuePair("debug", Boolean.toString(LocalConfigurationFlags.DEBUG_USER)));

        if (firstTimeNotification) {
            parameters.add(new BasicNameValuePair("forceRetrieveExperimentData", "true"));
        }

        if (preSelectedExperiments == null && hasExperimentData) {
            parameters.add(new BasicNameValuePair("hasExperimentData", "true"));
        }

        if (preSelectedExperiments != null) {
            parameters.add(new BasicNameValuePair("preSelectedExperiments", preSelectedExperiments));
        }

        return parameters;
    }

    /*
     * Application Information.
     */
    private void addApplicationInformationParameters(List<NameValuePair> parameters) {
        parameters.add(new BasicNameValuePair("packageName", context.getPackageName()));
        parameters.add(new BasicNameValuePair("version", LocalConfigurationFlags.VERSION));
    }

    /*
     * Device information.
     */
    private void addDeviceInformationParameters(List<NameValuePair> parameters) {
        // language and country come from the device locale, while displayLanguage and
        // displayCountry come from LocaleUtils' current values.
        parameters.add(new BasicNameValuePair("language", LocaleUtils.getDeviceLocale().getLanguage()));
        parameters.add(new BasicNameValuePair("country", LocaleUtils.getDeviceLocale().getCountry()));
        parameters.add(new BasicNameValuePair("displayLanguage", LocaleUtils.getCurrentLanguage()));
        parameters.add(new BasicNameValuePair("displayCountry", LocaleUtils.getCurrentCountry()));

        // clientDate is local wall time, and timezoneId and gmtOffset let the server place it.
        parameters.add(new BasicNameValuePair("clientDate", SqlDateUtils.getSQLDateTimeString(Calendar.getInstance())));
        parameters.add(new BasicNameValuePair("timezoneId", TimeZone.getDefault().getID()));
        // getRawOffset is in milliseconds and leaves out daylight saving, and it is divided by
        // 1000 to send seconds. For example, UTC+05:30 is 19800000 ms and is sent as 19800.
        parameters.add(new BasicNameValuePair("gmtOffset", Integer.toString(TimeZone.getDefault().getRawOffset() / 1000)));

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is sent only when non-null and non-empty, and the same rule applies to
        // ANDROID_ID below.
        String deviceId = telephonyManager.getDeviceId();

        if (deviceId != null && deviceId.length() > 0) {
            parameters.add(new BasicNameValuePair("deviceId", deviceId));
        }

        String androidId =
                Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

        if (androidId != null && androidId.length() > 0) {
            parameters.add(new BasicNameValuePair("androidId", androidId));
        }

        // Build.PRODUCT is sent under the key deviceOs, and the release string under
        // deviceVersion.
        parameters.add(new BasicNameValuePair("device", Build.MODEL));
        parameters.add(new BasicNameValuePair("deviceVersion", Build.VERSION.RELEASE));
        parameters.add(new BasicNameValuePair("deviceOs", Build.PRODUCT));
    }

    /*
     * User information.
     */
    private void addUserInformationParameters(List<NameValuePair> parameters) {

        // The account name is added only when non-empty, while the access code below is added
        // every time.
        String usersEmail = AppConfiguration.get().getAndroidAccountAccessor(context).getGoogleAccountName();

        if (!StringUtils.isEmpty(usersEmail)) {
            parameters.add(new BasicNameValuePair("email", usersEmail));
        }

        parameters.add(new BasicNameValuePair("accessCode", accessCodeSettings.getAccessCode()));
    }

    private void addLocationInformationParameters(List<NameValuePair> params) {

        // When no last known location exists, no location keys are sent at all.
        CompactLocation lastKnownLocation = LocationUtils.getLastKnownLocation(context, null);

        if (lastKnownLocation != null) {
            // Coordinates pass through convertToE6 and are sent as integer strings. Accuracy is
            // truncated toward zero by the int cast, so 15.9 becomes 15.
            params.add(new BasicNameValuePair("lastLongitude", Integer.toString(LocationUtils.convertToE6(lastKnownLocation.getLongitude()))));
            params.add(new BasicNameValuePair("lastLatitude", Integer.toString(LocationUtils.convertToE6(lastKnownLocation.getLatitude()))));
            params.add(new BasicNameValuePair("lastLocationAccuracy", Integer.toString((int) lastKnownLocation.getAccuracy())));
        }
    }

}
