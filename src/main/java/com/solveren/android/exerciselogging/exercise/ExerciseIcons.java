/*
 * Maps an exercise type to an icon resource id through ExerciseIconResources and loads the
 * matching drawable from the context's resources. The lookup tries the type's subcategory first,
 * then its category, and then the running category.
 */
package com.solveren.android.exerciselogging.exercise;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;

public class ExerciseIcons {
	Context appContext;
	private final ExerciseIconResources iconResources;

	public ExerciseIcons(Context context) {
		appContext = context;
		iconResources = new ExerciseIconResources(context);
	}
	
	private Drawable getDrawable(int resource) {
		return appContext.getResources().getDrawable(resource);
	}

	public Drawable getIconForExerciseType(ExerciseType exerciseType) {
		return getDrawable(getResIdForExerciseType(exerciseType));
	}
	
	public int getResIdForExerciseType(ExerciseType exerciseType) {
		Integer returnValue = null;
		if (exerciseType != null) {
			returnValue = iconResources.get(exerciseType.getSubCategory());
			if (returnValue == null) {
				returnValue = iconResources.get(exerciseType.getCategory());
			}
		}

		// A null exerciseType also ends up here, so it gets the running icon.
		if (returnValue == null) {
			returnValue = iconResources.get(com.lorbebex.CardioTrainer.exercisetype.ExerciseType.Category.RUNNING);
		}
		
		return returnValue;
	}
}
