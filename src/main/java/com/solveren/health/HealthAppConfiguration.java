/*
 * Supplies the health product's answers to the shared app configuration. Most members return fixed
 * feature switches, activity classes or new helper objects. A few build values from runtime state:
 * the help URL from the speaker's language, the default curriculum from the locale, and the
 * days-since-first-seen attribute from a stored first-seen day. Program permission validity is
 * first decided from stored permission data by the static isProgramIdPermissionValid. When the
 * device is online and the stored result is missing, stale or invalid, a synchronous server
 * refresh can override it.
 */
package com.solveren.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import com.solveren.android.common.AndroidAccountAccessor;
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
import com.solveren.common.utils.Flag;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.TimeUtils;
import com.solveren.shared.Product;
import com.solveren.shared.UserType;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.shared.security.AuthenticationClient;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.program.ProgramConfigurationSettings;
import com.solveren.wlc.programpermission.ActivationCodeUpdateActivity;
import com.solveren.wlc.programpermission.AddProgramExpirationToPreferenceScreenCustomizer;
import com.solveren.wlc.programpermission.HealthProductPermissionsDataRefresher;
import com.solveren.wlc.programpermission.ProgramPermissionSettings;
import com.solveren.wlc.signuphealth.LoginActivity;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.common.android.utils.NoomLocalizationUtils;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.preferences.OnPreferenceFragmentCreatedListener;
import com.lorbebex.noom.preferences.PreferenceScreenCustomizer;
import com.lorbebex.noom.pro.HealthProFeatureRequester;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HealthAppConfiguration extends AppConfiguration {

    @Override
    public boolean isProBundled() {
        return true;
    }

    @Override
    public NoomIntegrationUtils.ProFeatureRequester getProFeatureRequester() {
        return new HealthProFeatureRequester();
    }

    @Override
    public NoomIntegrationUtils.FlurryKeyRequester getFlurryKeyRequester() {
        return new HealthFlurryKeyRequester();
    }

    @Override
    public AndroidAccountAccessor getAndroidAccountAccessor(Context context) {
        // The accessor handed out never reports an account name; its only method returns null.
        return new NoAccessAndroidAccountAccessor();
    }

    @Override
    public Class<? extends Activity> getLaunchActivity() {
        return HealthLaunchActivity.class;
    }

    @Override
    public void loadFlagOverrides() {
        // Points both data server URLs at the health data server over https, with the second one
        // adding the servlets path.
        ServerFlags.NOOM_DATA_SERVER_URL = Flag.setValue("https://" + ServerFlags.ServerDomain.HEALTH_DATA_SERVER);
        ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL = Flag.setValue("https://" + ServerFlags.ServerDomain.HEALTH_DATA_SERVER + "/servlets");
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
    	// Arrays.asList gives a fixed-size list, so callers cannot add or remove listeners. Its
    	// order runs the general preference customizer before the expiration one.
    	return Arrays.asList(new OnPreferenceFragmentCreatedListener[]{
    			new PreferenceScreenCustomizer(),
    			new AddProgramExpirationToPreferenceScreenCustomizer(),
    	});
    }
    
    @Override
    public Set<String> getWhiteListedLanguageCodes() {
        // Builds a new mutable set on each call, holding four language codes.
        return new HashSet<String>(Arrays.asList(new String[] {"en", "es", "ko", "ja"}));
    }
    
    @Override
	public Map<String, Locale> getForcedLocaleForCountryMap() {
		// Keys are lowercase country codes made with the server locale, so "kr" maps to KOREA and
		// "jp" maps to JAPAN.
		return new CollectionUtils.MapBuilder<String, Locale>()
				.put(Locale.KOREA.getCountry().toLowerCase(StringUtils.SERVER_LOCALE), Locale.KOREA)
				.put(Locale.JAPAN.getCountry().toLowerCase(StringUtils.SERVER_LOCALE), Locale.JAPAN).getMap();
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
        // Spanish is checked first, then Korean, then Japanese. Each of these gets its own FAQ
        // page on the website server. Every other speaker gets the support page, filled with the
        // program's support email, and only that branch reads the context.
        return NoomLocalizationUtils.isSpanishSpeaker() ?
                String.format("%s/health-android/faq-ES.html", ServerFlags.WSL_WEBSITE_SERVER_URL.value()) :
                (NoomLocalizationUtils.isKoreanSpeaker() ?
                        String.format("%s/health-android/faq-KO.html", ServerFlags.WSL_WEBSITE_SERVER_URL.value()) :
                        (NoomLocalizationUtils.isJapaneseSpeaker() ?
                                String.format("%s/health-android/faq-JP.html", ServerFlags.WSL_WEBSITE_SERVER_URL.value()) :
                                String.format("https://support.example?supportEmail=%s", new ProgramConfigurationSettings(context).getSupportEmail())
                        )
                );
    }

    /**
     * Does nothing for this product, so the preference keeps whatever labels it already has.
     */
    @Override
    public void setRefreshProPreferenceLabels(Preference refreshProPreference, Context context) {
    }

    @Override
    public void showSubscriptionInformationDialog(Context context) {
    }

    @Override
    public boolean allowAccessToHistory() {
        return true;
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
        // New users land on the activation code screen.
        return HealthWelcomeActivity.class;
    }

    @Override
    public boolean allowGPSExercise(Context context) {
        return false;
    }

    /**
     * NDPP task content is limited to English and Spanish; getDefaultCurriculum relies on this.
     */
    private boolean shouldShowNdppTaskContent() {
        return LocaleUtils.isLanguage("en") || LocaleUtils.isLanguage("es");
    }

    @Override
    public boolean showCaloriesForExerciseTask() {
        return false;
    }

    @Override
    public boolean allowDataExport() {
        return false;
    }

    @Override
    public AuthenticationClient getOAuth2AuthenticationClient() {
        return AuthenticationClient.HEALTH_APP;
    }

    @Override
    public UserType getUserType() {
        return UserType.HEALTH;
    }

    @Override
    public boolean allowAccountLinking() {
        return false;
    }

    @Override
    public boolean allowAccessToGroups() {
        return true;
    }

    @Override
    public void setFirstSeenDayIfNotSet(Context context) {
        SettingsTable settingsTable = SettingsTable.getInstance(context);
        // A null default means an absent setting reads as null, which is what the check below
        // tests.
        Calendar firstSeenDay = settingsTable.getCalendarSetting(Setting.SettingName.FIRST_DAY_SEEN_HEALTH, null);
        if (firstSeenDay == null) {
            // Saved only when nothing is stored, so the first call fixes the day and later calls
            // never move it. Storing the start of the day keeps later day differences whole.
            settingsTable.saveSettingsValue(Setting.SettingName.FIRST_DAY_SEEN_HEALTH, DateUtils.getBeginningOfDay(Calendar.getInstance()));
        }
    }

    @Override
    public void extractDaysSinceFirstSeenIfSet(Context context, NoomUser user) {
        SettingsTable settingsTable = SettingsTable.getInstance(context);
        Calendar firstSeenDay = settingsTable.getCalendarSetting(Setting.SettingName.FIRST_DAY_SEEN_HEALTH, null);
        // Without a stored day the user attribute is left untouched, so setFirstSeenDayIfNotSet
        // must run first for the attribute to appear.
        if (firstSeenDay != null) {
            // Both ends are start-of-day values, so the time of day does not change the count.
            Calendar today = DateUtils.getBeginningOfDay(Calendar.getInstance());
            int daysSinceFirstSeen = TimeUtils.getDateDifferenceInDays(today.getTimeInMillis(), firstSeenDay.getTimeInMillis());
            user.setAttribute(NoomUserAttribute.DAYS_SINCE_HEALTH_INSTALL, daysSinceFirstSeen);
        }
    }

    @Override
    public Product getProduct() {
        return Product.HEALTH;
    }

    @Override
    public Class<? extends Activity> getDeepLinkRouterActivity() {
        // Deep links open the same welcome screen, which auto-claims links with host "activate"
        // and a non-empty upid parameter.
        return HealthWelcomeActivity.class;
    }

    @Override
    public String getAppOpenUrlScheme() {
        return "noomhealth";
    }

    @Override
    public ProductPermissionsDataRefresher getProductPermissionsDataRefresher(Context context) {
        return new HealthProductPermissionsDataRefresher(context);
    }

    @Override
    public Intent getProgramIdUpdateIntent(Context context) {
        // The expired activation code screen is where the user enters a new program ID.
        return ActivationCodeUpdateActivity.getIntentForExpiredActivationCode(context);
    }

    // Checks the locally stored permission and, when online, re-validates it with the server
    // if it was never validated, is stale or is currently invalid.
    @Override
    public boolean isProgramIdPermissionValid(Context context) {
        ProgramPermissionSettings preferences = new ProgramPermissionSettings(context);
        Calendar lastTimeValidated = preferences.getLastTimeProductPermissionWasValidated();
        boolean isOnline = InternetUtils.isOnline(context);
        // This starts true when offline. The refresh below also needs isOnline, so an offline
        // device never calls the server, and the flag only leads to a refresh when online.
        boolean needToVerifyProductValidityWithServer = !isOnline;
        boolean isValid = false;
        // When offline and never validated, there is no stored data to judge. The result is
        // therefore just whether permission is not required, which here makes it true.
        if (lastTimeValidated == null && needToVerifyProductValidityWithServer){
            isValid =  !isHealthProductPermissionRequired();
        }else{
            // Judges the stored expiration date, the can-use flag and the last validation time
            // against the current time.
            isValid = isProgramIdPermissionValid(preferences.getProductPermissionExpirationDate(),  Calendar.getInstance(),
                    lastTimeValidated, preferences.getProductCanUse(), isHealthProductPermissionRequired());
            // The server is re-asked when validation never happened, is older than the refresher's
            // interval in hours, or the stored data judged invalid. For example, an online device
            // validated recently with valid data makes no server call and returns the stored
            // result.
            needToVerifyProductValidityWithServer = needToVerifyProductValidityWithServer ||
                    (lastTimeValidated == null || TimeUtils.getDateDifferenceInHours(Calendar.getInstance(), lastTimeValidated) > HealthProductPermissionsDataRefresher.SERVER_VALIDATION_INTERVAL_IN_HOURS
                            || !isValid);
            if (needToVerifyProductValidityWithServer && isOnline){
                try {
                    // The server's answer replaces the local result.
                    isValid = new HealthProductPermissionsDataRefresher(context)
                            .refreshProductPermissionDataSynchronously();
                } catch (CantRefreshProductPermission cantRefreshProductPermission) {
                    // On a refresh failure the exception is logged and the locally computed result
                    // is returned.
                    CrashLogger.logException(cantRefreshProductPermission);
                }
            }
        }
        return isValid;
    }

    /**
     * A protected hook that subclasses may override. Returning false makes a never-validated
     * permission count as valid.
     */
    protected boolean isHealthProductPermissionRequired(){
        return false;
    }

    @Override
    public Curriculum getDefaultCurriculum(Context context) {
        // English and Spanish get NDPP; every other language gets COACH.
        return shouldShowNdppTaskContent() ? Curriculum.NDPP : Curriculum.COACH;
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
        return new HealthDefaultBrandingConfiguration(context);
    }

    /**
     * A pure function of its arguments, so it can be called without a context. If never validated,
     * the result is valid unless permission is required. If validated and usable, it is valid
     * unless an expiration date exists that is not after now. If validated but not usable, it is
     * always invalid. For example, productCanUse true with a null expiration date stays valid.
     */
    public static boolean isProgramIdPermissionValid(Calendar productExpirationDate, Calendar now, Calendar lastTimeValidated, boolean productCanUse, boolean isHealthProductPermissionRequired) {
        boolean isValid = true;
        if (lastTimeValidated == null){
            isValid = !(isHealthProductPermissionRequired);
        } else {
            if (productCanUse) {
                if (productExpirationDate != null) {
                    isValid = DateUtils.isTimestampAfterTimestamp(productExpirationDate, now);
                }
            } else {
                isValid = false;
            }
        }
        return isValid;
    }

    @Override
    public boolean showRecipes(Context context) {
        // Recipes need the curriculum to allow them, and are hidden for Spanish and Japanese
        // speakers.
        return CurriculumConfigurationManager.get(context).getCurriculumConfiguration().allowsRecipes
                && !NoomLocalizationUtils.isSpanishSpeaker()
                && !NoomLocalizationUtils.isJapaneseSpeaker();
    }

    @Override
    public boolean canEditGroupProfile(Context context) {
        // Editing is allowed for members of a group or users who have a coach.
        return NoomGroupsUtilities.inNoomGroup(context) || CoachingDataAccess.hasCoach(context);
    }

}
