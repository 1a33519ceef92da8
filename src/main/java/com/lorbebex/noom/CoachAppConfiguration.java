/*
 * Configures the shared app framework for the Coach product: each override answers a feature,
 * routing or identity question that the common code asks, mostly with fixed values. A few answers
 * depend on the user's state through the pro, platinum and paid checks in NoomIntegrationUtils and
 * the language checks in NoomLocalizationUtils. As a result, the help URL, default curriculum,
 * branding, recipe visibility, group-profile editing and refresh-pro labels change with
 * subscription tier or language. NoomLaunchActivity asks several of the same questions through
 * AppConfiguration.get() when it routes at startup.
 */
package com.lorbebex.noom;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;

import com.solveren.android.common.AndroidAccountAccessor;
import com.solveren.android.common.FullAccessAndroidAccountAccessor;
import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.android.tasks.generator.CoachWeighInAssignmentGenerator;
import com.solveren.android.tasks.generator.IWeighInAssignmentGenerator;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.android.branding.BrandingConfiguration;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.Product;
import com.solveren.shared.UserType;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;
import com.solveren.shared.security.AuthenticationClient;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.signup.LogInActivity;
import com.solveren.wlc.signup.WelcomeActivity;
import com.solveren.wlc.ui.BaseUpgradeDialogController;
import com.solveren.wlc.ui.CoachUpgradeDialogController;
import com.solveren.wlc.ui.base.FragmentUtils;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.CoachFlurryKeyRequester;
import com.lorbebex.common.android.utils.NoomLocalizationUtils;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.noom.pro.CoachProFeatureRequester;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.resources.R;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CoachAppConfiguration extends AppConfiguration {

    @Override
    public boolean isProBundled() {
        return false;
    }

    @Override
    public NoomIntegrationUtils.ProFeatureRequester getProFeatureRequester() {
        return new CoachProFeatureRequester();
    }

    @Override
    public NoomIntegrationUtils.FlurryKeyRequester getFlurryKeyRequester() {
        return new CoachFlurryKeyRequester();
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
    public boolean canShowHealthSurvey() {
        return true;
    }

    @Override
    public Set<String> getWhiteListedLanguageCodes() {
        return CollectionUtils.asSet("de", "en", "es", "ja", "ko");
    }

    @Override
    public Map<String, Locale> getForcedLocaleForCountryMap() {
        // Keys are ISO country codes lower-cased with the server locale, so "kr" maps to Korea,
        // "jp" to Japan and "de" to Germany.
        return new CollectionUtils.MapBuilder<String,Locale>()
                .put(Locale.KOREA.getCountry().toLowerCase(StringUtils.SERVER_LOCALE), Locale.KOREA)
                .put(Locale.JAPAN.getCountry().toLowerCase(StringUtils.SERVER_LOCALE), Locale.JAPAN)
                .put(Locale.GERMANY.getCountry().toLowerCase(StringUtils.SERVER_LOCALE), Locale.GERMANY)
                .getMap();
    }

    @Override
    public boolean canShowNetPromoterScoreDialog() {
        return true;
    }

    @Override
    public boolean allowManualGroupSignup() {
        return true;
    }

    /**
     * Language is checked before subscription tier. Spanish is tested first, so a Spanish speaker
     * always gets the /es/apoyo page. German, Korean and Japanese speakers get /de, /kr or /jp
     * followed by /support, and everyone else gets /support with a tier query. For example, a
     * German speaker yields "<server>/de/support/?no-header-footer".
     */
    @Override
    public String getURLForHelp(Context context) {
        String url;
        if (NoomLocalizationUtils.isSpanishSpeaker()) {
            url = String.format("%s/es/apoyo/?no-header-footer", ServerFlags.WSL_WEBSITE_SERVER_URL.value());
        } else {
            String languageCode = null;
            if (NoomLocalizationUtils.isGermanSpeaker()) {
                languageCode = "de";
            } else if (NoomLocalizationUtils.isKoreanSpeaker()) {
                languageCode = "kr";
            } else if (NoomLocalizationUtils.isJapaneseSpeaker()) {
                languageCode = "jp";
            }

            if (languageCode != null) {
                url = String.format("%s/%s/support/?no-header-footer", ServerFlags.WSL_WEBSITE_SERVER_URL.value(), languageCode);
            } else {
                String tier = "free";
                // Platinum is tested before Pro, so a user who is both gets tier=platinum, and a
                // user who is neither keeps tier=free.
                if (NoomIntegrationUtils.isNoomPlatinumUser(context)) {
                    tier = "platinum";
                } else if (NoomIntegrationUtils.isNoomProUser(context)) {
                    tier = "pro";
                }
                url =
                    String.format("%s/support/?no-header-footer&tier=%s", ServerFlags.WSL_WEBSITE_SERVER_URL.value(), tier);
            }
        }
        return url;
    }

    @Override
    public BaseUpgradeDialogController getUpgradeDialogController(Context context) {
        return new CoachUpgradeDialogController(context);
    }

    @Override
    public boolean allowAccessToHistory() {
        return true;
    }

    @Override
    public boolean allowGPSExercise(Context context) {
        // A bit hacky, but we don't allow GPS usage on tablets.
        return !FragmentUtils.isTablet(context);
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
    public void setRefreshProPreferenceLabels(Preference refreshProPreference, Context context) {
        if (NoomIntegrationUtils.isNoomProUser(context)) {
            // Pro users see the "exists" title and summary pair, and everyone else sees the plain
            // refresh-pro pair.
            refreshProPreference.setSummary(R.string.preferences_summary_refresh_pro_exists);
            refreshProPreference.setTitle(R.string.preferences_title_refresh_pro_exists);
        } else {
            refreshProPreference.setSummary(R.string.preferences_summary_refresh_pro);
            refreshProPreference.setTitle(R.string.preferences_title_refresh_pro);
        }
    }

    @Override
    public void showSubscriptionInformationDialog(Context activity) {
        // Automatic linking is turned off while links already in the dialog text are made
        // clickable, and a single OK button closes the dialog.
        SimpleDialog.createSimpleDialog(activity).withTitle(R.string.refresh_pro_exists_dialog_title)
                .withText(R.string.refresh_pro_exists_dialog_text).disableAutoLink().makeLinksInDialogTextClickable()
                .withPositiveButton(R.string.ok).show();
    }

    @Override
    public IWeighInAssignmentGenerator getWeighInAssignmentGenerator(Context context) {
        return new CoachWeighInAssignmentGenerator(context);
    }

    @Override
    public Class<? extends Activity> loginActivity() {
        return LogInActivity.class;
    }

    @Override
    public Class<? extends Activity> newUserActivity() {
        return WelcomeActivity.class;
    }

    @Override
    public boolean showCaloriesForExerciseTask() {
        return true;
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
        // no-op
    }

    @Override
    public void extractDaysSinceFirstSeenIfSet(Context context, NoomUser user) {
        // no-op
    }

    @Override
    public Product getProduct() {
        return Product.COACH;
    }

    @Override
    public Class<? extends Activity> getDeepLinkRouterActivity() {
        // NoomLaunchActivity hands deep links off only to a non-null router, so returning null
        // skips that handoff and "noom" URIs fall through to its account checks and scheme-URI
        // handling.
        return null;
    }

    @Override
    public String getAppOpenUrlScheme() {
        return "noom";
    }

    @Override
    public Curriculum getDefaultCurriculum(Context context) {
        // Pro users get the COACH curriculum, and everyone else gets FREE.
        return NoomIntegrationUtils.isNoomProUser(context) ? Curriculum.COACH : Curriculum.FREE;
    }

    @Override
    public boolean allowServerCurriculumAssignment() {
        // Returning false makes NoomLaunchActivity skip the curriculum assignment refresh in its
        // startup tasks, and the next override likewise skips the program configuration refresh.
        return false;
    }

    @Override
    public boolean allowProgramConfigurationRefresh() {
        return false;
    }

    @Override
    public BrandingConfiguration getDefaultBrandingConfiguration(Context context) {
        // Pro users get ProDefaultBrandingConfiguration, and all others get
        // CoachDefaultBrandingConfiguration with its free-status label.
        return NoomIntegrationUtils.isNoomProUser(context) ? new ProDefaultBrandingConfiguration(context) : new CoachDefaultBrandingConfiguration(context);
    }

    @Override
    public boolean showRecipes(Context context) {
        // Language acts as a hard gate, so a Spanish speaker sees no recipes. Otherwise a Pro or
        // Platinum subscription or a curriculum that allows recipes is enough. For example, a free
        // English speaker on a curriculum with allowsRecipes false sees none.
        CurriculumConfiguration curriculumConfiguration = CurriculumConfigurationManager.get(context).getCurriculumConfiguration();
        boolean allowedByCurriculum = curriculumConfiguration.allowsRecipes;
        boolean allowedByProduct = NoomIntegrationUtils.isNoomProUser(context) || NoomIntegrationUtils.isNoomPlatinumUser(context);
        boolean allowedByLanguage = !NoomLocalizationUtils.isSpanishSpeaker();
        return allowedByLanguage && (allowedByProduct || allowedByCurriculum);
    }

    @Override
    public boolean canEditGroupProfile(Context context) {
        // Both paid status and membership in a group are required, so if either is missing the
        // method returns false.
        return NoomIntegrationUtils.isPaidUser(context) && NoomGroupsUtilities.hasGroup(context);
    }
}
