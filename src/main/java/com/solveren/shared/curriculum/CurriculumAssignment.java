/*
 * Holds one curriculum assignment: an access code, the curriculum, its tracking configuration and
 * a start date. All four are final public fields, set once by the constructor. Jackson builds the
 * object through the @JsonCreator constructor and, because field detection is limited to public
 * fields, writes those fields back out. accessCode is marked @JsonIgnore, so it is left out of the
 * written JSON. Unknown JSON properties are skipped on read instead of causing a failure.
 */
package com.solveren.shared.curriculum;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.solveren.common.utils.CustomJsonDeserializers;
import com.solveren.common.utils.CustomJsonSerializers;
import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;

import org.threeten.bp.LocalDate;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CurriculumAssignment
{

    /***********************************FINAL VARIABLES***********************************/

    @JsonIgnore
    public final String accessCode;

    public final Curriculum curriculum;

    public final CurriculumConfiguration configuration;

    /**
     * startDate is read and written through the named custom LocalDate converters instead of
     * Jackson's default date handling.
     */
    @JsonDeserialize(using = CustomJsonDeserializers.LocalDateFromStoredCalendarDeserializer.class)
    @JsonSerialize(using = CustomJsonSerializers.LocalDateToStoredCalendarSerializer.class)
    public final LocalDate startDate;


    /***********************************CONSTRUCTORS***********************************/

    @JsonCreator
    public CurriculumAssignment(@JsonProperty("accessCode") String accessCode, @JsonProperty("curriculum") Curriculum curriculum,
                                @JsonProperty("configuration")CurriculumConfiguration configuration,
                                @JsonProperty("startDate") LocalDate startDate)
    {
        this.accessCode = accessCode;
        this.curriculum = curriculum;
        this.configuration = configuration;
        this.startDate = startDate;
    }



}
