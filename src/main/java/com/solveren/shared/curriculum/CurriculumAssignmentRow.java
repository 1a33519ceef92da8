/*
 * Carries an access code, a curriculum and a start date as final public fields, like
 * CurriculumAssignment but without a configuration.
 */
package com.solveren.shared.curriculum;

import org.threeten.bp.LocalDate;

public class CurriculumAssignmentRow
{
    public final String accessCode;

    public final Curriculum curriculum;

    public final LocalDate startDate;

    public CurriculumAssignmentRow(String accessCode, Curriculum curriculum, LocalDate startDate)
    {
        this.accessCode = accessCode;
        this.curriculum = curriculum;
        this.startDate = startDate;
    }
}
