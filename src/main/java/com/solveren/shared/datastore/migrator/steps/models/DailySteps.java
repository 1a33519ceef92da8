/*
 * Immutable holder for one legacy daily-step record: its id, its date and its step count, exposed
 * as public final fields.
 */
package com.solveren.shared.datastore.migrator.steps.models;

import java.util.UUID;

import javax.annotation.Nonnull;

import org.threeten.bp.LocalDate;

@SuppressWarnings("checkstyle:VisibilityModifier")
public class DailySteps {
    @Nonnull public final UUID uuid;
    @Nonnull public final LocalDate date;
    /**
     * Not range-checked here; the converter skips records whose count is zero or negative.
     */
    public final int steps;

    public DailySteps(
            @Nonnull UUID uuid,
            @Nonnull LocalDate date,
            int steps) {

        this.uuid = uuid;
        this.date = date;
        this.steps = steps;
    }
}
