/*
 * Immutable public profile of a user, covering identity, age, gender, a free-text description and
 * an optional picture URL. Jackson builds it through the annotated constructor.
 */
package com.solveren.shared.profiles.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorbebex.calorific.caloriebudget.UserProfile;

public class NoomProfile
{
    public final String accessCode;
    public final String name;
    /**
     * Age is a boxed Integer, so it can be null when the JSON omits it, even though it carries no
     * nullable marker.
     */
    public final Integer age;
    public final UserProfile.Gender gender;
    public final String description;
    public final String profilePictureURL; // can be null in case the user hasn't uploaded profile picture 

    /**
     * Jackson maps each argument by property name. Arguments are stored without validation, so any
     * of them may be null.
     */
    @JsonCreator
    public NoomProfile(@JsonProperty("accessCode") String accessCode,
            @JsonProperty("name") String name,
            @JsonProperty("age") Integer age,
            @JsonProperty("gender") UserProfile.Gender gender,
            @JsonProperty("description") String description,
            @JsonProperty("profilePictureURL") String profilePictureURL)
    {
        this.accessCode = accessCode;
        this.name = name;
        this.age = age;
        this.gender = gender;
        this.description = description;
        this.profilePictureURL = profilePictureURL;
    }
}
