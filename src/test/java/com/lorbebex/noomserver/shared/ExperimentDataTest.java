/*
 * Checks that removing one chosen experiment from ExperimentData keeps the others and their set
 * membership, and that removing the last experiment forced from a set ends that membership.
 */
package com.lorbebex.noomserver.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ExperimentDataTest {

    @Test
    public void removingAnExperimentKeepsTheInfosOfOtherSets() {
        ExperimentSet programs = ExperimentSets.ALL_SETS.get(1);
        ExperimentData data = new ExperimentData();
        // A name added on its own, with no set info of its own.
        data.addExperiment(Experiment.SURVEY_TIMED_AND_INTERSTITIAL);
        // Membership in programs stays after the separately added name is removed and ends only
        // when this one is, so the set info belongs to this forced experiment alone.
        data.forceExperimentFromSet(Experiment.PROGRAMS_ONE_LOW_PRICE, programs);

        data.removeExperiment(Experiment.SURVEY_TIMED_AND_INTERSTITIAL);
        assertEquals(Arrays.asList(Experiment.PROGRAMS_ONE_LOW_PRICE), data.getChosenExperiments());
        assertTrue(data.isInExperimentSet(programs));

        data.removeExperiment(Experiment.PROGRAMS_ONE_LOW_PRICE);
        assertFalse(data.isInExperimentSet(programs));
    }
}
