package com.solveren.wlc.promo.tracking;

import com.solveren.common.utils.DateRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One promo the user was shown: its name, sale dates, when it was first shown, and when each of
 * its elements was shown. The fields are final, but the element map is still changed in place by
 * addShownElement.
 */
public class ShownPromo {
	private final String name; // the localized name of the promo
	private final DateRange saleDates;
	private final Calendar firstShownTimestamp;

	// Although we want to be careful not to break these keys,
	// we DO have the freedom to change the actual promo element
	// without breaking anything.
	private final Map<String, List<Calendar>> shownElements; // map of element names to lists of timestamps showing when they were shown
	
	public ShownPromo(String name, DateRange saleDates, Calendar firstShownTimestamp, Map<String, List<Calendar>> shownElements) {
		this.name = name;
		this.saleDates = saleDates;
		this.firstShownTimestamp = firstShownTimestamp;
		this.shownElements = shownElements;
	}
	
	public String getName() {
		return name;
	}
	
	public DateRange getSaleDates() {
		return saleDates;
	}
	
	public Calendar getFirstShownTimestamp() {
		return firstShownTimestamp;
	}
	
	/**
	 * The returned set is backed by the map, so later additions show through it.
	 */
	public Set<String> getShownElementKeys() {
		return shownElements.keySet();
	}
	
	/**
	 * Returns null for a key that was never shown.
	 */
	public List<Calendar> getShownElementTimestamps(String elementKey) {
		return shownElements.get(elementKey);
	}
	
	public Calendar getLatestShownDateForElement(String elementKey) {
		if (!shownElements.containsKey(elementKey)) {
			return null;
		}
		else {
			// Index 0 is the most recent timestamp, because addShownElement always inserts at the
			// front.
			return shownElements.get(elementKey).get(0);
		}
	}
	
	public void addShownElement(String promoElementKey) {
		if (!shownElements.containsKey(promoElementKey)) {
			shownElements.put(promoElementKey, new ArrayList<Calendar>());
		}
		// Inserting at index 0 keeps each list newest-first, which getLatestShownDateForElement
		// relies on.
		shownElements.get(promoElementKey).add(0, Calendar.getInstance());
	}
}
