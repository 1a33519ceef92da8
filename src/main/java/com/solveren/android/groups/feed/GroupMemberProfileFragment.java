/*
 * Shows one group member's profile in a modal card: name, an optional coach or facilitator title,
 * gender and age, description and picture, plus a remove-from-group action. onViewCreated reads
 * the member's access code from the starting arguments, loads that member's profile and cached
 * membership entry, and stores the viewer's own access code. canRemoveUser and the remove click
 * handler later read these shared fields. Tapping the picture opens it full screen. Removing a
 * member goes through a confirmation dialog and finishes the hosting activity once the removal
 * callback fires.
 */
package com.solveren.android.groups.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.android.groups.decorator.GroupMemberCache;
import com.solveren.shared.groups.model.GroupMemberList;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.solveren.wlc.profiles.data.ProfileUtils;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.resources.R;

public class GroupMemberProfileFragment extends BaseFragment
{
    /**
     * Key in the starting arguments whose string value is the access code of the member to
     * display.
     */
    public static String MEMBER_ACCESS_CODE = "profile_of_access_code";

    private FragmentContext context;
    /**
     * Profile of the displayed member; every text field in the card is filled from it.
     */
    private NoomProfile userNoomProfile;
    /**
     * Membership entry of the displayed member from the group member cache; it can be null, so
     * each use checks it first.
     */
    private GroupMemberList.GroupMemberEntry userMemberEntry;
    /**
     * Access code of the viewer, compared with the displayed member's code to detect a viewer
     * looking at their own profile.
     */
    private String selfAccessCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.groups_member_profile_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Built first because every data access and resource lookup below goes through this
        // context.
        context = new FragmentContext(this);
        String accessCode = context.getStartingArguments().getString(MEMBER_ACCESS_CODE);
        userNoomProfile = new ProfileDataAccess(context).getNoomProfileOrDefault(accessCode);
        // Looked up separately from the profile because the leader flag lives in the cached
        // membership data, not in the profile.
        userMemberEntry = getMemberEntry(accessCode);
        AccessCodeSettings settings = new AccessCodeSettings(context);
        selfAccessCode = settings.getAccessCode();

        TextView memberName = (TextView) view.findViewById(R.id.member_name);
        memberName.setText(userNoomProfile.name);

        CoachingDataAccess coachingDataAccess = new CoachingDataAccess(context);
        // The coach title wins: a coach who also leads the group gets only the coach title.
        // hasCoach is tested first so getCoachProfile is called only when a coach exists.
        if (CoachingDataAccess.hasCoach(context) &&
                userNoomProfile.accessCode.equals(coachingDataAccess.getCoachProfile().accessCode))
        {
            setupTitle(view, memberName, R.string.coach_title);
        }
        else if (userMemberEntry != null &&
                 userMemberEntry.membershipData != null &&
                 userMemberEntry.membershipData.isLeader())
        {
            setupTitle(view, memberName, R.string.group_profiles_facilitator_title);
        }

        // Push the modal card container down from the top of the screen.
        View modalCardContainer = view.getRootView().findViewById(R.id.modal_card_fragment_container);
        // The container lives outside this fragment's layout, so it is found from the root view;
        // its top margin becomes spacing_xxlarge.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) modalCardContainer.getLayoutParams();
        params.topMargin = (int)context.getResources().getDimension(R.dimen.spacing_xxlarge);
        modalCardContainer.setLayoutParams(params);

        // Filled only when both values are known; otherwise the view keeps whatever the layout
        // declares.
        if (userNoomProfile.age != null && userNoomProfile.gender != null)
        {
            String genderAge = getString(R.string.gender_age,
                    ProfileUtils.getGenderString(context, userNoomProfile.gender),
                    userNoomProfile.age);
            TextView genderAgeText = (TextView) view.findViewById(R.id.gender_age);
            genderAgeText.setText(genderAge);
        }

        TextView descriptionText = (TextView) view.findViewById(R.id.profile_description_text);
        descriptionText.setText(userNoomProfile.description);

        // Passes the inflated view, so the getView fallback inside renderProfileImage is not used
        // on this path.
        renderProfileImage(view, userNoomProfile.profilePictureURL);

        addFacilitatorOptions(view);
    }

    /**
     * Shows the given title string and shrinks the name's top margin to spacing_xsmall, so the
     * name sits directly under the title.
     */
    private void setupTitle(View view, View memberName, int titleText)
    {
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(titleText);
        title.setVisibility(View.VISIBLE);

        // Update layout params of member name, to change the top margin based on existence of title
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) memberName.getLayoutParams();
        params.topMargin = (int) context.getResources().getDimension(R.dimen.spacing_xsmall);
        memberName.setLayoutParams(params);
    }

    /**
     * Loads the picture square at profile_image_size_large, centre-cropped, with the default photo
     * shown until it arrives. A tap starts FullscreenImageViewActivity with the same URL under the
     * "URL" extra. A null view falls back to the fragment's own view.
     */
    private void renderProfileImage(View view, final String url)
    {
        if(view == null)
        {
            view = getView();
        }

        final ImageView imageView = (ImageView) view.findViewById(R.id.profile_image);
        PicassoImageLoader.getPicasso(context)
                .load(url)
                .resizeDimen(R.dimen.profile_image_size_large, R.dimen.profile_image_size_large)
                .centerCrop()
                .placeholder(R.drawable.default_profile_photo)
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FullscreenImageViewActivity.class);
                intent.putExtra("URL", url.toString());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Makes the remove action visible only when canRemoveUser allows it; otherwise the view is
     * left as the layout declares it.
     */
    private void addFacilitatorOptions(View view)
    {
        if (canRemoveUser())
        {
            TextView remove_member = (TextView) view.findViewById(R.id.remove_from_group);
            remove_member.setVisibility(View.VISIBLE);
            remove_member.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The removal callback finishes the hosting activity, which closes this
                    // profile.
                    MemberKickOutController.MemberRemovedListener listener =
                            new MemberKickOutController.MemberRemovedListener()
                    {
                        @Override
                        public void onMemberRemoved()
                        {
                            // Once the user is removed, this fragment should be closed.
                            GroupMemberProfileFragment.this.getActivity().finish();
                        }
                    };

                    // Ask for confirmation before removing the user
                    new MemberKickOutController(context).
                            showRemoveUserDialog(userMemberEntry, listener);
                }
            });
        }

    }

    private GroupMemberList.GroupMemberEntry getMemberEntry(String accessCode)
    {
        return new GroupMemberCache(context).getEntryForAccessCode(accessCode);
    }

    /**
     * True only when all three hold: the viewer is a group leader per the cache, the profile is
     * not the viewer's own, and the displayed member has a cache entry to hand to the removal
     * dialog. For example, a leader viewing another member with an entry gets true, and the same
     * leader viewing their own profile gets false.
     */
    private boolean canRemoveUser()
    {
        GroupMemberList.GroupMemberEntry selfMemberEntry = getMemberEntry(selfAccessCode);
        boolean isFacilitator = selfMemberEntry != null && selfMemberEntry.membershipData != null &&
                selfMemberEntry.membershipData.isLeader();
        boolean isDisplayingOwnProfile = selfAccessCode.equals(userNoomProfile.accessCode);
        return isFacilitator && !isDisplayingOwnProfile && userMemberEntry != null;
    }
}
