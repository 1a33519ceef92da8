/*
 * Holds the fixed list of experiment sets, built once when the class is initialised, plus a
 * standalone set kept apart from that list.
 */
package com.lorbebex.noomserver.shared;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExperimentSets {
    
    public static final List<ExperimentSet> ALL_SETS = getAllCurrentExperimentSets();
    
    /**
     * Configured with only a start date and a minimum version and no experiments, so its weight
     * total is zero.
     */
    public static final ExperimentSet PRESELECTED_EXPERIMENT_SET = new ExperimentSet("DEPRECATED_PRESELECTED_SET")
            .setStartDate("1970-01-01").setMinVersion("0.0.0");
    
    private static final List<ExperimentSet> getAllCurrentExperimentSets() {
        List<ExperimentSet> experimentSets = new ArrayList<ExperimentSet>();

        // Holds a single experiment with weight 100, so every client that qualifies gets it.
        experimentSets.add(new ExperimentSet("iOS - survey for all - 2014-12-31")
                        .setStartDate("2014-12-31 00:00:00").setMinVersion("3.1.1").setPackageName("Noom_iOS")
                        .add(Experiment.SURVEY_TIMED_AND_INTERSTITIAL, 100));

        // Equal minimum and maximum versions admit only that exact version. Languages are limited
        // to English and Korean, and the weights 34, 33 and 33 sum to 100.
        experimentSets.add((new ExperimentSet("Android - Structured programs experiment one"))
                        .setStartDate("2016-04-12 10:00:00")
                        .setStartDateOfAcquisition("2016-04-12 10:00:00")
                        .setMinVersion("5.0.1")
                        .setMaxVersion("5.0.1")
                        .setMinInstallationVersion("5.0.1")
                        .allowLanguageCode(Locale.ENGLISH.getLanguage())
                        .allowLanguageCode(Locale.KOREAN.getLanguage())
                        .setPackageName("com.lorbebex.noom")
                        .add(Experiment.PROGRAMS_ONE_BASELINE, 34)
                        .add(Experiment.PROGRAMS_ONE_LOW_PRICE, 33)
                        .add(Experiment.PROGRAMS_ONE_HIGH_PRICE, 33));
        
        return experimentSets;
    }

}
