package com.lorbebex.common.android.uiutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.solveren.android.common.DensityUtils;

/**
 * Reads attributes by name from the null namespace, accepting either a resource reference or a
 * literal value. With a null AttributeSet, getters return their default (or null or -1).
 */
public class CustomAttributesHelper {

	/**
	 * Parallel arrays: the suffix at index i maps to the unit id at index i, so keep both in the
	 * same order and length.
	 */
	private static final String[] DIMENSION_UNIT_STRS = { "px","dip","sp","pt","in","mm" };
	private static final int[] DIMENSION_UNIT_IDS = { TypedValue.COMPLEX_UNIT_PX, TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_SP,
		TypedValue.COMPLEX_UNIT_PT, TypedValue.COMPLEX_UNIT_IN, TypedValue.COMPLEX_UNIT_MM };

	private final AttributeSet attributeSet;
	private final Resources resources;

	public CustomAttributesHelper(Context ctx, AttributeSet attributeSet) {
		this.resources = ctx.getResources();
		this.attributeSet = attributeSet;
	}

	/**
	 * Returns the resource id of an attribute that equals to @resource/id if
	 * such attribute exists in xml. -1 otherwise.
	 */
	public int getResourceId(String attrName) {
		return getResourceIdWithDefaultValue(attrName, -1);
	}

	/**
	 * A literal value such as "12px" is not a reference, so it also yields defaultValue; callers
	 * treat -1 as "no reference".
	 */
	public int getResourceIdWithDefaultValue(String attrName, int defaultValue) {
		return (attributeSet != null) ?
				attributeSet.getAttributeResourceValue(null, attrName, defaultValue)
				: defaultValue;
	}

	/**
	 * Returns the string value of an attribute. The string value can be an
	 * @string/id or just a string value. Returns null if such attribute doensn't
	 * exist.
	 */
	public String getString(String attrName) {
		String str = null;
		if (attributeSet != null) {
			int id = getResourceId(attrName);
			// Non-reference attributes fall through to the raw attribute text.
			if (id != -1) {
				str = resources.getString(id);
			}
			if (str == null) {
				str = attributeSet.getAttributeValue(null, attrName);
			}
		}
		return str;
	}

	/**
	 * Returns the integer value of an attribute. The value can be an
	 * @integer/id or just an integer string. Returns defaultValue if such
	 * attribute doesn't exist.
	 */
	public int getInt(String attrName, int defaultValue) {
		if (attributeSet != null) {
			int id = getResourceId(attrName);
			if (id != -1) {
				defaultValue = resources.getInteger(id);
			} else {
				String value = attributeSet.getAttributeValue(null, attrName);
				if (value != null) {
					// The literal must be a plain decimal; e.g. "0x10" throws
					// NumberFormatException rather than returning the default.
					defaultValue = Integer.parseInt(value);
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Returns the float value of an attribute. The value can be a float
	 * resource id or just a float string. Returns defaultValue if such
	 * attribute doesn't exist.
	 */
	public float getFloat(String attrName, float defaultValue) {
		if (attributeSet != null) {
			int id = getResourceId(attrName);
			if (id != -1) {
				TypedValue val = new TypedValue();
				resources.getValue(id, val, true);
				defaultValue = val.getFloat();
			} else {
				String value = attributeSet.getAttributeValue(null, attrName);
				if (value != null) {
					defaultValue = Float.parseFloat(value);
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Returns boolean value of an attribute passed from inflated xml file.
	 * Returns 'defaultValue' if such attribute doesn't exist.
	 */
	public boolean getBoolean(String attrName, boolean defaultValue) {
		if (attributeSet != null) {
			int id = getResourceId(attrName);
			if (id != -1) {
				defaultValue = resources.getBoolean(id);
			} else {
				String str = attributeSet.getAttributeValue(null, attrName);
				if (str != null) {
					// Any text other than "true" (case-insensitive) gives false, not defaultValue.
					defaultValue = Boolean.parseBoolean(str);
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Returns drawable attribute from inflated xml file.
	 */
	public Drawable getDrawable(String attrName) {
		// Only resource references are supported; an absent or literal attribute returns null.
		Drawable d = null;
		int srcId = getResourceId(attrName);
		if (srcId != -1) {
			d = resources.getDrawable(srcId);
		}
		return d;
	}

	/**
	 * Returns color value of an attribute. The attribute value can be either
	 * a string @color/... or a hex color value like #rrggbb. Returns
	 * defaultValue if such attribute doensn't exist.
	 */
	public int getColor(String attrName, int defaultValue) {
		if (attributeSet != null) {
			int id = getResourceId(attrName);
			if (id != -1) {
				defaultValue = resources.getColor(id);
			} else {
				String hexColorStr = attributeSet.getAttributeValue(null, attrName);
				if (hexColorStr != null) {
					// Accepts forms like #RRGGBB or #AARRGGBB; unparseable text throws
					// IllegalArgumentException instead of returning the default.
					defaultValue = Color.parseColor(hexColorStr);
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Returns the dimension of an attribute in pixels, read from a dimension
	 * resource or a string with a unit suffix.
	 */
	public int getDimensionPixelSize(String attrName, int defaultValue) {
		if (attributeSet != null) {
			int id = getResourceId(attrName);
			if (id != -1) {
				defaultValue = resources.getDimensionPixelSize(id);
			} else {
				String value = attributeSet.getAttributeValue(null, attrName);
				if (value != null) {
					float dimenInPixels = convertStringToDimension(value);
					// Positive sub-pixel sizes become 1 px, so a tiny non-zero size never
					// collapses to 0.
					defaultValue = roundToPixels(dimenInPixels);
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Converts pixels to dips by dividing by DensityUtils.DIPY; e.g. 30 px with DIPY 1.5 gives 20.
	 */
	public float getDimensionAttributeInDipY(String attrName, float defaultSizeInDips) {
		if (attributeSet != null) {
			int id = getResourceId(attrName);
			if (id != -1) {
				defaultSizeInDips = resources.getDimension(id) / DensityUtils.DIPY;
			} else {
				String value = attributeSet.getAttributeValue(null, attrName);
				if (value != null) {
					float dimenInPixels = convertStringToDimension(value);
					defaultSizeInDips = dimenInPixels / DensityUtils.DIPY;
				}
			}
		}
		return defaultSizeInDips;
	}

	/**
	 * E.g. 0.3 rounds to 0 and is raised to 1; 1.4 gives 1; 0 and negatives such as -0.3 stay at
	 * 0.
	 */
	private int roundToPixels(float dimension) {
		int ndim = Math.round(dimension);
		if (ndim == 0 && dimension > 0) {
			// always round up any positive value below 1.
			ndim++;
		}
		return ndim;
	}

	/**
	 * Returns pixels: "12dip" goes through applyDimension, and text with no listed suffix is taken
	 * as pixels. Suffixes not in the list, e.g. "12dp", make parseFloat throw.
	 */
	private float convertStringToDimension(String valueStr) {
		float dim;
		int len = DIMENSION_UNIT_STRS.length;
		for (int i = 0; i < len; i++) {
			String unitStr = DIMENSION_UNIT_STRS[i];
			if (valueStr.endsWith(unitStr)) {
				float dimenVal = Float.parseFloat(valueStr.replace(unitStr, ""));
				int typedValueId = DIMENSION_UNIT_IDS[i];
				dim = TypedValue.applyDimension(typedValueId, dimenVal, resources.getDisplayMetrics());
				return dim;
			}
		}
		dim = Float.parseFloat(valueStr);
		return dim;
	}
}
