/*
 * Attribution data registered as HEALTH_KIT: Jackson passes the bundleIdentifier and sourceName
 * JSON values to the annotated constructor, which stores them as given in public final fields.
 */
package com.solveren.shared.datastore.attribution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class HealthKitAttributionData extends BaseAttributionData {
	public final String bundleIdentifier;
	public final String sourceName;

	@JsonCreator
	public HealthKitAttributionData(
			@JsonProperty("bundleIdentifier") String bundleIdentifier,
			@JsonProperty("sourceName") String sourceName
	) {
		this.bundleIdentifier = bundleIdentifier;
		this.sourceName = sourceName;
	}

}
