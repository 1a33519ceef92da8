/*
 * Carries sign-up data (access code, username, password and optional group profile data) and
 * converts it to and from org.json text. toJson delegates to toJsonObject and rethrows any
 * JSONException as unchecked. fromJson parses text and delegates to fromJsonObject. Reading trims
 * the username, while the constructor, the setters and writing leave it as given.
 */
package com.solveren.shared.health;

import com.solveren.shared.groups.model.GroupProfileData;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpRequest
{
    private String accessCode;
    private String username;
    private String password;
    private GroupProfileData groupProfileData;
    
    public SignUpRequest(String accessCode, String username, String password, GroupProfileData initialProfileData)
    {
        this.accessCode = accessCode;
        this.username = username;
        this.password = password;
        this.groupProfileData = initialProfileData;
    }

    public String getAccessCode()
    {
        return accessCode;
    }

    public void setAccessCode(String accessCode)
    {
        this.accessCode = accessCode;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public GroupProfileData getGroupProfileData()
    {
        return groupProfileData;
    }

    public void setGroupProfileData(GroupProfileData groupProfileData)
    {
        this.groupProfileData = groupProfileData;
    }

    public String toJson()
    {
        // A JSONException here becomes a RuntimeException that carries the original as its cause.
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
    
    public void toJsonObject(JSONObject json) throws JSONException
    {
        json.put("accessCode", accessCode);
        json.put("username", username);
        json.put("password", password);
        // groupProfileData is left out when null, which fromJsonObject treats the same as an
        // absent key.
        if (groupProfileData != null)
        {
            json.put("groupProfileData", groupProfileData.toJSONObject());
        }
    }
    
    public static SignUpRequest fromJson(String json) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(json);
        return fromJsonObject(jsonObject);
    }
    
    public static SignUpRequest fromJsonObject(JSONObject json) throws JSONException
    {        
        // getString throws JSONException if accessCode, username or password is missing, so all
        // three keys are required on read.
        String accessCode = json.getString("accessCode");
        // Only surrounding whitespace is removed: "  user1 " becomes "user1". The password is kept
        // exactly as sent.
        String username = json.getString("username").trim();
        String password = json.getString("password");

        GroupProfileData groupProfileData = null;
        // A missing or non-object groupProfileData gives null rather than an error.
        JSONObject groupProfileDataJson = json.optJSONObject("groupProfileData");
        if (groupProfileDataJson != null)
        {
            groupProfileData = GroupProfileData.createFromJsonObject(groupProfileDataJson);
        }
        
        return new SignUpRequest(accessCode, username, password, groupProfileData);
    }
}
