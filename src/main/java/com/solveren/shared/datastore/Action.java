package com.solveren.shared.datastore;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.solveren.common.utils.JsonUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.datastore.actions.BloodGlucoseAction;
import com.solveren.shared.datastore.actions.BloodPressureAction;
import com.solveren.shared.datastore.actions.DailyStepAction;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.shared.datastore.attribution.BaseAttributionData;

import java.util.UUID;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

/** Base class for items we store - Weighs, exercise, etc. */
@JsonSubTypes({
        // These names are what getTypeName returns and what the "type" property carries. Renaming
        // one changes both. A "type" value with no entry here parses as a plain Action.
        @JsonSubTypes.Type(name = "BLOOD_GLUCOSE", value = BloodGlucoseAction.class),
        @JsonSubTypes.Type(name = "BLOOD_PRESSURE", value = BloodPressureAction.class),
        @JsonSubTypes.Type(name = "DAILY_STEPS", value = DailyStepAction.class),
        @JsonSubTypes.Type(name = "WEIGH_IN", value = WeighInAction.class),
})
@JsonTypeInfo(defaultImpl = Action.class, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", use = JsonTypeInfo.Id.NAME)
public class Action extends JsonSerializableWithUnknownPropertySupport {

    /** ATTENTION: Renaming a type will break some parsing in the future, so it should be done with extreme caution */
    public static String getTypeName(Class<? extends Action> type) {
        return JsonUtils.getSubTypeName(Action.class, type);
    }

    /** This get does an overly simplistic thing - returns the type but makes sure the JSON decorator doesn't consume it. */
    @JsonIgnore
    public String getType() {
        // If this class has no registered name, fall back to the "type" value kept from the
        // incoming JSON, so a plain Action still reports the subtype it was read as.
        String type = getActionType();
        if (StringUtils.isEmpty(type)) {
            type = (String) getUnknownProperties().get("type");
        }

        return type;
    }

    // Required in order to assure Action does not eat the type
    @JsonProperty("type")
    private String getActionType() {
        // Written as "type" so that EXISTING_PROPERTY finds the same name when the JSON is read
        // back.
        return getTypeName(getClass());
    }

    // Leaves every field null; only the public constructor assigns uuid and timestamps.
    @SuppressWarnings("unused")
    protected Action() { }

    public Action(LocalDate date) {
        this.uuid = UUID.randomUUID();
        this.date = date;
        this.timeInserted = ZonedDateTime.now();
        // A new action starts with timeUpdated equal to timeInserted, so it sorts by creation time
        // until updated.
        this.timeUpdated = this.timeInserted;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public ZonedDateTime getTimeInserted() {
        return timeInserted;
    }

    public void setTimeInserted(ZonedDateTime timeInserted) {
        this.timeInserted = timeInserted;
    }

    public ZonedDateTime getTimeUpdated() {
        return timeUpdated;
    }

    public void setTimeUpdated(ZonedDateTime timeUpdated) {
        this.timeUpdated = timeUpdated;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public BaseAttributionData getAttributionData() {
        return attributionData;
    }

    public void setAttributionData(BaseAttributionData attributionData) {
        this.attributionData = attributionData;
    }

    // Only the presence of attribution data counts here; source is not consulted.
    public boolean fromExternalDataSource() {
        return getAttributionData() != null;
    }

    private Source source;

    /** Unique ID */
    private UUID uuid;

    /** The date for which an item was done */
    private LocalDate date;

    /** Time the object was first created */
    private ZonedDateTime timeInserted;

    /** Time the object was last modified */
    private ZonedDateTime timeUpdated;

    private BaseAttributionData attributionData;
}
