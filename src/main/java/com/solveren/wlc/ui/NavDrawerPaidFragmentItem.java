/*
 * Draws a navigation-drawer entry that only opens its fragment when its access rule allows it.
 * Otherwise the row is drawn disabled, and a click shows the pro-only dialog instead of opening
 * the fragment. Each click is logged to Flurry with the item's name, and an allowed click also
 * stores a flag recording that the fragment was reached.
 */
package com.solveren.wlc.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.common.android.utils.PreferenceFileHelper;
import com.lorbebex.noom.pro.ProOnlyFeatureDialog;

import java.util.HashMap;

public class NavDrawerPaidFragmentItem extends NavDrawerFragmentItem {

    /**
     * Defaults to the paid-only rule; accessibleBy replaces it and returns this, so the call can
     * be chained right after the constructor.
     */
    private NavDrawerItem.Constraint isAccessible = new NavDrawerItem.PaidOnly();

    public NavDrawerPaidFragmentItem(Context context,
                                     Class<? extends Fragment> fragmentClass,
                                     int nameResId,
                                     int iconResId) {
        super(context, fragmentClass, nameResId, iconResId);
    }

    private String getPreferenceName() {
        // One flag key per fragment class: the fixed prefix followed by the class's simple name.
        return "PRO_SAW_" + fragmentClass.getSimpleName();
    }

    public NavDrawerPaidFragmentItem accessibleBy(NavDrawerItem.Constraint isAccessible) {
        this.isAccessible = isAccessible;
        return this;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View view = super.getView(inflater);
        if (!isAccessible.isViewable(context)) {
            view.setEnabled(false);
        }

        return view;
    }

    @Override
    public void onClick(BaseFragmentActivity activity, int contentResId) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("Clicked drawer", activity.getString(getNameResId()));
        FlurryAgent.logEvent("Android nav drawer", parameters, false);

        // The rule is checked again at click time against the activity, rather than trusting the
        // enabled state that getView set on the row.
        if (isAccessible.isViewable(activity)) {
            PreferenceFileHelper prefHelper = new PreferenceFileHelper(activity, ApplicationPreferences.getApplicationPrefsName());
            prefHelper.setBoolean(getPreferenceName(), true);

            super.onClick(activity, contentResId);
        }
        else {
            ProOnlyFeatureDialog.showDialog(activity, ProOnlyFeatureDialog.ProOnlyFeature.PRO_ONLY);
        }
    }
}
