/*
 * Shows the user's coach before coaching starts: name, gender and age, an optional bio and an
 * introduction text, all filled from the coach profile that CoachingDataAccess returns, plus a
 * profile picture loaded by Picasso. Tapping the profile area opens a modal card showing the
 * coach's member profile, identified by the coach's access code. The confirm button marks the task
 * carried in the launching intent as complete, then finishes the host with
 * COACH_INTRODUCTION_TASK_RESULT_CODE and hands that same intent back as the result.
 */
package com.solveren.wlc.ui.coaching.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.android.groups.feed.GroupMemberProfileFragment;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.solveren.wlc.profiles.data.ProfileUtils;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.resources.R;

public class CoachIntroductionFragment extends BaseFragment {

	public static final int COACH_INTRODUCTION_TASK_RESULT_CODE = 1234;

	/**
	 * The launching intent is kept so the confirm button can complete its task and return it as
	 * the result.
	 */
	private Intent intent;
	private FragmentContext context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.coach_introduction_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = new FragmentContext(this);
		intent = context.getActivity().getIntent();
		
		CoachingDataAccess coachingDataAccess = new CoachingDataAccess(context);
		final NoomProfile coachProfile = coachingDataAccess.getCoachProfile();
		
		((TextView) view.findViewById(R.id.coach_intro_header_text))
				.setText(getString(R.string.coach_introduction_task_subtitle, coachProfile.name));
		((TextView) view.findViewById(R.id.coach_name)).setText(coachProfile.name);
		((TextView) view.findViewById(R.id.gender_age))
				.setText(getString(R.string.gender_age, ProfileUtils.getGenderString(context, coachProfile.gender), 
				coachProfile.age));
		TextView bioView = (TextView) view.findViewById(R.id.coach_bio);
		// An empty description hides the bio view entirely rather than leaving a blank gap.
		if (StringUtils.isEmpty(coachProfile.description)) {
			bioView.setVisibility(View.GONE);
		} else {
			bioView.setText(coachProfile.description);
		}
		((TextView) view.findViewById(R.id.coach_intro_text))
				.setText(getString(R.string.coach_introduction_task_content, coachProfile.name));

		ImageView coachProfileImage = (ImageView) view.findViewById(R.id.profile_image);
		// The picture is resized to the same dimension resource for width and height and
		// center-cropped; the placeholder shows until the load finishes.
		PicassoImageLoader.getPicasso(context)
		.load(coachProfile.profilePictureURL)
		.resizeDimen(R.dimen.coach_introduction_profile_size, R.dimen.coach_introduction_profile_size)
		.centerCrop()
		.placeholder(R.drawable.default_profile_photo)
		.into(coachProfileImage);
		
		view.findViewById(R.id.coach_intro_profile).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This local intent hides the field of the same name; it only launches the profile
				// card and does not touch the task intent.
				Intent intent = ActivityDataUtils.getActivityStarter(context, SimpleModalCardActivity.class)
						.extendFromExistingBundle(SimpleModalCardActivity.createExtras(GroupMemberProfileFragment.class))
						.getIntent();
				intent.putExtra(GroupMemberProfileFragment.MEMBER_ACCESS_CODE, coachProfile.accessCode);
				context.startActivity(intent);
			}
		});

		view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The task is completed before finishing, so the result carries the intent after
				// completion.
				TaskDecorator.completeTaskFromIntent(intent, context);
				context.finishWithResult(COACH_INTRODUCTION_TASK_RESULT_CODE, intent);
			}

		});
	}
}
