/*
 * Carries an enrollment request (access code, curriculum, language code and optional group profile
 * data) and converts it to and from org.json text. toJson builds a JSONObject through toJsonObject
 * and turns it into a string. fromJson parses text and hands it to fromJsonObject, which reads the
 * three required keys and the optional groupProfileData object. Both directions use the same key
 * names, so a key renamed on one side must be renamed on the other.
 */
package com.solveren.shared.health;

import com.solveren.shared.curriculum.Curriculum;
import com.solveren.shared.groups.model.GroupProfileData;
import com.lorbebex.common.utils.EnumUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentRequest
{
    private String accessCode;
    private Curriculum curriculum;
    private String languageCode;
    private GroupProfileData groupProfileData;

    public EnrollmentRequest(@Nonnull String accessCode,
            @Nonnull Curriculum curriculum,
            @Nonnull String languageCode,
            @Nullable GroupProfileData groupProfileData)
    {
        this.accessCode = accessCode;
        this.curriculum = curriculum;
        this.languageCode = languageCode;
        this.groupProfileData = groupProfileData;
    }

    @Nonnull
    public String getAccessCode()
    {
        return accessCode;
    }

    public void setAccessCode(@Nonnull String accessCode)
    {
        this.accessCode = accessCode;
    }

    @Nonnull
    public Curriculum getCurriculum()
    {
        return curriculum;
    }

    public void setCurriculum(@Nonnull Curriculum curriculum)
    {
        this.curriculum = curriculum;
    }

    @Nonnull
    public String getLanguageCode()
    {
        return languageCode;
    }

    public void setLanguageCode(@Nonnull String languageCode)
    {
        this.languageCode = languageCode;
    }

    @Nullable
    public GroupProfileData getGroupProfileData()
    {
        return groupProfileData;
    }

    public void setGroupProfileData(@Nullable GroupProfileData groupProfileData)
    {
        this.groupProfileData = groupProfileData;
    }
    
    @Nonnull
    public String toJson()
    {
        // Wraps the checked JSONException so callers get a plain String; the original exception is
        // kept as the RuntimeException's cause.
        try
        {
            JSONObject json = new JSONObject();
            toJsonObject(json);
            return json.toString();
        }
        catch (JSONException e)
        {
            throw new RuntimeException("Failed to package instance into JSON", e);
        }
    }
    
    public void toJsonObject(@Nonnull JSONObject json) throws JSONException
    {
        json.put("accessCode", accessCode);
        json.put("languageCode", languageCode);
        // The curriculum enum is put as an object; fromJsonObject reads this key back with
        // getString and maps the text through EnumUtils.safeValueOf.
        json.put("curriculum", curriculum);
        // The groupProfileData key is written only when data is present, which matches the
        // optional read in fromJsonObject.
        if (groupProfileData != null)
        {
            json.put("groupProfileData", groupProfileData.toJSONObject());
        }
    }
    
    public static EnrollmentRequest fromJson(@Nonnull String json) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(json);
        return fromJsonObject(jsonObject);
    }
    
    @Nonnull
    public static EnrollmentRequest fromJsonObject(@Nonnull JSONObject json) throws JSONException
    {        
        // getString throws JSONException when accessCode, curriculum or languageCode is missing,
        // so these three keys are required on read.
        String accessCode = json.getString("accessCode");
        Curriculum curriculum = EnumUtils.safeValueOf(Curriculum.class, json.getString("curriculum"));

        String languageCode = json.getString("languageCode");
        
        GroupProfileData groupProfileData = null;
        // optJSONObject returns null for a missing or non-object value, which leaves
        // groupProfileData null instead of failing.
        JSONObject groupProfileDataJson = json.optJSONObject("groupProfileData");
        if (groupProfileDataJson != null)
        {
            groupProfileData = GroupProfileData.createFromJsonObject(groupProfileDataJson);
        }
        
        return new EnrollmentRequest(accessCode, curriculum, languageCode, groupProfileData);
    }
}
