/*
 * Lets a web page's JavaScript post content data as a JSON string. The data is parsed, stored on
 * the caller's web task and written to the tasks table. Then either the caller's launch or read
 * action runs, or the screen is finished. The screen is finished when "contentId" is missing, when
 * "read" is not true, or when the JSON fails to parse. Caller supplies the task and both follow-up
 * actions.
 */
package com.lorbebex.noom.trainer.goals;

import android.webkit.JavascriptInterface;

import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.decorator.WebTaskDecorator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentDataJavaScriptInterface {
	
	/**
	 * Keys that persistContentDataFromJSON removes before the remaining values are stored on the
	 * task.
	 */
	private static final String[] IGNORED_PARAMETER_NAMES = {
		"accessCode",
      "contentId",
      "articleId",
  	"opened_content",
      "debug",
      "read",
	};
	
	public interface Caller {
		void performArticleReadAction(float score);
		boolean hasIntentToLaunch();
		void performLaunchIntentAction();
		WebTaskDecorator getWebTask();
	}
	
	private final TasksTable tasksTable;
	private final Caller caller;
	private FragmentContext context;
	

	public ContentDataJavaScriptInterface(FragmentContext context, Caller caller) {
		this.context = context;
		this.caller = caller;
		this.tasksTable = TasksTable.getInstance(context);
	}

	/**
	 * Example: {"contentId":"a","read":true,"score":"0.5"} stores only score as content data. It
	 * then calls performArticleReadAction(0.5), unless the caller has an intent to launch.
	 */
	@JavascriptInterface
	public void saveContentData(String contentData) {		
    	try {
	        JSONObject jsonObject = new JSONObject(contentData);
	        if(!jsonObject.has("contentId")) {
				context.finish();
				return;
			}
	        
	        // The score defaults to 1.0 when the page sends none.
	        float score = 1.0f;
	        if (jsonObject.has("score")) {
	        	score = Float.parseFloat(jsonObject.getString("score"));
	        }
	        
			WebTaskDecorator webTask = caller.getWebTask();
	        // Content data is saved before the read or launch decision, so it is stored even when
	        // the screen is then simply finished.
	        if (webTask != null) {
	        	persistContentDataFromJSON(jsonObject, webTask);
	        }
	
			// Once the content is read, a pending intent takes precedence over the read action.
			if (jsonObject.has("read") && jsonObject.getBoolean("read")) {
				if (caller.hasIntentToLaunch()) {
					caller.performLaunchIntentAction();
					return;
				}
				caller.performArticleReadAction(score);
				return;
			}
    	} catch (JSONException e) {
			e.printStackTrace();
		}
		context.finish();
	}
	
	/**
	 * Maps each JSON key to a set holding its value as a string. JSON keys are unique, so each set
	 * has exactly one entry. Ignored keys are then removed, and the result replaces the task's
	 * content data before the task is written to the table.
	 */
	private void persistContentDataFromJSON(JSONObject jsonObject,
			WebTaskDecorator webTask) throws JSONException {
		Map<String, Set<String>> storableParameters = new HashMap<String, Set<String>>();
		
        Iterator<String> keysIterator = jsonObject.keys();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            
            Set<String> parameterSet = storableParameters.get(key);
            if (parameterSet == null) {
            	parameterSet = new HashSet<String>();
            	storableParameters.put(key, parameterSet);
            }		
            parameterSet.add(jsonObject.getString(key));
        }
        
		// Drop the parameters that are not stored as content data.
        for (String ignoredParameter : IGNORED_PARAMETER_NAMES) {
			storableParameters.remove(ignoredParameter);
		}
        
        // The table update comes after both content-data calls, so the row written reflects this
        // payload.
        webTask.removeContentData();
        webTask.addContentData(storableParameters);
        tasksTable.updateTask(webTask);
	}
}
