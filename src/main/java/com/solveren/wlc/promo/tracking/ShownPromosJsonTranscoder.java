/*
 * Converts a ShownPromos history to and from a JSON array string, with one object per promo in
 * list order, so the newest-first order survives a save and reload. Each object holds the name,
 * sale start and end, and first-shown timestamp as SQL date strings. It may also hold a
 * shownElements object that maps element keys to arrays of timestamps. A JSONException in either
 * direction is rethrown as an unchecked RuntimeException.
 */
package com.solveren.wlc.promo.tracking;

import com.solveren.common.utils.DateRange;
import com.solveren.common.utils.SqlDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShownPromosJsonTranscoder {
	public static String toJsonString(ShownPromos shownPromos) {
		try {
			return convertToJson(shownPromos).toString();
		} catch (JSONException e) {
			throw new RuntimeException("Failed to package instance into JSON", e);
		}
	}
	
	private static JSONArray convertToJson(ShownPromos shownPromos) throws JSONException {
		JSONArray json = new JSONArray();
		
		for (ShownPromo shownPromo : shownPromos.getShownPromos()) {
			JSONObject shownPromoJson = convertToJson(shownPromo);
			json.put(shownPromoJson);
		}
		
		return json;
	}
	
	private static JSONObject convertToJson(ShownPromo shownPromo) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", shownPromo.getName());
		json.put("saleStart", SqlDateUtils.getSQLDateString(shownPromo.getSaleDates().start));
		json.put("saleEnd", SqlDateUtils.getSQLDateString(shownPromo.getSaleDates().end));
		json.put("firstShownTimestamp", SqlDateUtils.getSQLDateString(shownPromo.getFirstShownTimestamp()));

		Set<String> shownElementKeys = shownPromo.getShownElementKeys();
		// The shownElements key is left out when no element has been recorded, and the reader
		// turns a missing key back into an empty map.
		if (!shownElementKeys.isEmpty()) {
			JSONObject shownElementsJson = new JSONObject();
			for (String shownElementKey : shownElementKeys) {
				JSONArray shownElementTimestampsJson = new JSONArray();
				// Timestamps are written in their stored order, newest first, so
				// getLatestShownDateForElement still reads index 0 after reloading.
				for (Calendar timestamp : shownPromo.getShownElementTimestamps(shownElementKey)) {
					String dateString = SqlDateUtils.getSQLDateString(timestamp);
					shownElementTimestampsJson.put(dateString);
				}
				shownElementsJson.put(shownElementKey, shownElementTimestampsJson);
			}
			json.put("shownElements", shownElementsJson);
		}
		
		return json;
	}
	
	public static ShownPromos fromJsonString(String jsonString) {
		try {
			// The input must be a JSON array; a JSON object or malformed text throws JSONException
			// here.
			JSONArray json = new JSONArray(jsonString);
			return convertToShownPromos(json);
		} catch (JSONException e) {
			throw new RuntimeException("Failed to package instance into JSON", e);
		}
	}
	
	private static ShownPromos convertToShownPromos(JSONArray jsonArray) throws JSONException {
		// Sized to the array length; entries are appended in array order, which keeps the
		// newest-first order that convertToJson wrote.
		List<ShownPromo> shownPromos = new ArrayList<ShownPromo>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); ++i) {
			JSONObject shownPromoJson = jsonArray.getJSONObject(i);
			ShownPromo shownPromo = convertToShownPromo(shownPromoJson);
			shownPromos.add(shownPromo);
		}
		return new ShownPromos(shownPromos);
	}
	
	/**
	 * getString throws JSONException if any of the four required keys is missing, and that reaches
	 * callers of fromJsonString as a RuntimeException.
	 */
	private static ShownPromo convertToShownPromo(JSONObject jsonObject) throws JSONException {
		String name = jsonObject.getString("name");
		String saleStartString = jsonObject.getString("saleStart");
		String saleEndString = jsonObject.getString("saleEnd");
		String firstShownTimestampString = jsonObject.getString("firstShownTimestamp");
		// DateRange is built straight from the stored start and end strings, while the timestamps
		// are parsed through SqlDateUtils.
		DateRange saleDates = new DateRange(saleStartString, saleEndString);
		Calendar firstShownTimestamp = SqlDateUtils.getCalendarFromLocalDateString(firstShownTimestampString);
		
		Map<String, List<Calendar>> shownElements = new HashMap<String, List<Calendar>>();
		// Entries without shownElements get an empty HashMap, which addShownElement can still add
		// keys to after loading.
		if (jsonObject.has("shownElements")) {
			JSONObject shownElementsJson = jsonObject.getJSONObject("shownElements");
			JSONArray names = shownElementsJson.names();
			
			for (int i = 0; i < names.length(); ++i) {
				String shownElementKey = names.getString(i);
				JSONArray shownElementTimestampsJson = shownElementsJson.getJSONArray(shownElementKey);
				List<Calendar> shownElementTimestamps = new ArrayList<Calendar>(shownElementTimestampsJson.length());
				for (int j = 0; j < shownElementTimestampsJson.length(); ++j) {
					String timestampString = shownElementTimestampsJson.getString(j);
					Calendar timestamp = SqlDateUtils.getCalendarFromLocalDateString(timestampString);
					shownElementTimestamps.add(timestamp);
				}
				shownElements.put(shownElementKey, shownElementTimestamps);
			}
		}
		
		return new ShownPromo(name, saleDates, firstShownTimestamp, shownElements);
	}
}
