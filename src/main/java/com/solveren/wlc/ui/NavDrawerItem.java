/*
 * Base for drawer entries: each holds its name and icon resources, an optional launch tag, an
 * initial-choice flag and a list of visibility constraints that shouldShow checks. The
 * builder-style methods viewableBy, asInitialChoice and launchableBy each return the same item, so
 * they can be chained at construction. Subclasses supply onClick and may override initialize.
 * getView builds a fresh row view, and highlight then switches its font between bold and regular.
 */
package com.solveren.wlc.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.solveren.common.android.AppConfiguration;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.experiments.ExperimentDataHelper;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class NavDrawerItem {

	/**
	 * A visibility test run against the item's context each time shouldShow runs, so its result
	 * follows the current user and configuration state rather than being fixed at construction.
	 */
	public static interface Constraint {
		boolean isViewable(Context context);
	}

    public static class OnlyInLanguage implements Constraint {

        private Set<String> allowedLanguageCodes;

        /**
         * Stores the given codes in a set; with no arguments the set is empty and the item is
         * never shown.
         */
        public OnlyInLanguage (String... allowedLanguageCode)
        {
            this.allowedLanguageCodes = new HashSet<>(Arrays.asList(allowedLanguageCode));
        }

        @Override
        public boolean isViewable(Context context)
        {
            String currentLanguageCode = LocaleUtils.getCurrentLanguage();
            return (allowedLanguageCodes.contains(currentLanguageCode));
        }
    }

    public static class PaidOnly implements Constraint {
        @Override
        public boolean isViewable(Context context)
        {
            return NoomIntegrationUtils.isPaidUser(context);
        }
    }

    public static class FreeOnly implements Constraint {
        @Override
        public boolean isViewable(Context context)
        {
            return !NoomIntegrationUtils.isPaidUser(context);
        }
    }


    public static class AllowRecipes implements Constraint {
        @Override
        public boolean isViewable(Context context)
        {
            return AppConfiguration.get().showRecipes(context);
        }
    }

    public static class DebugUsersOnly implements Constraint {
		@Override
		public boolean isViewable(Context context)
		{
			return LocalConfigurationFlags.DEBUG_USER;
		}
	}

    public static class GroupsAllowed implements Constraint {
        @Override
        public boolean isViewable(Context context)
        {
            return AppConfiguration.get().allowAccessToGroups();
        }
    }

    public static class HasAccessToHistory implements Constraint {
        @Override
        public boolean isViewable(Context context)
        {
            return AppConfiguration.get().allowAccessToHistory();
        }
    }

    public static class HasCoach implements Constraint {
        @Override
        public boolean isViewable(Context context)
        {
            return CoachingDataAccess.hasCoach(context);
        }
    }

    public static class GroupUsersOnly implements Constraint {
        @Override
        public boolean isViewable(Context context)
        {
            return ExperimentDataHelper.canSeeGroups(context);
        }
    }

    public static class IsApplicableForStructuredProgramPurchase implements Constraint {
        @Override
        public boolean isViewable(Context context)
        {
            return NoomIntegrationUtils.isApplicableToBuyStructuredProgram(context);
        }
    }

	protected final Context context;
	/**
	 * viewableBy appends to this list; an empty list makes the item always visible.
	 */
	protected final ArrayList<Constraint> visibilityConstraints = new ArrayList<>();
    protected boolean isInitialChoice;
    /**
     * Null until launchableBy sets it.
     */
    protected NavDrawer.LaunchTag launchTag;

	/**
	 * getView sets this and highlight uses it, so highlight must only be called after getView; it
	 * refers to the most recently built row.
	 */
	private CustomFontView name;
	private final int iconResId;
	private final int nameResId;

	public NavDrawerItem(Context context, int nameResId, int iconResId) {
		this.context = context;
        this.nameResId = nameResId;
		this.iconResId = iconResId;
	}

    abstract public void onClick(BaseFragmentActivity activity, int contentResId);

    /**
     * Does nothing by default; NavDrawer calls it on the initial item before checking that item,
     * and NavDrawerFragmentItem uses it to show its first fragment.
     */
    public void initialize(BaseFragmentActivity activity, int contentResId)
    {
    }

	/**
	 * Returns true only if every constraint passes, and stops at the first one that fails; for
	 * example, an item with GroupUsersOnly and GroupsAllowed is hidden when either returns false.
	 */
	public boolean shouldShow()
	{
        boolean viewable = true;
        for (Constraint visibilityConstraint : visibilityConstraints) {
            if (!visibilityConstraint.isViewable(context)) {
                viewable = false;
                break;
            }
        }
        return viewable;
	}

	/**
	 * Appends rather than replaces, so repeated calls add to the constraints already present.
	 */
	public NavDrawerItem viewableBy(Constraint... constraints) {
		for (Constraint constraint : constraints) {
			visibilityConstraints.add(constraint);
		}
		return this;
	}

    public NavDrawerItem asInitialChoice() {
        isInitialChoice = true;
        return this;
    }

    /**
     * Overwrites any earlier tag, so an item has at most one.
     */
    public NavDrawerItem launchableBy(NavDrawer.LaunchTag launchTag) {
        this.launchTag = launchTag;
        return this;
    }

	public View getView(LayoutInflater inflater) {
		// Inflates a new row on every call, with no parent and no view reuse.
		final View v = inflater.inflate(R.layout.drawer_list_item, null);

		name = (CustomFontView)v.findViewById(R.id.drawer_item);
		name.setText(getNameResId());

        // The two purchase entries are drawn in a different color from every other item, chosen by
        // their name resource.
        if (getNameResId() == R.string.home_menu_go_pro || getNameResId() == R.string.home_menu_get_a_coach) {
			name.setTextColorId(R.color.apple);
		} else {
			name.setTextColorId(R.color.primary_color);
		}

		ImageView icon = (ImageView)v.findViewById(R.id.drawer_icon);
        icon.setImageResource(getIconResId());
		return v;
	}

	public void highlight(boolean checked) {
		CustomFont typeFace = checked? CustomFont.BOLD : CustomFont.REGULAR;
		name.setTypeFace(typeFace);
	}

	public int getIconResId() {
		return this.iconResId;
	}

	public int getNameResId()
	{
		return this.nameResId;
	}

	public boolean isInitialChoice() {
		return this.isInitialChoice;
	}

    public NavDrawer.LaunchTag getLaunchTag() {
        return launchTag;
    }

}
