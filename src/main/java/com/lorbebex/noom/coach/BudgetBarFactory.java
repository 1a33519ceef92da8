/*
 * Builds the nutrient progress bars (calories, sodium, carbohydrates) shown for a FoodDay.
 * AbstractBudgetBar owns a RangeProgressBar and a template update method that asks subclass hooks
 * for the current value, the good range, the bar maximum and the texts. Each factory method
 * supplies those hooks as an anonymous subclass. Callers hold only the BudgetBar interface: they
 * get the view once and call update whenever the day's food changes.
 */
package com.lorbebex.noom.coach;

import android.content.Context;
import android.view.View;

import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.android.foodlogging.userprofiles.UserProfileTable;
import com.solveren.common.android.ui.rangeprogressbar.RangeProgressBar;
import com.lorbebex.calorific.caloriebudget.DailyCalorieBurnCalculator;
import com.lorbebex.calorific.caloriebudget.UserProfile;
import com.lorbebex.resources.R;

public class BudgetBarFactory {
	private static abstract class AbstractBudgetBar implements BudgetBar {
		protected final Context context;
		private final RangeProgressBar progressBar;

		/**
		 * context is assigned before getTitle and update run, because those subclass hooks are
		 * called from this constructor, before any subclass constructor code.
		 */
		protected AbstractBudgetBar(Context context, FoodDay foodDay, boolean isCompactMode) {
			this.context = context;
			progressBar = new RangeProgressBar(context);
			progressBar.setTitle(getTitle());
			progressBar.setCompactMode(isCompactMode);
			update(foodDay);
		}

		@Override
		public View getView() {
			return progressBar;
		}

		@Override
		public void update(FoodDay foodDay) {
			int currentValue = getCurrentValue(foodDay);
			int rangeStart = getRangeStart(foodDay);
			int rangeEnd = getRangeEnd(foodDay);
			int minValue = 0;
			// By default the bar spans 0 to the larger of the value and the range end, so an
			// overshoot still fits on the bar.
			int maxValue = getMaxValue(currentValue, rangeEnd, foodDay);

			String rangeLabel = getRangeLabel(rangeStart, rangeEnd, currentValue);

			String subtitle;
			// The remaining amount picks the subtitle: with a range end of 1800 and 2000 eaten,
			// countAvailable is -200 and the over string gets 200; with 1500 eaten, it shows 300
			// available.
			int countAvailable = rangeEnd - currentValue;
			if (countAvailable >= 0) {
				subtitle = getAvailableString(countAvailable);
			} else {
				subtitle = getOverString(-countAvailable);
			}

			progressBar.setValues(subtitle, minValue, maxValue, currentValue, rangeStart, rangeEnd);
			progressBar.setRangeLabel(rangeLabel);
		}

		protected int getMaxValue(int currentValue, int rangeEnd, FoodDay foodDay) {
			return Math.max(currentValue, rangeEnd);
		}

		protected abstract String getTitle();
		protected abstract int getCurrentValue(FoodDay foodDay);
		protected abstract int getRangeStart(FoodDay foodDay);
		protected abstract int getRangeEnd(FoodDay foodDay);
		protected abstract String getAvailableString(int available);
		protected abstract String getOverString(int over);
		protected abstract String getRangeLabel(int rangeStart, int rangeEnd, int currentValue);
	}

	public interface BudgetBar {
		View getView();
		void update(FoodDay foodDay);
	}

	public static BudgetBar createCalorieBudgetBar(final Context context, FoodDay foodDay, boolean isCompactMode) {
		return new AbstractBudgetBar(context, foodDay, isCompactMode) {
			@Override protected String getTitle() { return context.getString(R.string.budget_bar_title_calories); }
			@Override protected int getCurrentValue(FoodDay foodDay) { return foodDay.getTotalCalories(); }
			@Override protected int getRangeStart(FoodDay foodDay) {
				UserProfileTable userProfileTable = new UserProfileTable(context);
				UserProfile userProfile = userProfileTable.getLatestProfileOrDefault();
				// The lower bound comes from the gender of the latest saved profile, or of the
				// default profile if none is saved.
				return DailyCalorieBurnCalculator.getRecommendedMinimumCalorieBudgetForGender(userProfile.getGender());
			}
			// Clamped so the range never ends below its start, even when the day's budget is under
			// the recommended minimum. This calls getRangeStart again, so the profile is read
			// twice per update.
			@Override protected int getRangeEnd(FoodDay foodDay) { return Math.max(getRangeStart(foodDay), foodDay.getCalorieBudget()); }
			@Override protected String getRangeLabel(int rangeStart, int rangeEnd, int currentValue) { return context.getString(R.string.budget_range_good); }
			@Override protected String getAvailableString(int available) { return context.getString(R.string.budget_calories_available, available); }
			@Override protected String getOverString(int over) { return context.getString(R.string.budget_calories_over, over); }
		};
	}

