/*
 * Picks and caches the app's branding as one static instance, chosen from the branding name stored
 * in ProgramConfigurationSettings. The name "TEST" selects TestBrandingConfiguration; any other
 * name falls back to AppConfiguration's default branding, so AppConfiguration.set must already
 * have run. get() builds the instance lazily on first use and then returns the cached one until
 * update() is called again. Subclasses must give a support email and a status string. The other
 * members default to no introductory popup, the standard coach drawer title and icon, and no
 * drawer or help-view changes.
 */
package com.solveren.common.android.branding;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.solveren.common.android.AppConfiguration;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.program.ProgramConfigurationSettings;
import com.solveren.wlc.ui.NavDrawerItem;
import com.solveren.wlc.ui.common.FullscreenDialog;
import com.lorbebex.resources.R;

import java.util.List;

public abstract class BrandingConfiguration {
    private static final String CONFIGURATION_NAME_TEST = "TEST";

    /**
     * Cached branding; replaced only by update().
     */
    private static BrandingConfiguration configuration = null;
    protected Context context;

    public BrandingConfiguration(Context context) {
        this.context = context;
    }

    public static void update(Context context) {
        ProgramConfigurationSettings programConfigurationSettings =
                new ProgramConfigurationSettings(context);
        String configurationName = programConfigurationSettings.getBrandingConfigurationName();
        if (StringUtils.equals(configurationName, CONFIGURATION_NAME_TEST)) {
            configuration = new TestBrandingConfiguration(context);
        } else {
            // Any other stored name uses the product default; this throws NullPointerException if
            // AppConfiguration.get() still returns null.
            configuration = AppConfiguration.get().getDefaultBrandingConfiguration(context);
        }
    }

    public static BrandingConfiguration get(Context context) {
        // Once an instance is cached, the Context passed to later calls is ignored and the
        // instance keeps the context from its construction.
        if (configuration == null) {
            update(context);
        }
        return configuration;
    }

    public abstract String getSupportEmail();

    /**
     * Returns the current status of the app as a string.
     *
     * @return  the current status of the app as a string.
     */
    public abstract String getAppStatusString();

    /**
     * Returns a custom introductory popup displaying some information to the user.
     *
     * @return  a custom introductory popup. null if no popup should be shown.
     */
    public FullscreenDialog getIntroductoryPopup() {
        // Null means no popup is shown.
        return null;
    }

    @StringRes
    public int getHomeScreenDrawerTitleResId() {
        return R.string.home_tab_coach_title;
    }

    @DrawableRes
    public int getHomeScreenDrawerIconResId() {
        return R.drawable.drawer_icon_coach;
    }

    public <E extends NavDrawerItem> void maybeCustomizeNavDrawer(List<E> menuItems) {}

    public void maybeCustomizeActivationCodeScreenHelpView(TextView helpView,
        View.OnClickListener onclickListener) {}
}
