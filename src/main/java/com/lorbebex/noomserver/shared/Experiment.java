/*
 * Names the experiments a user can be placed in; ExperimentData stores them by name(). safeValueOf
 * returns null for a null or unknown name instead of throwing as valueOf does.
 */
package com.lorbebex.noomserver.shared;

public enum Experiment {
    IOS_BASELINE_2014_12_16,
    SURVEY_TIMED_AND_INTERSTITIAL,
    TIMED_LOCKDOWN_UPSELL,
    BASELINE_NOOM_PLATINUM_EXPERIMENT_ONE,
    NOOM_PLATINUM_EXPERIMENT_ONE,
    PROGRAMS_ONE_BASELINE,
    PROGRAMS_ONE_LOW_PRICE,
    PROGRAMS_ONE_HIGH_PRICE;


    public static Experiment safeValueOf(String value) {
        for(Experiment e: values()) {
            if(e.name().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
