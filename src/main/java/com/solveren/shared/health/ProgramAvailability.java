/*
 * Describes whether a program is for sale for a given curriculum and language, and if not, why.
 * Code builds instances through Builder, which starts as available and switches to unavailable
 * only when withUnavailableReason supplies a reason. build then checks that the flag and the
 * reason agree. Jackson builds instances from the four JSON properties through the private
 * constructor.
 */
package com.solveren.shared.health;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.shared.curriculum.Curriculum;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ProgramAvailability
{
    /* The curriculum for which this program availability settings are valid.  */
    @Nonnull
    public final Curriculum curriculum;

    /* The language for which this program availability settings are valid. */
    @Nonnull
    public final String language;

    /* The flag whether the product is available for sale. */
    public final boolean isAvailable;

    /* Reason why the product is unavailable. */
    @Nullable
    public final ProductUnavailableReason unavailableReason;

    /**
     * Jackson calls this constructor directly, so values read from JSON do not pass through
     * Builder.build's checks.
     */
    @JsonCreator
    private ProgramAvailability(
            @JsonProperty("curriculum") @Nonnull Curriculum curriculum,
            @JsonProperty("language") @Nonnull String language,
            @JsonProperty("isAvailable") boolean isAvailable,
            @JsonProperty("unavailableReason") @Nullable ProductUnavailableReason unavailableReason)
    {
        this.curriculum = curriculum;
        this.language = language;
        this.isAvailable = isAvailable;
        this.unavailableReason = unavailableReason;
    }

    public static class Builder
    {
        private Curriculum curriculum;
        private String language;
        private boolean isAvailable;
        private ProductUnavailableReason unavailableReason;

        public Builder(@Nonnull Curriculum curriculum, @Nonnull String language)
        {
            this.curriculum = curriculum;
            this.language = language;
            // Defaults to available, so a Builder given no reason builds an available program.
            this.isAvailable = true;
        }

        @Nonnull
        public ProgramAvailability build() throws IllegalStateException
        {
            // The only accepted states are available with no reason, or unavailable with a reason;
            // a null curriculum or language also fails.
            if (curriculum == null || language == null ||
                    (isAvailable && unavailableReason != null) ||  // should not be true
                    (!isAvailable && unavailableReason == null)) // should not be true
            {
                throw new IllegalStateException("Missing program availability settings");
            }
            return new ProgramAvailability(curriculum, language, isAvailable, unavailableReason);
        }

        @Nonnull
        public Builder withUnavailableReason(@Nonnull ProductUnavailableReason reason)
        {
            // Setting a reason is the only way to mark the program unavailable, which keeps the
            // flag and the reason consistent for build.
            this.isAvailable = false;
            this.unavailableReason = reason;
            return this;
        }
    }
}
