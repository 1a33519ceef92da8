package com.solveren.shared.datastore;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.solveren.common.utils.JsonUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.datastore.assignments.BloodGlucoseAssignment;
import com.solveren.shared.datastore.assignments.BloodPressureAssignment;
import com.solveren.shared.datastore.assignments.DailyStepAssignment;
import com.solveren.shared.datastore.assignments.WeighInAssignment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

/** Base class for assignments - a "show" to a date. May include actions. */
@SuppressWarnings("WeakerAccess")
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
@JsonSubTypes({
        // Same names as in Action, so an assignment and the action it matches share a type name.
        @JsonSubTypes.Type(name = "BLOOD_GLUCOSE", value = BloodGlucoseAssignment.class),
        @JsonSubTypes.Type(name = "BLOOD_PRESSURE", value = BloodPressureAssignment.class),
        @JsonSubTypes.Type(name = "DAILY_STEPS", value = DailyStepAssignment.class),
        @JsonSubTypes.Type(name = "WEIGH_IN", value = WeighInAssignment.class),
})
@JsonTypeInfo(defaultImpl = Assignment.class, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", use = JsonTypeInfo.Id.NAME)
public class Assignment extends JsonSerializableWithUnknownPropertySupport {

    /** ATTENTION: Renaming a type will break some parsing in the future, so it should be done with extreme caution */
    public static String getTypeName(Class<? extends Assignment> type) {
        return JsonUtils.getSubTypeName(Assignment.class, type);
    }

    /** This get does an overly simplistic thing - returns the type but makes sure the JSON decorator doesn't consume it. */
    @JsonIgnore
    public String getType() {
        // Same fallback as Action.getType: a class with no registered name reports the "type"
        // value kept from the JSON.
        String type = getAssignmentType();
        if (StringUtils.isEmpty(type)) {
            type = (String) getUnknownProperties().get("type");
        }

        return type;
    }

    // Required in order to assure Action does not eat the type
    @JsonProperty("type")
    private String getAssignmentType() {
        return getTypeName(getClass());
    }

    // Leaves uuid, dates and timestamps null; only the two lists are created.
    private Assignment() {
        this.linkedActions = new ArrayList<>();
        this.expandedActions = new ArrayList<>();
    }

    @SuppressWarnings("unused")
    protected Assignment(Class<? extends Action> actionType) {
        this();
        this.actionType = actionType;
    }

    public Assignment(Class<? extends Action> actionType, LocalDate startDate, LocalDate endDate) {
        this.uuid = UUID.randomUUID();
        this.startDate = startDate;
        this.endDate = endDate;
        this.linkedActions = new ArrayList<>();
        this.expandedActions = new ArrayList<>();
        this.actionType = actionType;
        this.timeInserted = ZonedDateTime.now();
        this.timeUpdated = this.timeInserted;
    }

    public boolean isAssignmentFor(Action action) {
        // Requires an exact class match, so a subclass of actionType does not qualify.
        return action.getClass().equals(actionType);
    }

    /**
     * Given a new list of contributing actions - if the list changes this assignment, the method returns true
     * indicating that the assignment was updated. The method may return false and have not modified the assignment.
     */
    public boolean update(List<Action> contributingActions) {
        List<UUID> actions = getUuidsFromActions(contributingActions);
        // Score is binary on this path: 1.0 when any action contributes, 0.0 for an empty list.
        float score = actions.size() > 0 ? 1.0f : 0.0f;
        return updateLinkedActionsAndScore(actions, score);
    }

    protected boolean updateLinkedActionsAndScore(List<UUID> contributingActions, float score) {
        boolean updated = false;
        // Lists are compared as sets, so order and duplicates are not a change; [a, b] against [b,
        // a, a] gives false. Scores closer than 0.00001 count as equal.
        if (Math.abs(getScore() - score) > 0.00001f ||
            !new HashSet<>(contributingActions).equals(new HashSet<>(getLinkedActions()))) {
            updated = true;
        }

        if (updated) {
            // The caller's list is stored by reference, so later edits to it change this
            // assignment. timeUpdated is not touched here.
            this.linkedActions = contributingActions;
            this.score = score;
        }

        return updated;
    }

    protected List<UUID> getUuidsFromActions(List<Action> actions) {
        // Order matches the input list; a null element throws.
        List<UUID> uuids = new ArrayList<>(actions.size());
        for (Action action : actions) {
            uuids.add(action.getUuid());
        }

        return uuids;
    }


    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    @JsonIgnore
    public Class<? extends Action> getActionType() {
        return actionType;
    }

    public float getScore() {
        return score;
    }

    public List<UUID> getLinkedActions() {
        return linkedActions;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public ZonedDateTime getTimeInserted() {
        return timeInserted;
    }

    public ZonedDateTime getTimeUpdated() {
        return timeUpdated;
    }
    
    public List<Action> getExpandedActions() {
        return expandedActions;
    }

    public void setExpandedActions(List<Action> expandedActions) {
        this.expandedActions = expandedActions;
    }

    public void setTimeInserted(ZonedDateTime timeInserted) {
        this.timeInserted = timeInserted;
    }

    public void setTimeUpdated(ZonedDateTime timeUpdated) {
        this.timeUpdated = timeUpdated;
    }

    /** Unique ID */
    private UUID uuid;

    /** Date range */
    private LocalDate startDate;
    private LocalDate endDate;

    /** Class of action that matches the Assignment (for instance, given a Workout assignment, only Workout objects will qualify) */
    private transient Class<? extends Action> actionType;

    /** A score between 0.0 and 1.0. */
    private float score;

    /** A list of contained items, if any */
    private List<UUID> linkedActions;

    /** Sources of the assignment */
    private Source source;

    /** Transient expanded actions */
    private transient List<Action> expandedActions;

    /** Time the object was first created */
    private ZonedDateTime timeInserted;

    /** Time the object was last modified */
    private ZonedDateTime timeUpdated;

}
