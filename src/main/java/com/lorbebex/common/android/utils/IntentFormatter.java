/*
 * Turns an Intent into a multi-line debug string showing its toString, action, data, raw flags,
 * the names of known activity flags that are set, and each extra as key=value. The static
 * maybeDebugLogTheIntent overloads build this text only when debug output is enabled and pass it
 * to DebugUtils.debugLog. The Activity overload uses the activity's simple class name as the tag.
 */
package com.lorbebex.common.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class IntentFormatter
{
	private final Intent intent;
	
	public IntentFormatter(Intent intent)
	{
		this.intent = intent;
	}

	public static class IntentFlagFormatter
	{
		/**
		 * Maps each activity flag bit to its constant name; it is filled once in the static block
		 * and only read afterwards.
		 */
		private static Map<Integer, String> flags = new HashMap<Integer, String>();
		static
		{
			flags.put(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, "FLAG_ACTIVITY_BROUGHT_TO_FRONT");
			flags.put(Intent.FLAG_ACTIVITY_CLEAR_TOP, "FLAG_ACTIVITY_CLEAR_TOP");
			flags.put(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, "FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET");
			flags.put(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, "FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS");
			flags.put(Intent.FLAG_ACTIVITY_FORWARD_RESULT, "FLAG_ACTIVITY_FORWARD_RESULT");
			
			flags.put(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY, "FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY");
			flags.put(Intent.FLAG_ACTIVITY_MULTIPLE_TASK, "FLAG_ACTIVITY_MULTIPLE_TASK");
			flags.put(Intent.FLAG_ACTIVITY_NEW_TASK, "FLAG_ACTIVITY_NEW_TASK");
			flags.put(Intent.FLAG_ACTIVITY_NO_ANIMATION, "FLAG_ACTIVITY_NO_ANIMATION");
			flags.put(Intent.FLAG_ACTIVITY_NO_HISTORY, "FLAG_ACTIVITY_NO_HISTORY");
			
			flags.put(Intent.FLAG_ACTIVITY_NO_USER_ACTION, "FLAG_ACTIVITY_NO_USER_ACTION");
			flags.put(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP, "FLAG_ACTIVITY_PREVIOUS_IS_TOP");
			flags.put(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, "FLAG_ACTIVITY_REORDER_TO_FRONT");
			flags.put(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, "FLAG_ACTIVITY_RESET_TASK_IF_NEEDED");
			flags.put(Intent.FLAG_ACTIVITY_SINGLE_TOP, "FLAG_ACTIVITY_SINGLE_TOP");
			
		}

		public static String formatIntentFlags(int flagsToFormat)
		{
			StringBuilder b = new StringBuilder();
			for (Map.Entry<Integer, String> e : flags.entrySet())
			{
				int flag = e.getKey();
				String flagName = e.getValue();
				// A name is listed when all bits of its flag are set in flagsToFormat. Names
				// follow HashMap iteration order, not flag value, and each ends with a newline.
				if ((flagsToFormat & flag) == flag)
				{
					b.append(flagName).append("\n");
				}

			}
			return b.toString();
		}
	}
	

	public static void maybeDebugLogTheIntent(Activity parentActivity)
	{
        // Checking here skips getIntent and the formatting when debug output is off; the inner
        // overload and debugLog each check again.
        if (DebugUtils.FLAG_IS_DEBUG_OUTPUT_ENABLED.value())
        {
        	String tag = parentActivity.getClass().getSimpleName();
			maybeDebugLogTheIntent(tag, parentActivity.getIntent());
        }
	}

	public static void maybeDebugLogTheIntent(String tag, Intent intent)
	{
        if (DebugUtils.FLAG_IS_DEBUG_OUTPUT_ENABLED.value())
        {
        	String intentStr = new IntentFormatter(intent).toString();
        	DebugUtils.debugLog(tag, intentStr );
        }
	}

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		
		b.append("================[ INTENT ]======================").append("\n")
		.append("intentStr=").append(intent.toString()).append("\n")
		.append("action=").append(intent.getAction()).append("\n")
		.append("data=").append(intent.getDataString()).append("\n")
		.append("flags=").append(intent.getFlags()).append("\n")
		.append(IntentFlagFormatter.formatIntentFlags(intent.getFlags())).append("\n")
		.append(" extras ...").append("\n");
		
		Bundle extras = intent.getExtras();
		// A null or empty extras bundle is reported as "No extras." instead of being left blank.
		if (extras == null || extras.size() == 0)
		{
			b.append("No extras.").append("\n");
		}
		else
		{
			for (String key : extras.keySet())
			{
				// Each value is appended through its toString, and a null value appears as "null".
				b.append(key).append("=").append(extras.get(key)).append("\n");
			}
		}
		// Ends with three newlines so that consecutive dumps are separated by blank lines.
		b.append("=================[ END ]=================\n\n").append("\n");
		
		return b.toString();
	}
}
