/*
 * Holds one weight-loss program's values and converts them to and from a JSON object, using the
 * same six key names in both directions. The uploader posts the string form of toJSONObject as its
 * request body.
 */
package com.lorbebex.CardioTrainer.weightloss.upload;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightlossProgramForUpload
{	
	public String accessCode;
	public String uuid;
	public long startTime;
	public float startWeightInKg;
	public float programDurationInWeeks;
	public float weightLossGoalInKg;

	public WeightlossProgramForUpload(String accessCode, String uuid, long startTime, float startWeightInKg, float programDurationInWeeks, float weightLossGoalInKg)
	{
		this.accessCode = accessCode;
		this.uuid = uuid;
		this.startTime = startTime;
		this.startWeightInKg = startWeightInKg;
		this.programDurationInWeeks = programDurationInWeeks;
		this.weightLossGoalInKg = weightLossGoalInKg;
	}
	
	public JSONObject toJSONObject()
	{
		JSONObject json = new JSONObject();
		
    	// If a put fails, the exception is only printed and the object is returned with whatever
    	// keys were already added.
    	try
		{
    		json.put("accessCode", accessCode);
    		json.put("uuid", uuid);
    		json.put("startTime", startTime);
    		json.put("startWeightInKg", startWeightInKg);
    		json.put("programDurationInWeeks", programDurationInWeeks);
    		json.put("weightLossGoalInKg", weightLossGoalInKg);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
    	return json;
	}
	
	/**
	 * Returns null instead of throwing when any key is missing or has the wrong type. The three
	 * float fields are read back as doubles and narrowed.
	 */
	public static WeightlossProgramForUpload fromJSONObject(JSONObject json)
	{
		WeightlossProgramForUpload program = null;
		
    	try
		{
    		program = new WeightlossProgramForUpload(json.getString("accessCode"), json.getString("uuid"), json.getLong("startTime"), (float)json.getDouble("startWeightInKg"), (float)json.getDouble("programDurationInWeeks"), (float)json.getDouble("weightLossGoalInKg"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return program;
	}
}
