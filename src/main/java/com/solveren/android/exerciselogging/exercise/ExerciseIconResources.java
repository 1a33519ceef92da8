package com.solveren.android.exerciselogging.exercise;

import android.content.Context;

import com.solveren.common.utils.CollectionUtils;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType.Category;
import com.lorbebex.resources.R;

import java.util.Map;

/**
 * Drawable icons keyed by exercise category or sub-category. A key without an icon of its own
 * gives null, and callers fall back to the RUNNING icon.
 */
public class ExerciseIconResources {

    private static final Map<Enum<?>, Integer> ICONS = new CollectionUtils.MapBuilder<Enum<?>, Integer>()
            .put(Category.RUNNING, R.drawable.task_icon_exercise)
            .getMap();

    public ExerciseIconResources(Context context) {
    }

    public Integer get(Enum<?> categoryOrSubCategory) {
        return ICONS.get(categoryOrSubCategory);
    }
}
