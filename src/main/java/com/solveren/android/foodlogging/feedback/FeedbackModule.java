/*
 * Base class for meal feedback cards. initialize stores the context, inflater and input, then
 * computes once whether the module applies and what its priority is. doesFeedbackApply and
 * getPriority return those cached values. getLargeFeedbackView and getSmallFeedbackView inflate a
 * card and fill it from the subclass's content methods. Both views wire an optional info dialog
 * chosen by the dialog resource ids.
 */
package com.solveren.android.foodlogging.feedback;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.android.common.ViewUtils;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.shared.curriculum.Curriculum;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.resources.R;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.Set;

/** 
 * Each FeedbackModule has access to all the data it needs to render its feedback. When the data contains all the information needed to render a feedback view,
 * this feedback module class handles programmatically inflating that view and showing a dialog when the view is clicked.
 */
public abstract class FeedbackModule
{
	/**
	 * Holds everything a module may read: the meal's date and slot, the current and previous food
	 * day, the training day and the curriculum. The fields are final and are set only by the
	 * constructor.
	 */
	public static class FeedbackModuleInput
	{
		public FeedbackModuleInput(int dayOfTraining, Calendar mealDateConsumed, TimeSlot mealTimeSlot, FoodDay currentFoodDay,
				FoodDay previousFoodDay, Curriculum currentCurriculum)
		{
			this.dayOfTraining = dayOfTraining;
			this.mealDateConsumed = mealDateConsumed;
			this.mealTimeSlot = mealTimeSlot;
			this.currentFoodDay = currentFoodDay;
			this.previousFoodDay = previousFoodDay;
			this.currentCurriculum = currentCurriculum;
		}
		
		public final int dayOfTraining;
		public final Calendar mealDateConsumed;
		public final TimeSlot mealTimeSlot;
		public final FoodDay currentFoodDay;
		public final FoodDay previousFoodDay;
		public final Curriculum currentCurriculum;
	}
	
	/**
	 * Breakfast, lunch and dinner are the slots that DayCompleteFeedbackModule requires to be
	 * filled.
	 */
	protected static final Set<TimeSlot> MEALS_IN_DAY = EnumSet.of(TimeSlot.BREAKFAST, TimeSlot.LUNCH, TimeSlot.DINNER);
	
	protected Context context;
	protected LayoutInflater inflater;
	protected FeedbackModuleInput moduleInput;
	/**
	 * These two fields cache the results of initialize, so the subclass checks run once per
	 * initialize call rather than on every query.
	 */
	private boolean doesCurrentInputApply;
	private int currentPriority;
	
	/**
	 * This method must be called and return before any of the methods for accessing data will return meaningful results.
	 */
	public void initialize(Context aContext, LayoutInflater inflater, FeedbackModuleInput moduleInput)
	{
		this.context = aContext;
		this.inflater = inflater;
		this.moduleInput = moduleInput;
		// Applicability is decided first, and priority is computed only when the module applies.
		// Subclasses can therefore rely on their applicability checks having passed inside
		// getPriorityForInput. A module that doesn't apply gets priority 0, below every value in
		// FeedbackPriorityConstants.
		this.doesCurrentInputApply = doesInputApply(this.moduleInput);
		if (this.doesCurrentInputApply)
		{
			this.currentPriority = getPriorityForInput(this.moduleInput);
		}
		else
		{
			this.currentPriority = 0;
		}
	}
	
