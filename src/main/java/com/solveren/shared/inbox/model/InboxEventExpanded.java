/*
 * Pairs one inbox event with a to-do count for transport. The nested event is read polymorphically
 * through InboxEvent's eventType property.
 */
package com.solveren.shared.inbox.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Class to combine Inbox event with associated data
 */
public class InboxEventExpanded {
    public final InboxEvent inboxEvent;
    public final int todoCount;

    @JsonCreator
    public InboxEventExpanded(
        @JsonProperty("inboxEvent") InboxEvent inboxEvent,
        @JsonProperty("todoCount") int todoCount
    ) {
        this.inboxEvent = inboxEvent;
        this.todoCount = todoCount;
    }
}
