/*
 * Holds the promos a user has been shown, newest first: new entries are inserted at the front, so
 * the first element is the latest promo, and counts by name scan the whole history.
 */
package com.solveren.wlc.promo.tracking;

import android.content.Context;

import com.solveren.common.utils.DateRange;
import com.solveren.wlc.promo.CurrentPromo;
import com.solveren.wlc.promo.PromoUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * POJO that represents the promotions that a user has seen.
 */
public class ShownPromos {
	private final List<ShownPromo> shownPromos; // in order from most recent to least recent
	
	public ShownPromos() {
		this(new ArrayList<ShownPromo>());
	}
	
	public ShownPromos(List<ShownPromo> shownPromos) {
		this.shownPromos = shownPromos;
	}	
	
	public List<ShownPromo> getShownPromos() {
		return this.shownPromos;
	}

	public ShownPromo getLatestPromo() {
		return shownPromos.isEmpty() ? null : shownPromos.get(0);
	}
	
	public void addShownPromo(Context context, CurrentPromo currentPromo, DateRange saleDates) {
		String promoName = PromoUtils.getPromoName(context, currentPromo);
		ShownPromo shownPromo = new ShownPromo(promoName, saleDates, Calendar.getInstance(), new HashMap<String, List<Calendar>>());
		// Inserting at index 0 keeps the list newest first, which getLatestPromo relies on when it
		// reads element 0.
		shownPromos.add(0, shownPromo);
	}
	
	/**
	 * Names are compared with equals, so a promo shown in two separate sales under the same name
	 * counts as 2.
	 */
	public int getNumberOfTimesPromoHasBeenShown(String promoName) {
		int count = 0;
		for (ShownPromo shownPromo : shownPromos) {
			if (shownPromo.getName().equals(promoName)) {
				++count;
			}
		}
		return count;
	}
}
