/*
 * Base type for the inbox events: it holds the fields all events share and drives polymorphic
 * JSON. On write, Jackson emits the subclass's getEventType() value as the eventType property. On
 * read, Jackson uses that same property to pick one of the classes listed in @JsonSubTypes,
 * matched against each class's @JsonTypeName. Subclasses supply the id, time, actor, data id and
 * score through the full constructor, while server timestamps and completion are set later through
 * setters.
 */
package com.solveren.shared.inbox.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solveren.common.utils.CustomJsonDeserializers;
import com.solveren.shared.coaching.model.HistoryItemType;
import com.solveren.shared.coaching.model.IHistoryItem;

import org.threeten.bp.ZonedDateTime;

@JsonSubTypes({
    @JsonSubTypes.Type(value = CoacheeCheckinInboxEvent.class),
    @JsonSubTypes.Type(value = CustomContentCompletedInboxEvent.class),
    @JsonSubTypes.Type(value = CoachMessageInboxEvent.class),
    @JsonSubTypes.Type(value = CoachTaskInboxEvent.class),
    @JsonSubTypes.Type(value = DisengagedUserInboxEvent.class),
    @JsonSubTypes.Type(value = GroupPostInboxEvent.class),
    @JsonSubTypes.Type(value = GroupCommentInboxEvent.class),
    @JsonSubTypes.Type(value = HighBloodGlucoseInboxEvent.class),
    @JsonSubTypes.Type(value = HighBloodPressureInboxEvent.class),
    @JsonSubTypes.Type(value = HighSodiumIntakeInboxEvent.class),
    @JsonSubTypes.Type(value = LowBloodGlucoseInboxEvent.class),
    @JsonSubTypes.Type(value = NewCoacheeInboxEvent.class),
    @JsonSubTypes.Type(value = WeighInInboxEvent.class)
})
@JsonTypeInfo(
    include = JsonTypeInfo.As.EXISTING_PROPERTY,
    property = "eventType",
    use = JsonTypeInfo.Id.NAME
)
public abstract class InboxEvent implements IHistoryItem {
    /**
     * Subclasses should define 'eventType' field with @JsonTypeName() annotation
     * and return that same value from this method.
     */
    public abstract String getEventType();

    // These timestamp fields are read with a custom deserializer for stored calendar values
    // instead of Jackson's default ZonedDateTime handling.
    @JsonDeserialize(using = CustomJsonDeserializers.ZonedDateTimeFromStoredCalendarDeserializer.class)
    private ZonedDateTime serverTimeCreated;
    @JsonDeserialize(using = CustomJsonDeserializers.ZonedDateTimeFromStoredCalendarDeserializer.class)
    private ZonedDateTime serverTimeUpdated;
    private InboxEventId inboxEventId;
    @JsonDeserialize(using = CustomJsonDeserializers.ZonedDateTimeFromStoredCalendarDeserializer.class)
    private ZonedDateTime timeOfEvent;
    @JsonDeserialize(using = CustomJsonDeserializers.ZonedDateTimeFromStoredCalendarDeserializer.class)
    private ZonedDateTime completionTimestamp;
    private ActorType actorType;
    private String actorId;
    private String eventDataId;

    /** Transient, not serialized to JSON. */
    @JsonIgnore
    private int scoreWeight;

    /** Empty constructor for deserialization. */
    public InboxEvent() { }

    // Events built here start uncompleted: completionTimestamp is set to null, and only
    // setCompletionTimestamp changes it.
    public InboxEvent(InboxEventId inboxEventId, ZonedDateTime timeOfEvent, ActorType actorType, String actorId, String eventDataId, int scoreWeight) {
        this.inboxEventId = inboxEventId;
        this.timeOfEvent = timeOfEvent;
        this.completionTimestamp = null;
        this.actorType = actorType;
        this.actorId = actorId;
        this.eventDataId = eventDataId;
        this.scoreWeight = scoreWeight;
    }

    // scoreWeight is excluded from JSON, so an event built through the empty constructor holds 0
    // until this setter is called.
    public void setScoreWeight(int scoreWeight) {
        this.scoreWeight = scoreWeight;
    }
    public void setCompletionTimestamp(ZonedDateTime timestamp) {
        this.completionTimestamp = timestamp;
    }

    public void setServerTimeCreated(ZonedDateTime timeCreated) {
        this.serverTimeCreated = timeCreated;
    }

    public void setServerTimeUpdated(ZonedDateTime timeUpdated) {
        this.serverTimeUpdated = timeUpdated;
    }

    // Returns the composed string, such as "WEIGH_IN_abc", rather than the wrapper. Calling it
    // while inboxEventId is unset throws NullPointerException.
    public String getInboxEventId() {
        return inboxEventId.toString();
    }

    public ZonedDateTime getTimeOfEvent() {
        return timeOfEvent;
    }

    public ZonedDateTime getCompletionTimestamp() {
        return completionTimestamp;
    }

    public ZonedDateTime getServerTimeCreated() {
        return serverTimeCreated;
    }

    public ZonedDateTime getServerTimeUpdated() {
        return serverTimeUpdated;
    }

    // Exposes the actor type as a string through ActorType.safeNameOf, so JSON carries the name
    // instead of the enum object.
    public String getActorType() {
        return ActorType.safeNameOf(actorType);
    }

    public String getActorId() {
        return actorId;
    }

    public String getEventDataId() {
        return eventDataId;
    }

    public int getScoreWeight() {
        return scoreWeight;
    }

    // getTimeStamp and getType fulfil IHistoryItem. The history timestamp is timeOfEvent, not
    // serverTimeCreated, and every inbox event reports INBOX_EVENT.
    @Override
    public ZonedDateTime getTimeStamp() {
        return timeOfEvent;
    }

    @Override
    public HistoryItemType getType() {
        return HistoryItemType.INBOX_EVENT;
    }

}
