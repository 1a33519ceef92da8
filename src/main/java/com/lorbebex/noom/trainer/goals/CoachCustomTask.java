/*
 * A web task tied to a coach's profile. It always reports COACH_CUSTOM as its type, and it carries
 * the profile through JSON as a string made by JsonUtils under "coachProfile". That key is written
 * after, and read after, the WebTask fields that the superclass handles.
 */
package com.lorbebex.noom.trainer.goals;

import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.profiles.model.NoomProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class CoachCustomTask extends WebTask {

	private NoomProfile coachProfile;
	
	CoachCustomTask() { }
	
	public CoachCustomTask(NoomProfile coachProfile, String contentId, String taskUri, WebTaskContentType contentType, String title, String taskCompletedMessage) {
		super(contentId, taskUri, contentType, title, taskCompletedMessage);
		this.coachProfile = coachProfile;
	}

	public NoomProfile getCoachProfile() {
		return coachProfile;
	}

	@Override
	public TaskType getType() {
		return TaskType.COACH_CUSTOM;
	}

	@Override
	public JSONObject toJsonObject() throws JSONException {
		JSONObject result = super.toJsonObject();
		result.put("coachProfile", JsonUtils.toJson(this.coachProfile));
		return result;
	}

	@Override
	public void fromJsonObject(JSONObject root) throws JSONException {
		super.fromJsonObject(root);
		// getString throws JSONException when "coachProfile" is absent, so JSON without that key
		// fails to load here.
		this.coachProfile = JsonUtils.fromJson(root.getString("coachProfile"), NoomProfile.class);
	}
}
