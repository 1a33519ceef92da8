/*
 * Finds the weigh-in weekday as the day before the weekday the program started, read from
 * WeightlossSettings. It then counts the days from a given date to that weekday.
 */
package com.lorbebex.CardioTrainer.weightloss.reminders;

import android.content.Context;

import com.solveren.common.utils.TimeUtils;
import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;

import java.util.Calendar;

public class WeighInScheduleHelper {
    public int getDaysUntilNextWeighIn(Context appContext, Calendar startFromDate) {
        WeightlossSettings weightlossSettings = new WeightlossSettings(appContext);
        return getDaysUntilNextWeighInForProgramStartDay(startFromDate, weightlossSettings.getDayOfWeekWhenProgramStarted());
    }

    protected int getDaysUntilNextWeighInForProgramStartDay(Calendar startFromDate, int dayOfWeekProgramStarted) {
        int weighInDayOfWeek = TimeUtils.getPreviousDayOfWeek(dayOfWeekProgramStarted);
        int todayDayOfWeek = startFromDate.get(Calendar.DAY_OF_WEEK);
        // Adding 7 keeps the dividend from going negative, so the result is always between 0 and
        // 6, with 0 meaning the same day. With a Friday (6) weigh-in: from Wednesday (4),
        // (6-4+7)%7 is 2, and from Saturday (7), (6-7+7)%7 is 6.
        return (weighInDayOfWeek - todayDayOfWeek + 7) % 7;
    }
}
