/*
 * Builds HistoryRowView rows for logged exercises, filling in a grey-tinted type icon, a
 * capitalized verb-plus-duration headline and a calories and distance subtitle. createRow makes a
 * clickable row tagged with the exercise key, while createSummaryRow makes a display-only row.
 * Icons are cached per exercise type in an instance map, and the unit preference is read once at
 * construction, so a renderer keeps whatever unit setting held when it was built.
 */
package com.lorbebex.noom.history;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solveren.android.exerciselogging.exercise.ExerciseIcons;
import com.solveren.android.exerciselogging.exercise.ExerciseInfo;
import com.solveren.android.exerciselogging.exercise.ExerciseStrings;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.utils.DurationDetails;
import com.solveren.android.exerciselogging.utils.Utils;
import com.solveren.common.android.ui.TintImageView;
import com.solveren.common.utils.StringUtils;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.resources.R;

import java.util.HashMap;
import java.util.Map;

public class ExerciseRowRenderer
{
    final private Context appContext;
    final private boolean isDisplayingImperialUnits;
    final private ExerciseIcons exerciseIcons;
    /**
     * Keyed by the exercise type's name resource id; the map lives as long as this renderer and is
     * never cleared.
     */
    final private Map<Integer,Drawable> iconsCache;
    
    public ExerciseRowRenderer(Context appContext)
    {
        this.appContext = appContext;
        this.exerciseIcons = new ExerciseIcons(appContext);
        this.iconsCache = new HashMap<Integer, Drawable>();
        
        // I don't expect this setting to change while we are inside the History screen
        final UserSettings userSettings = new UserSettings(appContext); 
        this.isDisplayingImperialUnits = userSettings.isDisplayingImperialUnits();
    }   
    
    private Drawable getExerciseIcon(ExerciseType exerciseType)
    {
        // The name string id serves as the per-type key, so two types sharing a name id would
        // share one icon.
        final int uniqueIdForExerciseType = ExerciseStrings.get(exerciseType).name;
        Drawable icon = iconsCache.get(uniqueIdForExerciseType); 
        if (icon==null)
        {
            icon = exerciseIcons.getIconForExerciseType(exerciseType);
            iconsCache.put(uniqueIdForExerciseType, icon);
        }
        // Tint is applied on every call, cache hits included, so the returned drawable is grey
        // whichever path produced it.
        TintImageView.tintImage(appContext, icon, R.color.grey);
        return icon;
    }
    
    public HistoryRowView createRow(ExerciseInfo exerciseInfo, View.OnClickListener onClickListener)
    {
        // Prepare data for rendering
        final HistoryRowView ret = new HistoryRowView(appContext);
        ret.setIcon(getExerciseIcon(exerciseInfo.getExerciseType()));
        ret.setMainText(getMainTextForExercise(exerciseInfo));
        ret.setSubText(getSubTextForExercise(exerciseInfo));
        ret.setOnClickListener(onClickListener);
        // Tags the row with the exercise key so a listener can read back which exercise the row
        // shows.
        ret.setData(HistoryRowView.HistoryRowViewData.createForExerciseData(exerciseInfo.key));
        return ret;
    }

    public HistoryRowView createSummaryRow(ExerciseInfo exerciseInfo) {
        // Prepare data for rendering
        final HistoryRowView ret = new HistoryRowView(appContext);
        // Summary rows drop the background, pie chart and separator and get no listener or data
        // tag, so they are display-only.
        ret.setBackgroundDrawable(null);
        ret.setIcon(getExerciseIcon(exerciseInfo.getExerciseType()));
        ret.setMainText(getMainTextForExercise(exerciseInfo));
        ret.setSubText(getSubTextForExercise(exerciseInfo));
        ret.getPieChart().setVisibility(View.GONE);
        ret.findViewById(R.id.separator).setVisibility(View.GONE);
        return ret;
    }

    private String getMainTextForExercise(ExerciseInfo exerciseInfo)
    {
        final String timeSpentString = DurationDetails.getDurationStringHoursMinSec(appContext, exerciseInfo.timeSpentExercising, false);
        final String actionVerb = appContext.getString(ExerciseStrings.get(exerciseInfo.getExerciseType()).verb);
        // The verb resource is a format string whose one slot receives the duration, and the whole
        // result is then word-capitalized.
        final String mainText = String.format(actionVerb, timeSpentString);
        return StringUtils.capitalizeWords(mainText);
    }
    
    private String getSubTextForExercise(ExerciseInfo exerciseInfo)
    {
        final double distanceInMeters = exerciseInfo.getDistance();
        final String distanceAndDistanceUnits = Utils.getDistanceWithUnitString(isDisplayingImperialUnits,
                                                                                distanceInMeters);
        final String caloriesBurned = appContext.getString(R.string.history_calories_burned);
        // Calories are truncated toward zero by the int cast, e.g. 152.9 becomes 152.
        final String caloriesBurnedString = String.format(caloriesBurned, (int)(exerciseInfo.getCalories()));
        
        String ret = caloriesBurnedString;

        // Distance is appended after a slash only when positive, so exercises without distance
        // show calories alone.
        if (distanceInMeters>0)
        	ret += " / " + distanceAndDistanceUnits;

        return ret;
    }
}