	public View getLargeFeedbackView()
	{
		// This throws IllegalStateException if initialize has not run, because moduleInput is
		// still null.
		ensureInitializeHasBeenCalled();
		
		int headerType = getDialogHeadlineResId();
		int textType = getDialogTextResId();
		int currentLayout = R.layout.meal_feedback_big;
		// The layout is inflated without a parent, and the caller adds the returned view to its
		// own container.
		ViewGroup feedbackInfoLayout = (ViewGroup)inflater.inflate(currentLayout, null);
		
		ImageView environmentIllustrationView = (ImageView)feedbackInfoLayout.findViewById(R.id.meal_feedback_big_illustration);
		environmentIllustrationView.setImageResource(getIllustration());
		
		// This only sets up the click behaviour. The headline, text and illustration come from the
		// subclass getters called around it.
		addInfoDialog(context, feedbackInfoLayout, headerType, textType);
		
		CustomFontView headlineView = (CustomFontView)feedbackInfoLayout.findViewById(R.id.meal_feedback_big_headline);
		headlineView.setText(getHeadline());
		headlineView.setTextColorId(this.getHeadlineColorResId());
		
		TextView textView = (TextView)feedbackInfoLayout.findViewById(R.id.meal_feedback_big_text);
		textView.setText(getText());
		// getText is called a second time here. The text view is hidden when getText returns null,
		// as DayCompleteFeedbackModule does when no calories are left.
		ViewUtils.setVisibilityIfChanged(textView, getText() != null);
		
		return feedbackInfoLayout;
	}
	
	/**
	 * This uses inflater and context, so it also needs initialize to have run first, although it
	 * does not call the check itself.
	 */
	public View getSmallFeedbackView()
	{
		int headerType = getDialogHeadlineResId();
		int textType = getDialogTextResId();
		int currentLayout = R.layout.meal_feedback_small;
		ViewGroup feedbackInfoLayout = (ViewGroup)inflater.inflate(currentLayout, null);
		
		ImageView iconView = (ImageView)feedbackInfoLayout.findViewById(R.id.meal_feedback_small_icon);
		iconView.setImageResource(getIcon());
		
		TextView textView = (TextView)feedbackInfoLayout.findViewById(R.id.meal_feedback_small_headline);
		String textToSet = getSmallText();
		// Subclasses build small text with "<br>" separators, and Html.fromHtml turns these into
		// line breaks.
		Spanned textFormatted = Html.fromHtml(textToSet);
		textView.setText(textFormatted);
		
		addInfoDialog(context, feedbackInfoLayout, headerType, textType);
		
		return feedbackInfoLayout;
	}
	
	private static void addInfoDialog(final Context context, View currentView, final int titleRes, final int textRes)
	{
		View infoView = currentView.findViewById(R.id.meal_feedback_info);
		// The click listener goes on the whole card, not on the info icon. A titleRes of 0 hides
		// the icon and attaches no listener. textRes is used only inside the dialog.
		if (titleRes > 0)
		{
			infoView.setVisibility(View.VISIBLE);
            currentView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    SimpleDialog.createSimpleDialog(context).withTitle(titleRes).withText(textRes).show();
                }
            });
		}
		else
		{
			infoView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Grey is the default headline colour, used by the large view; subclasses may override it.
	 */
	public int getHeadlineColorResId()
	{
		return R.color.grey_dark;
	}
	
	/**
	 * @return true if the data provided to the module contains meaningful information 
	 * that should be displayed to the user.
	 */
	public boolean doesFeedbackApply()
	{
		ensureInitializeHasBeenCalled();
		
		return this.doesCurrentInputApply;
	}
	
	public int getPriority()
	{
		ensureInitializeHasBeenCalled();
		
		return this.currentPriority;
	}
	
	protected void ensureInitializeHasBeenCalled()
	{
		// A null moduleInput is what marks an uninitialized module, which is why initialize must
		// receive a non-null input.
		if (this.moduleInput == null)
		{
			throw new IllegalStateException("Must call initialize() first.");
		}
	}
	
	protected abstract boolean doesInputApply(FeedbackModuleInput inputData);
	
	protected abstract int getPriorityForInput(FeedbackModuleInput inputData);
	
	@DrawableRes
	public abstract int getIllustration();
	
	@DrawableRes
	public abstract int getIcon();
	
	public abstract String getHeadline();
	
	public abstract String getText();
	
	public abstract String getSmallText();
	
	@StringRes
	public abstract int getDialogHeadlineResId();
	
	@StringRes
	public abstract int getDialogTextResId();
}
