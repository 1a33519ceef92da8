/*
 * Chooses which child screen the groups tab shows: the group feed when the user has a group,
 * otherwise a waiting screen or the signup flow. The chosen Mode's ordinal is the fragment id,
 * which getFragmentForFragmentId maps back to a fragment class built with the starting arguments.
 */
package com.solveren.android.groups;

import android.support.v4.app.Fragment;

import com.solveren.android.groups.feed.GroupFeedFragment;
import com.solveren.android.groups.signup.GroupsDoneFragment;
import com.solveren.common.android.AppConfiguration;
import com.solveren.wlc.ui.base.FragmentBuilder;
import com.solveren.wlc.ui.base.MultiModeFragment;

public class GroupsMultiModeFragment extends MultiModeFragment {

    @Override
    protected int getFragmentIdToDisplay() {
        if (NoomGroupsUtilities.hasGroup(fragmentContext)) {
            return Mode.FEED.ordinal();
        } else {
            NoomGroupsLocalSettings localSettings = new NoomGroupsLocalSettings(fragmentContext);
            // Any one of three conditions picks WAITING: manual signup disabled in the app
            // configuration, signup already completed, or a stored waiting flag. With manual
            // signup allowed, not completed and not waiting, the result is SIGN_UP.
            boolean waitingForManualClustering = !AppConfiguration.get().allowManualGroupSignup()
                    || localSettings.getSignupFlowCompletedStatus()
                    || localSettings.isWaitingForManualClustering();
            if (waitingForManualClustering) {
                return Mode.WAITING.ordinal();
            } else {
                return Mode.SIGN_UP.ordinal();
            }
        }
    }

    @Override
    protected Fragment getFragmentForFragmentId(int fragmentId) {
        // Ids are Mode ordinals, so only 0 to 2 are valid; any other id throws
        // ArrayIndexOutOfBoundsException.
        Mode modeToReturn = Mode.values()[fragmentId];
        return new FragmentBuilder()
                .addAll(fragmentContext.getStartingArguments())
                .getFragment(modeToReturn.fragmentClass);
    }

    private enum Mode {
        FEED(GroupFeedFragment.class),
        WAITING(GroupsDoneFragment.class),
        SIGN_UP(GroupsPurposeFragment.class);

        Mode(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public Class<? extends Fragment> fragmentClass;
    }
}
