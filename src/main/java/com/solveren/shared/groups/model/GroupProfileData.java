/*
 * Holds a member's profile as public fields and converts it to and from org.json. Preferences
 * stored as primitive booleans are always written, and they are read back with optBoolean, so a
 * missing key becomes false. Boxed fields are written with putOpt, which skips nulls, and they are
 * read only when their key is present, so a null survives a round trip as an absent key. The
 * source package name is private and is reached through getters and setters that supply a default.
 */
package com.solveren.shared.groups.model;

import com.solveren.common.utils.SqlDateUtils;
import com.solveren.shared.SourcePackage;
import com.lorbebex.calorific.caloriebudget.UserProfile;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupProfileData
{
  public String profilePictureURL;
  public String name;
  public String description;
  public boolean hasAgePreference = false;
  public boolean hasGenderPreference = false;
  /**
   * A null value is kept distinct from false: it is left out of the JSON and stays null when read
   * back.
   */
  public Boolean hasKids;
  public boolean hasLocationPreference = false;
  public boolean hasWeightGoalPreference = false;

  public String otherPreferences;
  public Integer verifiedAge;
  public UserProfile.Gender verifiedGender;
  public Float verifiedHeight;
  public Float verifiedStartingWeight;
  public Float verifiedCurrentWeight;
  public Float verifiedTargetWeight;

  public Float weightToLoseKg;
  public Integer workoutsPerWeek;
  public boolean wantsToBeAGroupLeader;
  /**
   * May hold null. getSourcePackageName substitutes a default, but toJSONObject writes the raw
   * value, so a null is left out.
   */
  private String sourcePackageName;
  public String language;
  public Integer gmtOffsetInSeconds;
  public Calendar lastOnline;
  public boolean useManualClustering;
  public Integer caresAboutGroups;
  public Boolean canBeInSuperGroup;

  public JSONObject toJSONObject()
    throws JSONException
  {
    JSONObject result = new JSONObject();
    result.put("name", name);
    result.put("profilePictureURL", profilePictureURL);
    result.put("description", description);
    
    result.put("hasAgePreference", hasAgePreference);
    result.put("hasLocationPreference", hasLocationPreference);
    result.put("hasGenderPreference", hasGenderPreference);
    result.putOpt("hasKids", hasKids);
    result.put("hasWeightGoalPreference", hasWeightGoalPreference);
    result.putOpt("otherPreferences", otherPreferences);

    result.putOpt("verifiedAge", verifiedAge);
    // The gender is written with toString and read back with valueOf. A name that matches no
    // constant throws IllegalArgumentException, which the catch in createFromJsonObject does not
    // handle.
    if (verifiedGender != null) {
      result.putOpt("verifiedGender", verifiedGender.toString());
    }
    result.putOpt("verifiedHeight", verifiedHeight);
    result.putOpt("verifiedStartingWeight", verifiedStartingWeight);
    result.putOpt("verifiedCurrentWeight", verifiedCurrentWeight);
    result.putOpt("verifiedTargetWeight", verifiedTargetWeight);

    result.putOpt("weightToLoseKg", weightToLoseKg);
    result.putOpt("workoutsPerWeek", workoutsPerWeek);

    result.put("wantsToBeAGroupLeader", wantsToBeAGroupLeader);
    result.putOpt("sourcePackageName", sourcePackageName);
    result.putOpt("language", language);
    result.putOpt("gmtOffsetInSeconds", gmtOffsetInSeconds);
    if(lastOnline != null){
      // Written as a SQL date-time string and parsed back with getCalendarFromUTCString.
      result.put("lastOnline", SqlDateUtils.getSQLDateTimeString(lastOnline));
    }
    result.put("useManualClustering", useManualClustering);
    result.putOpt("caresAboutGroups", caresAboutGroups);
    result.putOpt("canBeInSuperGroup", canBeInSuperGroup);
    return result;
  }

  public String toJson()
  {
    try {
      return toJSONObject().toString();
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  public static GroupProfileData createFromJsonObject(JSONObject json)
  {
    try
    {
      GroupProfileData result = new GroupProfileData();
      // A missing string here defaults to null, unlike otherPreferences below.
      result.name = json.optString("name", null);
      result.profilePictureURL = json.optString("profilePictureURL", null);
      result.description = json.optString("description", null);
      result.hasAgePreference = json.optBoolean("hasAgePreference");
      result.hasGenderPreference = json.optBoolean("hasGenderPreference");
      if (json.has("hasKids")) {
        result.hasKids = json.getBoolean("hasKids");
      }
      result.hasLocationPreference = json.optBoolean("hasLocationPreference");
      result.hasWeightGoalPreference = json.optBoolean("hasWeightGoalPreference");
      // optString without a default returns the empty string for a missing key, so this field gets
      // the empty string rather than null.
      result.otherPreferences = json.optString("otherPreferences");

      // The has check leaves the field null when the key is absent. A key that is present with a
      // non-numeric value throws JSONException, which is wrapped below.
      if (json.has("verifiedAge")) {
        result.verifiedAge = json.getInt("verifiedAge");
      }
      if (json.has("verifiedGender")) {
        result.verifiedGender = UserProfile.Gender.valueOf(json.getString("verifiedGender"));
      }
      if (json.has("verifiedHeight")) {
        // The value is read as a double and narrowed to float. For example, 72.5 stays exactly
        // 72.5f, while 70.1 becomes the nearest float.
        result.verifiedHeight = (float) json.getDouble("verifiedHeight");
      }
      if (json.has("verifiedStartingWeight")) {
        result.verifiedStartingWeight = (float) json.getDouble("verifiedStartingWeight");
      }
      if (json.has("verifiedCurrentWeight")) {
        result.verifiedCurrentWeight = (float) json.getDouble("verifiedCurrentWeight");
      }
      if (json.has("verifiedTargetWeight")) {
        result.verifiedTargetWeight = (float) json.getDouble("verifiedTargetWeight");
      }

      if (json.has("weightToLoseKg")) {
        result.weightToLoseKg = (float) json.getDouble("weightToLoseKg");
      }

      if (json.has("workoutsPerWeek")) {
        result.workoutsPerWeek = json.getInt("workoutsPerWeek");
      }
      result.wantsToBeAGroupLeader = json.optBoolean("wantsToBeAGroupLeader");
      result.sourcePackageName = json.optString("sourcePackageName", null);
      result.language = json.optString("language", null);
      if (json.has("gmtOffsetInSeconds")) {
        result.gmtOffsetInSeconds = json.getInt("gmtOffsetInSeconds");
      }
      result.useManualClustering = json.optBoolean("useManualClustering");
      if(json.has("lastOnline")) {
        result.lastOnline = SqlDateUtils.getCalendarFromUTCString(json.getString("lastOnline"));
      }
      if (json.has("caresAboutGroups")) {
        result.caresAboutGroups = json.getInt("caresAboutGroups");
      }
      if (json.has("canBeInSuperGroup"))
      {
        result.canBeInSuperGroup = json.getBoolean("canBeInSuperGroup");
      }
      return result;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * createFromJsonObject already wraps its own errors, so this catch handles only text that does
   * not parse as a JSON object.
   */
  public static GroupProfileData createFromJson(String json)
  {
    GroupProfileData result = null;
    try {
      JSONObject object = new JSONObject(json);
      result = createFromJsonObject(object);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
    return result;
  }

  /**
   * True only when all six verified values are set: age, gender, height and the three weights.
   * hasVerifiedAgeAndGender checks just the first two.
   */
  public boolean hasVerifiedWeightLossData()
  {
    return  verifiedAge  != null && verifiedGender        != null &&
            verifiedHeight != null &&
            verifiedStartingWeight != null && verifiedCurrentWeight != null && verifiedTargetWeight != null;
  }

  public boolean hasVerifiedAgeAndGender()
  {
    return verifiedAge != null && verifiedGender != null;
  }

  public String getSourcePackageName()
  {
    // For example, a profile read from JSON without sourcePackageName reports the package name of
    // SourcePackage.COACH_ANDROID here.
    return sourcePackageName == null ? SourcePackage.COACH_ANDROID.packageName : sourcePackageName;
  }

  public void setSourcePackageName(String packageName){
    sourcePackageName = packageName;
  }

  public void setSourcePackageName(SourcePackage sourcePackage){
    // Stores only the package name string. A null argument throws NullPointerException.
    sourcePackageName = sourcePackage.packageName;
  }

  public void setLastOnline(Calendar lastOnlineTimeStamp){
    this.lastOnline = lastOnlineTimeStamp;
  }

  public boolean wasCreatedByNoomIOS()
  {
    // Uses the name from getSourcePackageName, so a profile with no stored name is judged by the
    // default package.
    return SourcePackage.isCoachIOS(getSourcePackageName());
  }
}
