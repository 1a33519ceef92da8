/*
 * Attribution data registered as SHEALTH; Jackson supplies uuid and packageName to the annotated
 * constructor, which stores them as given in public final fields marked non-null.
 */
package com.solveren.shared.datastore.attribution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;

public class SHealthAttributionData extends BaseAttributionData {

	@Nonnull
	public final String uuid;

	@Nonnull
	public final String packageName;

	@JsonCreator
	public SHealthAttributionData(
			@Nonnull @JsonProperty("uuid") String uuid,
			@Nonnull @JsonProperty("packageName") String packageName
	) {
		this.uuid = uuid;
		this.packageName = packageName;
	}

}
