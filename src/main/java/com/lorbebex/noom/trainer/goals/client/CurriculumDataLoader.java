/*
 * Sets curriculum attributes on a NoomUser. Any curriculum sets its name in original and lowercase
 * form. A structured one with a stored start date also sets the days from that start to the task
 * generation date, under an attribute chosen for that curriculum. With no curriculum, nothing is
 * set.
 */
package com.lorbebex.noom.trainer.goals.client;

import android.content.Context;

import com.solveren.common.utils.DateUtils;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.wlc.curriculum.CurriculumSettings;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;
import com.lorbebex.noom.trainer.goals.generation.data.DataLoader;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.threeten.bp.LocalDate;

public class CurriculumDataLoader implements DataLoader {

    private final Context appContext;
    private final CurriculumSettings curriculumSettings;

    public CurriculumDataLoader(Context appContext) {
        this.appContext = appContext;
        this.curriculumSettings = new CurriculumSettings(appContext);
    }

    @Override
    public void populateAttributes(NoomUser noomUser) {
        // The curriculum is read from a fresh CurriculumSettings, while the start date below comes
        // from the instance built in the constructor.
        Curriculum curriculum = new CurriculumSettings(appContext).getCurriculum();
        if (curriculum != null) {
            populateHasCurriculumAttribute(noomUser, curriculum);

            if (curriculum.isStructured()) {
                populateDaysSinceCurriculumStartAttribute(noomUser, curriculum);
            }
        }
    }

    private void populateDaysSinceCurriculumStartAttribute(NoomUser noomUser, Curriculum curriculum) {
        LocalDate startDate = curriculumSettings.getCurriculumStartDate();

        if (startDate != null) {
            // The attribute is looked up per curriculum, so each structured curriculum has its own
            // days-since-start value.
            NoomUserAttribute noomUserAttribute = NoomUserAttribute.getDaysSinceCurriculumStartAttribute(curriculum);
            Calendar startDateCalendar = DateUtils.getCalendarFromLocalDate(startDate);

            int daysSinceStart = DateUtils.getDayDifference(startDateCalendar, noomUser.getTaskGenerationDate());
            noomUser.setAttribute(noomUserAttribute, daysSinceStart);
        }
    }

    private void populateHasCurriculumAttribute(NoomUser noomUser, Curriculum curriculum) {
        // Holds the name as is and lowercased with the default locale, e.g. "Ab" gives ["Ab",
        // "ab"]; a name already in lowercase appears twice.
        List<String> curriculumNames = Arrays.asList(curriculum.name(), curriculum.name().toLowerCase());
        noomUser.setAttribute(NoomUserAttribute.HAS_CURRICULUM, curriculumNames);
    }
}
