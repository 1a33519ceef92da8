/*
 * Slides a task's feedback message in from the right, holds it, slides it back out, and then
 * switches the task view to its done state. startAnimation builds a two-part AnimationSet on the
 * feedback child view and registers this object as its listener. onAnimationEnd reacts only to
 * that set, updates the task view and then tells the completion listener. The taskView, set and
 * duplicate-end flag are per-instance state, so each run needs its own instance, which the static
 * startAnimation provides.
 */
package com.lorbebex.noom.coach;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.solveren.android.common.ViewUtils;
import com.solveren.wlc.ui.tasklist.taskviews.TaskView;
import com.lorbebex.resources.R;

public class AddPointsAnimation implements Animation.AnimationListener {

	private TaskView taskView;
	private AnimationSet set;
	/**
	 * Set once the end of the set has been handled, so repeated end callbacks for the same set do
	 * nothing; it is cleared again on a fresh start and after cleanup.
	 */
	private boolean blockDuplicateAnimationEndCalls;
	
	/**
	 * Callback interface to be notified when the entire animation is finished 
	 */	
	public interface AnimationCompleteListener{
		public void onAddPointsAnimationFinished(TaskView taskView);
	}
	private final AnimationCompleteListener completeListener;
	
	public AddPointsAnimation(AnimationCompleteListener completeListener) {
		this.completeListener = completeListener;
	}
	
	public static void startAnimation(TaskView addPointsTaskView, AnimationCompleteListener completeListener) {
		new AddPointsAnimation(completeListener).startAnimation(addPointsTaskView);
	}
	
	public void startAnimation(TaskView addPointsTaskView) {
		this.taskView = addPointsTaskView;
		
		// A missing or detached view gets no animation: the listener is told at once and receives
		// whatever taskView was passed, possibly null.
		if (addPointsTaskView == null || addPointsTaskView.getParent() == null) {
			notifyListenerOfAnimationEnd();
			return;
		}
		addPointsTaskView.clearAnimation();
		blockDuplicateAnimationEndCalls = false;
		
		View taskFeedbackView = addPointsTaskView.findViewById(R.id.task_feedback_view);
		View checkmarkView = addPointsTaskView.findViewById(R.id.task_feedback_checkmark_icon);

		//Show or hide checkmark icon
		ViewUtils.setVisibilityIfChanged(checkmarkView, addPointsTaskView.isDone());
		
		//Animate feedback message in from right side
		TranslateAnimation messageInAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.f);
		messageInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		messageInAnimation.setStartOffset(200);
		messageInAnimation.setFillBefore(true);
		messageInAnimation.setDuration(500);
		messageInAnimation.setFillAfter(true);
		
		//Animate feedback message out to right side
		TranslateAnimation messageOutAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.f, 
				TranslateAnimation.RELATIVE_TO_SELF, 1.f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.f);
		// The out phase starts after the in phase ends plus a 1200 ms hold (200 + 500 + 1200 =
		// 1900 ms), so the whole set finishes at 1900 + 400 = 2300 ms.
		messageOutAnimation.setStartOffset(messageInAnimation.getDuration() + messageInAnimation.getStartOffset() + 1200);
		messageOutAnimation.setDuration(400);
		messageOutAnimation.setInterpolator(new AccelerateInterpolator());
		messageOutAnimation.setFillBefore(true);
		messageOutAnimation.setFillAfter(true);
		
		// Passing false lets each child keep its own interpolator instead of sharing the set's.
		set = new AnimationSet(false);
		set.addAnimation(messageInAnimation);
		set.addAnimation(messageOutAnimation);
		set.setAnimationListener(this);
		
        taskFeedbackView.startAnimation(set);		
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		//When the entire set ends, set the task view into its done state and now show the done state
		if(animation == set && !blockDuplicateAnimationEndCalls) {
			blockDuplicateAnimationEndCalls = true;
			
			// The parent is read before the done-state update and the listener call. Cleanup below
			// runs only if the view had a parent at that point; otherwise the flag stays set and
			// later end calls are ignored.
			ViewGroup parentView = (ViewGroup) taskView.getParent();

			taskView.updateAndAnimateDoneState();
            
			notifyListenerOfAnimationEnd();
            
            if(parentView != null) {
				//Clear animation now that we are done with this
	            taskView.clearAnimation();
	            blockDuplicateAnimationEndCalls = false;
	            set = null;
            }
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
	
	private void notifyListenerOfAnimationEnd() {
		if(completeListener != null) {
			completeListener.onAddPointsAnimationFinished(taskView);
		}
	}
}
