package com.solveren.android.foodlogging;

import com.solveren.android.foodlogging.fooddatabase.ResourceAbstraction;
import com.solveren.android.foodlogging.models.StandardUnit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FoodUnitRenderer {

	/**
	 * Pattern for finding a unit name token. Unit names are preceded with $.
	 * To escape the $ (ie to prevent the unit name from being replaced) use
	 * $$. E.g. the string "$$Grams" should not be replaced, but
	 * "Two $$'s and three $Grams" should be.
	 */
	private static final Pattern pattern = Pattern.compile("(?<=[^\\$]|^)((?:\\$\\$)*)\\$(\\w+)");
	
	private final ResourceAbstraction.FoodResources resources;
	
	public FoodUnitRenderer(ResourceAbstraction.FoodResources resources) {
		this.resources = resources;
	}
	
	private String getValue(String id) {
		StandardUnit unit = StandardUnit.safeValueOf(id);
		if (unit == null) {
			return null;
		} else {
			int resource = unit.getResourceId();
			return resources.getString(resource);
		}
	}
	
	/**
	 * A whole string that names a known unit is looked up directly. Otherwise each $id token is
	 * replaced, and an unknown id becomes the bare id.
	 */
	public String render(String units) {
		// Optimized for common case
		String rend = getValue(units);
		if (rend != null) {
			return rend;
		}
		
		Matcher matcher = pattern.matcher(units);
		StringBuffer renderedUnits = new StringBuffer();
		
		while (matcher.find()) {
			String escaped = matcher.group(1);
			String id = matcher.group(2);
			String renderedPart = getValue(id);
			
			if (renderedPart == null) {
				renderedPart = id;
			}
			
			if (escaped != null) {
				renderedPart = escaped + renderedPart;
			}
			// appendReplacement reads $ as a group reference, so each $ in the text is escaped.
			renderedPart = renderedPart.replaceAll("\\$", "\\\\\\$");
			matcher.appendReplacement(renderedUnits, renderedPart);
		}
		matcher.appendTail(renderedUnits);
		
		// Escaped pairs are collapsed last, so "$$$Grams" ends as one literal $ before the
		// rendered Grams.
		return renderedUnits.toString().replaceAll("\\$\\$", "\\$");
	}

	public String render(StandardUnit unit) {
		return resources.getString(unit.getResourceId());
	}
}
