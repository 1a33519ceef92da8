package com.solveren.shared.datastore.attribution;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.solveren.common.utils.JsonUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.datastore.JsonSerializableWithUnknownPropertySupport;

/**
 * Base class for attribution data. Unknown subtypes fall back to this class.
 */
@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.EXISTING_PROPERTY,
		property = "type",
		defaultImpl = BaseAttributionData.class
)
@JsonSubTypes({
		// These names are the "type" values written and read, so renaming one stops stored data of
		// that subtype from mapping back to its class.
		@JsonSubTypes.Type(name = "GOOGLE_FIT", value = GoogleFitAttributionData.class),
		@JsonSubTypes.Type(name = "HEALTH_KIT", value = HealthKitAttributionData.class),
		@JsonSubTypes.Type(name = "SHEALTH", value = SHealthAttributionData.class)
})
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class BaseAttributionData extends JsonSerializableWithUnknownPropertySupport {
	
	/** Returns the name of the given attribution data subclass. */
	public static String getTypeName(Class clazz) {
		return JsonUtils.getSubTypeName(BaseAttributionData.class, clazz);
	}
	
	/** Returns the class-based type, or the unknown "type" property if the class has no registered name. */
	@JsonIgnore
	public String getType() {
		// Falls back when the class has no name of its own; for data read with an unrecognised
		// type, the original name survives among the unknown properties.
		String classbasedType = getAttributionDataType();
		if (StringUtils.isEmpty(classbasedType)) {
			classbasedType = (String) this.getUnknownProperties().get("type");
		}
		return classbasedType;
	}
	
	// With EXISTING_PROPERTY, Jackson writes no type id of its own, so this getter is what puts
	// "type" into the output.
	@JsonProperty("type")
	@SuppressWarnings("unused")
	private String getAttributionDataType() {
		return getTypeName(this.getClass());
	}

}
