package com.solveren.wlc.promo.tracking;

import android.content.Context;

import com.solveren.common.utils.DateRange;
import com.solveren.wlc.promo.CurrentPromo;
import com.solveren.wlc.promo.PromoUtils;
import com.solveren.wlc.promo.model.BasePromoElement;
import com.solveren.wlc.promo.triggers.DateRangeTrigger;
import com.solveren.wlc.promo.triggers.Trigger;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.calorific.SettingsTableHelper;

import java.util.Calendar;

/**
 * Helper class to handle CRUD operations on the promo elements that the user has seen.
 */
public class ShownPromosHelper {
	/**
	 * Reads the whole history from one setting. A missing setting means an empty history, and
	 * malformed JSON fails with a RuntimeException from the transcoder.
	 */
	public static ShownPromos load(Context context) {
		SettingsTable settings = SettingsTableHelper.getSettingsTable(context);
		Setting dataSetting = settings.getSetting(Setting.SettingName.SHOWN_PROMOS);
		if (dataSetting == null) {
			// User has never seen a promo and we have no log of it having ever been shown
			return new ShownPromos();
		}
		else {
			String jsonString = dataSetting.value;
			return ShownPromosJsonTranscoder.fromJsonString(jsonString);
		}
	}
	
	/**
	 * Replaces the entire stored history with the serialized list.
	 */
	public static void save(Context context, ShownPromos shownPromos) {
		String jsonString = ShownPromosJsonTranscoder.toJsonString(shownPromos);
		SettingsTable settings = SettingsTableHelper.getSettingsTable(context);
		settings.saveSettingsValue(Setting.SettingName.SHOWN_PROMOS, jsonString);
	}
	
	/**
	 * Returns null when no promo has ever been recorded.
	 */
	public static DateRange getLatestSaleDates(Context context) {
		ShownPromos shownPromos = ShownPromosHelper.load(context);
		ShownPromo latestPromo = shownPromos.getLatestPromo();
		return latestPromo == null ? null : latestPromo.getSaleDates();
	}
	
	/**
	 * Adds a new front entry unless the current latest sale already covers this promo. Returns
	 * true only when it wrote something. The promo's trigger must be a DateRangeTrigger, otherwise
	 * the cast throws ClassCastException.
	 */
	public static boolean recordLatestSalePromo(Context context, CurrentPromo promo) {
		Trigger trigger = promo.promo.trigger;
		DateRangeTrigger dateRangeTrigger = (DateRangeTrigger) trigger;
		Calendar startDate = dateRangeTrigger.getStartDate();
		Calendar endDate = dateRangeTrigger.getEndDate();

		// Are we already recording this as the latest sale?
		if (promo.triggerContext.latestSale != null && promo.triggerContext.latestSale.isInRange(startDate)) {
			return false;
		}

		// If we haven't yet recorded the sale as the latest promo, do so
		ShownPromos shownPromos = ShownPromosHelper.load(context);
		shownPromos.addShownPromo(context, promo, new DateRange(startDate, endDate));
		ShownPromosHelper.save(context, shownPromos);
		
		return true;
	}
	
	/**
	 * The latest record must be this promo, and its sale must not have ended. Otherwise this
	 * throws, so recordLatestSalePromo has to run first.
	 */
	public static void setHasSeenPromoElement(Context context, CurrentPromo promo, BasePromoElement promoElement) {
		ShownPromos shownPromos = ShownPromosHelper.load(context);
		ShownPromo latestPromo = shownPromos.getLatestPromo();

		// Can't track the promo element unless its promo is active
		String promoName = PromoUtils.getPromoName(context, promo);
		if (latestPromo == null || !latestPromo.getName().equals(promoName) || latestPromo.getSaleDates().hasEnded()) {
			// At this point, if we're trying to log a promo element for a promo we aren't already tracking,
			// we must be trying to log something out of order
			throw new IllegalStateException("Trying to record a shown promo element but its promo is not active");
		}
		
		// The stored key is the resolved resource text, so changing that text orphans the existing
		// entries.
		String promoElementKey = context.getString(promoElement.keyResId);
		latestPromo.addShownElement(promoElementKey);
		ShownPromosHelper.save(context, shownPromos);
	}
	
	/**
	 * Looks only at the latest record, whatever its name. A missing or ended record gives false.
	 */
	public static boolean hasSeenPromoElement(Context context, CurrentPromo promo, BasePromoElement promoElement) {
		ShownPromos shownPromos = ShownPromosHelper.load(context);
		ShownPromo latestPromo = shownPromos.getLatestPromo();

		// Without an active latest promo, the element can't have been seen in it.
		if (latestPromo == null || latestPromo.getSaleDates().hasEnded()) {
			return false;
		}
		
		String promoElementKey = context.getString(promoElement.keyResId);
		boolean hasSeen = latestPromo.getLatestShownDateForElement(promoElementKey) != null;
		return hasSeen;
	}
}
