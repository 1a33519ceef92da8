/*
 * Keeps a task of unrecognized type as raw JSON so that it survives a read and write.
 * fromJsonObject saves the whole input object. toJsonObject rebuilds its output from that saved
 * object, then overlays the base Task fields, and last restores "_type" from the source.
 */
package com.lorbebex.noom.trainer.goals;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a container for Tasks that the app doesn't yet know how to
 * interpret.
 */
public final class GenericTask extends Task {
	
	private JSONObject sourceJson;

	@Override
	public TaskType getType() {
		return TaskType.UNKNOWN;
	}

	@Override
	public int getMaxNoomPoints() {
		return 0;
	}
	
	@Override
	public void fromJsonObject(JSONObject jsonObject) throws JSONException {
		super.fromJsonObject(jsonObject);
		sourceJson = jsonObject;
	}
	
	@Override
	public JSONObject toJsonObject() throws JSONException {
		JSONObject result = new JSONObject();
		JSONObject parentJson = super.toJsonObject();
		
		putJsonObjectMappings(sourceJson, result);
		// The parent fields are copied second, so they override source keys of the same name.
		// "_type" is copied last, so the source's value wins even if the parent wrote one.
		putJsonObjectMappings(parentJson, result);
		
		if (sourceJson.has("_type")) {
			result.put("_type", sourceJson.get("_type"));
		}
		
		return result;
	}

	private void putJsonObjectMappings(JSONObject from, JSONObject to) throws JSONException {
        Iterator<String> sourceKeyIterator = from.keys();
		while(sourceKeyIterator.hasNext()){
			final String sourceKey = sourceKeyIterator.next();
			to.put(sourceKey, from.get(sourceKey));
		}
	}

}
