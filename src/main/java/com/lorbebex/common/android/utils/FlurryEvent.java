/*
 * Tracks one named timed Flurry event. startEventTrack logs the event as timed with the current
 * parameters and records the start time. stopEventTrack ends it with a "Duration" parameter that
 * buckets the elapsed seconds, and isLogged is true between the two calls.
 */
package com.lorbebex.common.android.utils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryEvent
{
    private Map<String, String> parameters = null;
    private long startTime;
    private String eventName = "";
    private boolean isLogged = false;

    public FlurryEvent(String name)
    {
    	eventName = name;
    	parameters = new HashMap<String,String>();
    }
    
	public void startEventTrack()
    {
    	FlurryAgent.logEvent(eventName, parameters, true);
        startTime = System.currentTimeMillis(); 
        isLogged = true;
    }
	public void stopEventTrack()
    {
        // Elapsed time is truncated to whole seconds. Buckets are 5 s wide below 30 s, 10 s below
        // 60 s and 30 s otherwise, e.g. 47 s gives "[40-50]" and 95 s gives "[90-120]".
        Integer timeSec = (int) ((System.currentTimeMillis()- startTime)/1000.0);
        String duration;
        if (timeSec < 30)
        {
        	duration = getDurationInterval(timeSec, 5);
        }else if (timeSec < 60)
        {
        	duration = getDurationInterval(timeSec, 10);
        }else
        {
        	duration = getDurationInterval(timeSec, 30);
        }
        // Duration goes into the same map that startEventTrack sends, so a later start on this
        // object includes it.
        parameters.put("Duration", duration);
        FlurryAgent.endTimedEvent(eventName, parameters);
        isLogged = false;
    }
    public boolean isLogged()
    {
    	return isLogged;
    }
    private String getDurationInterval(int timeSec, int interval) {
  
    	String duration;
    	
    	// The upper bound is always bottom plus interval; a value exactly on a multiple starts its
    	// own bucket, e.g. 30 s with interval 10 gives "[30-40]".
    	Integer bottom = (timeSec/interval)*interval;
    	Integer up = ((timeSec+interval)/interval)*interval;
    	duration = "["+ bottom+ "-" + up+ "]";
		return duration;
    }

}
