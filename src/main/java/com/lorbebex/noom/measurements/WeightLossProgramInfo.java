/*
 * Immutable snapshot of a weight-loss program built from WeightlossSettings, with every weight in
 * kilograms.
 */
package com.lorbebex.noom.measurements;

import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;

public class WeightLossProgramInfo {
    public final long startTime;
    public final long endTime;
    public final float absoluteGoalWeightInKg;
    public final float expectedWeeklyLossInKg;
    public final float startingWeightInKg;
    
    private WeightLossProgramInfo(long startTime, long endTime, float startWeightInKg, float relativeWeightlossGoalInKg, float expectedWeeklyLossInKg) {
        super();
        this.startTime = startTime;
        this.endTime = endTime;
        // Turns the relative loss goal into a target weight, for example a 90 kg start with a 10
        // kg goal gives 80 kg.
        this.absoluteGoalWeightInKg = startWeightInKg - relativeWeightlossGoalInKg;
        this.expectedWeeklyLossInKg = expectedWeeklyLossInKg;
        this.startingWeightInKg = startWeightInKg;
    }
    
    public static WeightLossProgramInfo fromSettings(WeightlossSettings settings) {
        return new WeightLossProgramInfo(
            settings.getStartTime(), settings.getEndTime(), 
            settings.getStartWeight(), settings.getWeightLossGoalInKg(), 
            settings.getWeightLossRatePerWeekInKg()
        );
    }
}
