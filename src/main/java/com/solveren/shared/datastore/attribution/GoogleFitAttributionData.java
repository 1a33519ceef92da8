/*
 * Attribution data registered as GOOGLE_FIT; Jackson builds it through the annotated constructor,
 * mapping JSON keys to parameters held in public final fields.
 */
package com.solveren.shared.datastore.attribution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.common.utils.StringUtils;

public class GoogleFitAttributionData extends BaseAttributionData {
	public final long timestamp;
	public final String packageName;
	public final String sourceName;

	@JsonCreator
	public GoogleFitAttributionData(
			@JsonProperty("timestamp") long timestamp,
			@JsonProperty("packageName") String packageName,
			@JsonProperty("sourceName") String sourceName
	) {
		// An empty source name is replaced by a default before the fields are set.
		if (StringUtils.isEmpty(sourceName)) {
			// Default source name when none is given
			sourceName = "Google Fit";
		}
		this.timestamp = timestamp;
		this.packageName = packageName;
		this.sourceName = sourceName;
	}
}
