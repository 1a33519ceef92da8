/*
 * Chooses the coaching screen when the conversation's access code matches the coach's, and the
 * group screen otherwise. The chosen Mode's ordinal is the fragment id that
 * getFragmentForFragmentId later turns back into a fragment class.
 */
package com.solveren.wlc.ui.common;

import android.support.v4.app.Fragment;

import com.solveren.android.groups.feed.GroupPrivateConversationFragment;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.solveren.wlc.ui.base.FragmentBuilder;
import com.solveren.wlc.ui.base.MultiModeFragment;
import com.solveren.wlc.ui.coaching.messaging.CoachMessagingFragment;

public class PrivateConversationMultiModeFragment extends MultiModeFragment {

  private enum Mode {

    GROUP(GroupPrivateConversationFragment.class),
    COACHING(CoachMessagingFragment.class);

    public Class <? extends Fragment> fragmentClass;

    Mode(Class<? extends Fragment> fragmentClass) {
      this.fragmentClass = fragmentClass;
    }
  }

  @Override
  protected int getFragmentIdToDisplay() {
    final String withAccessCode = fragmentContext.getStartingArguments().getString(PrivateConversationActivity.CONVERSATION_WITH_ACCESS_CODE);

    CoachingDataAccess coachingDataAccess = new CoachingDataAccess(fragmentContext);
    NoomProfile coachProfile = coachingDataAccess.getCoachProfile();

    // COACHING is chosen only when a coach profile exists and its access code equals the
    // conversation's. A null coach or a different code gives GROUP, whose ordinal is 0.
    return (coachProfile != null && coachProfile.accessCode.equals(withAccessCode)) ? Mode.COACHING.ordinal() : Mode.GROUP.ordinal();
  }

  @Override
  protected Fragment getFragmentForFragmentId(int fragmentId) {

    // The id is the ordinal returned above, so values()[id] maps it back. The order of the
    // constants is what ties the two methods together.
    Mode mode = Mode.values()[fragmentId];
    // All starting arguments, including the access code and the compose flag, are copied to the
    // chosen fragment.
    return new FragmentBuilder()
        .addAll(fragmentContext.getStartingArguments())
        .getFragment(mode.fragmentClass);
  }
}