	public static BudgetBar createSodiumBudgetBar(final Context context, FoodDay foodDay, boolean isCompactMode) {
		return new AbstractBudgetBar(context, foodDay, isCompactMode) {
			private static final int SODIUM_IDEAL_RANGE_LIMIT = 1200;

			@Override protected String getTitle() { return context.getString(R.string.budget_bar_title_sodium); }
			@Override protected int getCurrentValue(FoodDay foodDay) { return foodDay.getTotalSodium(); }
			@Override protected String getAvailableString(int available) { return context.getString(R.string.budget_sodium_available, available); }
			@Override protected String getOverString(int over) { return context.getString(R.string.budget_sodium_over, over); }

			// Below 1200 the range is 0 to 1200 and is labelled ideal; from 1200 up it runs from
			// 1200 to the sodium budget and is labelled good. For example, 900 gives a range of
			// 0–1200 with 300 available, while 1500 with a 2300 budget gives 1200–2300 with 800
			// available.
			@Override protected int getRangeStart(FoodDay foodDay) { return isBelowIdeal(foodDay) ? 0 : SODIUM_IDEAL_RANGE_LIMIT; }
			@Override protected int getRangeEnd(FoodDay foodDay) { return isBelowIdeal(foodDay) ? SODIUM_IDEAL_RANGE_LIMIT : foodDay.getNutrientBudgetCalculator().getSodiumBudget(); }
			// Unlike the default, the maximum uses the sodium budget even while the range ends at
			// 1200, so the bar's scale is the same on both sides of the limit.
			@Override protected int getMaxValue(int currentValue, int rangeEnd, FoodDay foodDay) { return Math.max(currentValue, foodDay.getNutrientBudgetCalculator().getSodiumBudget()); }

			@Override protected String getRangeLabel(int rangeStart, int rangeEnd, int currentValue) {
				return currentValue < SODIUM_IDEAL_RANGE_LIMIT
						? context.getString(R.string.budget_range_ideal)
						: context.getString(R.string.budget_range_good);
			}

			private boolean isBelowIdeal(FoodDay foodDay) {
				return getCurrentValue(foodDay) < SODIUM_IDEAL_RANGE_LIMIT;
			}
		};
	}

	public static BudgetBar createCarbohydrateBudgetBar(Context context, FoodDay foodDay, boolean isCompactMode) {
		return new AbstractBudgetBar(context, foodDay, isCompactMode) {
			private static final int CARB_BUDGET_RANGE = 15;
			@Override protected String getTitle() { return context.getString(R.string.budget_bar_title_carbohydrates); }
			@Override protected int getCurrentValue(FoodDay foodDay) { return foodDay.getTotalCarbohydrates(); }
			// The good range is the carbohydrate budget, truncated to an int, plus or minus 15: a
			// budget of 200 gives 185 to 215, so amounts above 215 show as over.
			@Override protected int getRangeStart(FoodDay foodDay) { return foodDay.getNutrientBudgetCalculator().getCarbohydrateBudget().intValue() - CARB_BUDGET_RANGE; }
			@Override protected int getRangeEnd(FoodDay foodDay) { return foodDay.getNutrientBudgetCalculator().getCarbohydrateBudget().intValue() + CARB_BUDGET_RANGE; }
			@Override protected String getRangeLabel(int rangeStart, int rangeEnd, int currentValue) { return context.getString(R.string.budget_range_good); }
			@Override protected String getAvailableString(int available) { return context.getString(R.string.budget_carbohydrates_available, available); }
			@Override protected String getOverString(int over) { return context.getString(R.string.budget_carbohydrates_over, over); }
		};
	}
}
