/*
 * Read-only profile view that combines a user's basic details with activity times, group
 * membership, weight progress, assigned curriculum and target weight. Jackson builds it through
 * the annotated constructor, and it writes it back out from the public fields. Most fields are
 * marked nullable, and the inline comments say what their absence means.
 */
package com.solveren.shared.profiles.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.shared.curriculum.CurriculumAssignment;
import com.lorbebex.calorific.caloriebudget.UserProfile;

import java.util.Calendar;

import javax.annotation.Nullable;

/**
 * With only public fields auto-detected, each public final field below is written to JSON under
 * its own name, and nothing else is.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class ExpandedNoomProfile
{
    /**
     * Unlike the other identifying fields, accessCode is not marked nullable, and callers rely on
     * it to identify the user.
     */
    public final String accessCode;
    
    @Nullable public final String name; 
    @Nullable public final Integer age; 
    @Nullable public final UserProfile.Gender gender;

    @Nullable public final Float heightInCm; 
    
    @Nullable public final Calendar lastOpenTime;
    @Nullable public final Calendar lastContactTime;
    /**
     * This is the only one of the three timestamps not marked nullable, so readers may use it
     * without a null check.
     */
    public final Calendar accountCreatedClientTime;
    
    @Nullable public final String profilePictureURL;        // can be null in case the user hasn't uploaded profile picture 
    @Nullable public final Integer groupId;           // if the user is associated with a group 
    @Nullable public final String groupName;          // if the user is associated with a group 
    
    @Nullable public final UserWeightChange weightChange; // null, if the user hasn't recorded any Weigh Ins
    
    @Nullable public final CurriculumAssignment curriculum; // null - if the user hasn't been assigned a Curriculum
    
    @Nullable public final Float targetWeightInKg; // null - if the user hasn't set a target weight
    
    /**
     * Jackson matches each argument to a JSON property by name. A property missing from the input
     * arrives here as null, because every parameter is a reference type. That matches the nullable
     * fields, but it also means a missing accessCode or accountCreatedClientTime is not rejected
     * here.
     */
    @JsonCreator
    public ExpandedNoomProfile(@JsonProperty("accessCode") String accessCode,
            @JsonProperty("name") String name,
            @JsonProperty("age") Integer age,
            @JsonProperty("gender") UserProfile.Gender gender,
            @JsonProperty("heightInCm") Float heightInCm, 
            @JsonProperty("lastOpenTime") Calendar lastOpenTime, 
            @JsonProperty("lastContactTime") Calendar lastContactTime,
            @JsonProperty("accountCreatedClientTime") Calendar accountCreatedClientTime, 
            @JsonProperty("profilePictureURL") String profilePictureURL, 
            @JsonProperty("groupId") Integer groupId, 
            @JsonProperty("groupName") String groupName,            
            @JsonProperty("weightChange") UserWeightChange weightChange,
            @JsonProperty("curriculum") CurriculumAssignment curriculum,
            @JsonProperty("targetWeightInKg") Float targetWeightInKg)
    {
        this.accessCode = accessCode;
        this.name = name;
        this.age = age;
        this.gender = gender;
        this.heightInCm = heightInCm;
        this.lastOpenTime = lastOpenTime;
        this.lastContactTime = lastContactTime;
        this.accountCreatedClientTime = accountCreatedClientTime;
        this.profilePictureURL = profilePictureURL;
        this.groupId = groupId;
        this.groupName = groupName;
        this.weightChange = weightChange;
        this.curriculum = curriculum;
        this.targetWeightInKg = targetWeightInKg;
    }
}
