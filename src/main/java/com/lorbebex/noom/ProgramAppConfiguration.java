/*
 * Supplies this app's fixed answers to the shared AppConfiguration questions: which features,
 * activities, clients and locales apply. A few answers carry real logic: the help URL is chosen by
 * UI language and, in the fallback case, by subscription tier. A first-seen day is stored once by
 * setFirstSeenDayIfNotSet and read back by extractDaysSinceFirstSeenIfSet, which does nothing
 * until that day has been saved. Program permission is checked by the instance
 * isProgramIdPermissionValid, which reads stored permission settings and connectivity, applies the
 * static pure check, and may replace that answer with a synchronous server refresh.
 */
package com.lorbebex.noom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import com.solveren.android.common.AndroidAccountAccessor;
import com.solveren.android.common.FullAccessAndroidAccountAccessor;
import com.solveren.android.common.InternetUtils;
import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.android.tasks.generator.HealthWeighInAssignmentGenerator;
import com.solveren.android.tasks.generator.IWeighInAssignmentGenerator;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.android.CantRefreshProductPermission;
import com.solveren.common.android.ProductPermissionsDataRefresher;
import com.solveren.common.android.branding.BrandingConfiguration;
import com.solveren.common.crashlogging.CrashLogger;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.TimeUtils;
import com.solveren.shared.Product;
import com.solveren.shared.UserType;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.shared.security.AuthenticationClient;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.programpermission.ActivationCodeUpdateActivity;
import com.solveren.wlc.programpermission.AddProgramExpirationToPreferenceScreenCustomizer;
import com.solveren.wlc.programpermission.HealthProductPermissionsDataRefresher;
import com.solveren.wlc.programpermission.ProgramPermissionSettings;
import com.solveren.wlc.signup.WelcomeActivity;
import com.solveren.wlc.signuphealth.LoginActivity;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.common.android.utils.CoachFlurryKeyRequester;
import com.lorbebex.common.android.utils.NoomLocalizationUtils;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.noom.preferences.OnPreferenceFragmentCreatedListener;
import com.lorbebex.noom.preferences.PreferenceScreenCustomizer;
import com.lorbebex.noom.pro.CoachProFeatureRequester;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ProgramAppConfiguration extends AppConfiguration {

    @Override
    public boolean isProBundled() {
        return false;
    }

    @Override
    public NoomIntegrationUtils.ProFeatureRequester getProFeatureRequester() {
        return (new CoachProFeatureRequester());
    }

    @Override
    public NoomIntegrationUtils.FlurryKeyRequester getFlurryKeyRequester() {
        return (new CoachFlurryKeyRequester());
    }

    @Override
    public AndroidAccountAccessor getAndroidAccountAccessor(Context context) {
        return FullAccessAndroidAccountAccessor.getInstance(context);
    }

    @Override
    public Class<? extends Activity> getLaunchActivity() {
        return NoomLaunchActivity.class;
    }

    @Override
    public void loadFlagOverrides() {
    }

    @Override
    public boolean canShowHealthSurvey() {
        return false;
    }

    @Override
    public boolean canShowNetPromoterScoreDialog() {
        return false;
    }

    @Override
    public List<OnPreferenceFragmentCreatedListener> getOnPreferenceFragmentCreatedListeners() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove listeners; the
        // general preference customizer comes before the expiration one.
        return Arrays.asList(new PreferenceScreenCustomizer(), new AddProgramExpirationToPreferenceScreenCustomizer());
    }

    @Override
    public Set<String> getWhiteListedLanguageCodes() {
        // A new mutable set is built on each call, so a caller that changes it does not affect
        // later calls.
        return new HashSet<String>(Arrays.asList("en", "es", "de", "ko", "ja"));
    }

    @Override
    public Map<String, Locale> getForcedLocaleForCountryMap() {
        // Keys are lowercased with the fixed server locale rather than the device default, so
        // Locale.KOREA's country "KR" always becomes the key "kr" whatever the phone's language
        // rules.
        return (new CollectionUtils.MapBuilder<String, Locale>()
                .put(Locale.KOREA.getCountry().toLowerCase(StringUtils.SERVER_LOCALE), Locale.KOREA)
                .put(Locale.JAPAN.getCountry().toLowerCase(StringUtils.SERVER_LOCALE), Locale.JAPAN)).getMap();
    }

    @Override
    public boolean allowForwardingPedometerToNoomWalk() {
        return false;
    }

    @Override
    public boolean allowManualGroupSignup() {
        return false;
    }

    @Override
    public String getURLForHelp(Context context) {
        final String url;
        // Languages are tested in a fixed order (Spanish, German, Korean, Japanese) and the first
        // match wins; only the fallback path adds a tier parameter, and the Korean and Japanese
        // paths use country codes rather than language codes.
        if (NoomLocalizationUtils.isSpanishSpeaker()) {
            url = String.format("%s/es/apoyo/?no-header-footer", ServerFlags.WSL_WEBSITE_SERVER_URL.value());
        } else if (NoomLocalizationUtils.isGermanSpeaker()) {
            url = String.format("%s/de/support/?no-header-footer", ServerFlags.WSL_WEBSITE_SERVER_URL.value());
        } else if (NoomLocalizationUtils.isKoreanSpeaker()) {
            url = String.format("%s/kr/support/?no-header-footer", ServerFlags.WSL_WEBSITE_SERVER_URL.value());
        } else if (NoomLocalizationUtils.isJapaneseSpeaker()) {
            url = String.format("%s/jp/support/?no-header-footer", ServerFlags.WSL_WEBSITE_SERVER_URL.value());
        } else {
            // Platinum is tested before pro, so a user reported as both gets "platinum"; for
            // example a pro user with server URL S gets "S/support/?no-header-footer&tier=pro",
            // and anyone else gets tier=free.
            String category = "free";
            if (NoomIntegrationUtils.isNoomPlatinumUser(context)) {
                category = "platinum";
            } else if (NoomIntegrationUtils.isNoomProUser(context)) {
                category = "pro";
            }
            url = String.format("%s/support/?no-header-footer&tier=%s",
                    ServerFlags.WSL_WEBSITE_SERVER_URL.value(), category);
        }
        return url;
    }

    @Override
    public boolean allowAccessToHistory() {
        return true;
    }

    @Override
    public boolean allowGPSExercise(Context context) {
        return true;
    }

    @Override
    public boolean allowDataExport() {
        return true;
    }

    @Override
    public boolean allowAccountLinking() {
        return true;
    }

    @Override
    public void setRefreshProPreferenceLabels(Preference refreshPreference, Context context) {
    }

    @Override
    public void showSubscriptionInformationDialog(Context context) {
    }

    @Override
    public IWeighInAssignmentGenerator getWeighInAssignmentGenerator(Context context) {
        return new HealthWeighInAssignmentGenerator(context);
    }

    @Override
    public Class<? extends Activity> loginActivity() {
        return LoginActivity.class;
    }

    @Override
    public Class<? extends Activity> newUserActivity() {
        return WelcomeActivity.class;
    }

    @Override
    public boolean showCaloriesForExerciseTask() {
        return false;
    }

    @Override
    public AuthenticationClient getOAuth2AuthenticationClient() {
        return AuthenticationClient.COACH_APP;
    }

    @Override
    public UserType getUserType() {
        return UserType.COACH_USER;
    }

    @Override
    public boolean allowAccessToGroups() {
        return true;
    }

    @Override
    public void setFirstSeenDayIfNotSet(Context context) {
        final SettingsTable settingsTable = SettingsTable.getInstance(context);

        // A null default makes an unset value detectable, so only the first call writes and later
        // calls leave the original day in place.
        final Calendar firstSeenCalendar = settingsTable.getCalendarSetting(Setting.SettingName.FIRST_DAY_SEEN_PROGRAM, null);
        if (firstSeenCalendar == null) {
            // The stored value is trimmed to the start of the day so that later day differences
            // are measured between midnights.
            settingsTable.saveSettingsValue(Setting.SettingName.FIRST_DAY_SEEN_PROGRAM, DateUtils.getBeginningOfDay(Calendar.getInstance()));
        }
    }

    /**
     * Saves the number of days since the program was first seen as a user attribute, if that day is known.
     */
    @Override
    public void extractDaysSinceFirstSeenIfSet(Context context, NoomUser noomUser) {
        final SettingsTable settingsTable = SettingsTable.getInstance(context);

        final Calendar firstSeenCalendar = settingsTable.getCalendarSetting(Setting.SettingName.FIRST_DAY_SEEN_PROGRAM, null);
        if (firstSeenCalendar != null) {
            // Today is trimmed to the start of the day like the stored value, so the time of day
            // of this call does not shift the day count.
            Calendar today = DateUtils.getBeginningOfDay(Calendar.getInstance());
            int daysSince = TimeUtils.getDateDifferenceInDays(today.getTimeInMillis(), firstSeenCalendar.getTimeInMillis());
            noomUser.setAttribute(NoomUserAttribute.DAYS_SINCE_PROGRAM_UPGRADE, daysSince);
        }
    }

    @Override
    public Product getProduct() {
        return Product.COACH;
    }

    @Override
    public Class<? extends Activity> getDeepLinkRouterActivity() {
        // Returns null, so no deep-link router activity is supplied by this configuration.
        return null;
    }

    @Override
    public String getAppOpenUrlScheme() {
        return "noom";
    }

    @Override
    public ProductPermissionsDataRefresher getProductPermissionsDataRefresher(Context context) {
        return new HealthProductPermissionsDataRefresher(context);
    }

    @Override
    public Intent getProgramIdUpdateIntent(Context context) {
        return ActivationCodeUpdateActivity.getIntentForExpiredActivationCode(context);
    }

    @Override
    public boolean isProgramIdPermissionValid(Context context) {
        // The result runs on the calling thread and may block on a network refresh.
        final ProgramPermissionSettings programPermissionSettings = new ProgramPermissionSettings(context);

        final Calendar lastTimeValidated = programPermissionSettings.getLastTimeProductPermissionWasValidated();

        final boolean hasDataConnection = InternetUtils.isOnline(context);
        boolean isValid;
        // With no record of any validation and no connection there is nothing to check against, so
        // the user is let through.
        if (lastTimeValidated == null && !hasDataConnection) {
            isValid = true;
        } else {
            final Calendar productPermissionExpirationTime = programPermissionSettings.getProductPermissionExpirationDate();

            // The false flag means a missing validation time counts as valid here; the server
            // refresh below then settles that case when a connection exists.
            isValid = isProgramIdPermissionValid(productPermissionExpirationTime, Calendar.getInstance(),
                    lastTimeValidated, programPermissionSettings.getProductCanUse(), false);

            // The null test comes first and short-circuits, so the hour difference is never
            // computed on a missing timestamp; a refresh is wanted when never validated, when the
            // last check is older than the refresher's interval, or when the local answer is
            // invalid.
            final boolean shouldUpdateServer = lastTimeValidated == null
                    || TimeUtils.getDateDifferenceInHours(Calendar.getInstance(), lastTimeValidated) > HealthProductPermissionsDataRefresher.SERVER_VALIDATION_INTERVAL_IN_HOURS
                    || !isValid;

            // Without a connection the local answer stands even if a refresh was wanted.
            if (shouldUpdateServer && hasDataConnection) {
                try {
                    // A successful refresh replaces the local answer; if it throws
                    // CantRefreshProductPermission the exception is logged and the local answer is
                    // returned unchanged.
                    isValid = new HealthProductPermissionsDataRefresher(context).refreshProductPermissionDataSynchronously();
                } catch (CantRefreshProductPermission cantRefreshProductPermission) {
                    CrashLogger.logException(cantRefreshProductPermission);
                }
            }
        }

        return (isValid);
    }

    /**
     * Pure decision with no stored state, used by the instance check above. Order: no validation
     * time gives !shouldHealthProductHaveValidationTime; otherwise no permission is invalid; with
     * permission, a null expiration means no end and is valid, else the expiration must come after
     * currentTime. Example: validated, permitted, expiration yesterday, so
     * isTimestampAfterTimestamp(expiration, now) is false and the result is invalid.
     */
    public static boolean isProgramIdPermissionValid(Calendar expiration, Calendar currentTime, Calendar validationTime,
                                                        boolean hasPermission, boolean shouldHealthProductHaveValidationTime) {
        final boolean result;
        if (validationTime == null) {
            result = !shouldHealthProductHaveValidationTime;
        } else if (hasPermission) {
            if (expiration != null) {
                result =  DateUtils.isTimestampAfterTimestamp(expiration, currentTime);
            }
            else {
                result = true;
            }
        } else {
            result = false;
        }
        return (result);
    }

    @Override
    public Curriculum getDefaultCurriculum(Context context) {
        return Curriculum.FREE;
    }

    @Override
    public boolean allowServerCurriculumAssignment() {
        return true;
    }

    @Override
    public boolean allowProgramConfigurationRefresh() {
        return true;
    }

    @Override
    public BrandingConfiguration getDefaultBrandingConfiguration(Context context) {
        return new ProgramBrandingConfiguration(context);
    }

    @Override
    public boolean showRecipes(Context context) {
        // All three must hold: the current curriculum must allow recipes and the UI language must
        // be neither Spanish nor Japanese.
        return CurriculumConfigurationManager.get(context).getCurriculumConfiguration().allowsRecipes
                && !NoomLocalizationUtils.isSpanishSpeaker()
                && !NoomLocalizationUtils.isJapaneseSpeaker();
    }

    @Override
    public boolean canEditGroupProfile(Context context) {
        // Either group membership or having a coach is enough; the group check is tried first.
        return NoomGroupsUtilities.inNoomGroup(context) || CoachingDataAccess.hasCoach(context);
    }

}
