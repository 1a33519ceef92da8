/*
 * Holds one process-wide app configuration that the rest of the app reads through the static
 * get(). set() must run first, because get() returns null until then, and each later set()
 * replaces the stored instance. Subclasses supply product-specific answers through the abstract
 * members: feature switches, launch, login and deep-link activity classes, branding, curriculum,
 * account access, locale rules and authentication. The non-abstract members are defaults a
 * subclass may override: null for optional helpers, an empty listener list and a fixed set of
 * local data collectors. BrandingConfiguration.update asks the installed instance for its default
 * branding.
 */
package com.solveren.common.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import com.solveren.android.common.AndroidAccountAccessor;
import com.solveren.android.localDataUpload.LocalDataCollector;
import com.solveren.android.localDataUpload.collectors.ApplicationDataFolderTreeLocalDataCollector;
import com.solveren.android.localDataUpload.collectors.CallbackBasedFolderTreeLocalDataCollector;
import com.solveren.android.localDataUpload.collectors.DeviceIdentityLocalDataCollector;
import com.solveren.android.localDataUpload.collectors.SettingsFilesLocalDataCollector;
import com.solveren.android.localDataUpload.collectors.SqliteDatabasesLocalDataCollector;
import com.solveren.android.tasks.generator.IWeighInAssignmentGenerator;
import com.solveren.common.android.branding.BrandingConfiguration;
import com.solveren.shared.Product;
import com.solveren.shared.UserType;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.shared.security.AuthenticationClient;
import com.solveren.wlc.databases.AndroidDatabaseLocations;
import com.solveren.wlc.ui.BaseUpgradeDialogController;
import com.solveren.wlc.ui.NavDrawerCustomizer;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.preferences.OnPreferenceFragmentCreatedListener;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class AppConfiguration {
    /**
     * Null until set() runs; get() returns whatever was last stored here.
     */
    private static AppConfiguration appConfiguration = null;

    /**
     * Stores the argument with no null check, so passing null makes later get() calls return null
     * again.
     */
    public static void set(AppConfiguration appConfi) {
        appConfiguration = appConfi;
    }

    /**
     * Abstracts the initialization of the Flurry key.
     */
    public abstract NoomIntegrationUtils.FlurryKeyRequester getFlurryKeyRequester();

    public abstract String getAppOpenUrlScheme();

    public abstract boolean showCaloriesForExerciseTask();

    public abstract boolean allowAccessToGroups();

    public abstract boolean allowAccountLinking();

    public abstract boolean canEditGroupProfile(Context context);

    public abstract boolean allowManualGroupSignup();

    public abstract boolean allowAccessToHistory();

    public abstract boolean allowGPSExercise (Context context);

    public abstract boolean allowDataExport();

    public abstract boolean allowProgramConfigurationRefresh();

    public abstract boolean allowServerCurriculumAssignment();

    /**
     * Forwarding is on unless a subclass overrides this to return false.
     */
    public boolean allowForwardingPedometerToNoomWalk() {
        return true;
    }

    public abstract void setFirstSeenDayIfNotSet(Context context);

    public abstract void extractDaysSinceFirstSeenIfSet(Context context, NoomUser model);

    public abstract NoomIntegrationUtils.ProFeatureRequester getProFeatureRequester();

    /**
     * Null means the product has no permissions refresher, so callers must check for null before
     * calling either refresh method.
     */
    public ProductPermissionsDataRefresher getProductPermissionsDataRefresher(Context context) { return null; }

    /**
     * No-op by default; subclasses that keep flag overrides load them here.
     */
    public void loadFlagOverrides() {}

    public abstract String getURLForHelp(Context context);

    public abstract boolean isProBundled();

    public abstract boolean canShowHealthSurvey();

    public abstract Product getProduct();

    public abstract BrandingConfiguration getDefaultBrandingConfiguration(Context context);

    public abstract UserType getUserType();

    public abstract IWeighInAssignmentGenerator getWeighInAssignmentGenerator(Context context);

    public abstract Curriculum getDefaultCurriculum(Context context);

    public abstract AndroidAccountAccessor getAndroidAccountAccessor(Context context);

    public abstract Class<? extends Activity> getLaunchActivity();

    public abstract Class<? extends Activity> getDeepLinkRouterActivity();

    public abstract Class<? extends Activity> loginActivity();

    public abstract Class<? extends Activity> newUserActivity();

    public abstract void setRefreshProPreferenceLabels(Preference proSettingsLabel, Context context);

    /**
     * Null means no program-id update screen is offered.
     */
    public Intent getProgramIdUpdateIntent(Context context){
        return null;
    }

    /**
     * Permits by default, so subclasses without a program-id check never block on it.
     */
    public boolean isProgramIdPermissionValid(Context context) { return true; }

    public abstract Map<String, Locale> getForcedLocaleForCountryMap();

    /**
     * Null means the nav drawer is left as it is.
     */
    public NavDrawerCustomizer getNavDrawerAdjustmentController() {
        return null;
    }

    /**
     * Collections.emptyList() is immutable, so a caller that adds to the result gets
     * UnsupportedOperationException; subclasses return their own list to register listeners.
     */
    public List<OnPreferenceFragmentCreatedListener> getOnPreferenceFragmentCreatedListeners() {
        return Collections.emptyList();
    }

    /**
     * Builds a new base controller on every call; subclasses return a product-specific one.
     */
    public BaseUpgradeDialogController getUpgradeDialogController(Context context) {
        return new BaseUpgradeDialogController();
    }

    public boolean showLevelsAndPoints(){
        return false;
    }

    public abstract Set<String> getWhiteListedLanguageCodes();

    /**
     * Builds a fresh ArrayList on each call, so callers and overriding subclasses can add or
     * remove collectors without affecting later calls; the list from Arrays.asList alone would be
     * fixed-size. Five collectors are returned in this order, with the last one pointed at the
     * database folder.
     */
    public List<LocalDataCollector> getLocalDataCollectors() {
        return new ArrayList<LocalDataCollector>(
            Arrays.<LocalDataCollector>asList(
                new DeviceIdentityLocalDataCollector(),
                new SqliteDatabasesLocalDataCollector(),
                new SettingsFilesLocalDataCollector(),
                new ApplicationDataFolderTreeLocalDataCollector(),
                new CallbackBasedFolderTreeLocalDataCollector(
                    new CallbackBasedFolderTreeLocalDataCollector.FolderTreeLocalDataCollectorCallback() {
                        // Tells the folder-tree collector which folder to walk: the app's database
                        // folder for the given context.
                        @Override
                        public File getFolder(Context context) {
                           return AndroidDatabaseLocations.getDatabaseFolder(context);
                        }

                        @Override
                        public String getFileName() {
                            // Name under which the database folder tree is reported.
                            return "downloadableDatabaseFolderTree.json";
                        }
                    })
            )
        );
    }

    public abstract boolean showRecipes(Context context);

    public abstract AuthenticationClient getOAuth2AuthenticationClient();

    public abstract boolean canShowNetPromoterScoreDialog();

    public abstract void showSubscriptionInformationDialog(Context context);

    /**
     * Returns null before set() is called; BrandingConfiguration.update calls a method on this
     * result without checking for null.
     */
    public static AppConfiguration get() {
        return appConfiguration;
    }
}
