/*
 * Persists the permission validation time, expiration date and can-use flag in a preference file.
 * The two date getters read the current file first and fall back to an older file when the value
 * is missing there. Every setter writes only to the current file, so once a date is written it
 * hides any value in the old file. The can-use flag has no fallback and defaults to true.
 */
package com.solveren.wlc.programpermission;

import android.content.Context;

import com.lorbebex.common.android.utils.PreferenceFileHelper;

import java.util.Calendar;

public class ProgramPermissionSettings {

	@Deprecated
	private static final String OLD_PREFERENCE_FILE_NAME = "ALLIANZ_PREFERENCES";
	private static final String PREFERENCE_FILE_NAME = "PROGRAM_PERMISSIONS";

	/**
	 * Keys shared by the current and old preference files; the date fallbacks depend on both files
	 * using the same key names.
	 */
	private static String PRODUCT_PERMISSION_VALIDATION_DATE = "PRODUCT_PERMISSION_VALIDATION_DATE";
	private static String PRODUCT_PERMISSION_EXPIRATION_DATE = "PRODUCT_PERMISSION_EXPIRATION_DATE";
	private static String PRODUCT_CAN_USE = "PRODUCT_CAN_USE";

	private PreferenceFileHelper helper;
	@Deprecated
	private PreferenceFileHelper oldHelper;

	public ProgramPermissionSettings(Context context) {
		helper = new PreferenceFileHelper(context, PREFERENCE_FILE_NAME);
		oldHelper = new PreferenceFileHelper(context, OLD_PREFERENCE_FILE_NAME);
	}

	public Calendar getLastTimeProductPermissionWasValidated() {
		Calendar validationDate = helper.getCalendar(PRODUCT_PERMISSION_VALIDATION_DATE, null);

		// Fall back to the old preferences file for values stored there before
		if (validationDate == null) {
			validationDate = oldHelper.getCalendar(PRODUCT_PERMISSION_VALIDATION_DATE, null);
		}

		return validationDate;
	}

	public void setLastTimeProductPermissionWasValidated(Calendar validationDate) {
		// Writes never touch the old file, so its value stays but is no longer read once this key
		// holds a date.
		helper.setCalendar(PRODUCT_PERMISSION_VALIDATION_DATE, validationDate);
	}

	public Calendar getProductPermissionExpirationDate() {
		Calendar expirationDate = helper.getCalendar(PRODUCT_PERMISSION_EXPIRATION_DATE, null);

		// Fall back to the old preferences file for values stored there before
		if (expirationDate == null) {
			expirationDate = oldHelper.getCalendar(PRODUCT_PERMISSION_EXPIRATION_DATE, null);
		}

		return expirationDate;
	}

	public void setProductPermissionExpirationDate(Calendar expirationDate) {
		helper.setCalendar(PRODUCT_PERMISSION_EXPIRATION_DATE, expirationDate);
	}

	public Boolean getProductCanUse() {
		// Before any refresh has stored a value, the product is treated as usable.
		return helper.getBoolean(PRODUCT_CAN_USE, true);
	}

	public void setProductCanUse(Boolean canUse ) {
		helper.setBoolean(PRODUCT_CAN_USE, canUse);
	}

}
