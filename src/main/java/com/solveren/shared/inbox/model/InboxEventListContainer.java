package com.solveren.shared.inbox.model;

import java.util.ArrayList;
import java.util.List;

// Model class - wraps a list of InboxEvent
public class InboxEventListContainer extends ArrayList<InboxEvent> {
    public InboxEventListContainer() {
        super();
    }

    /**
     * Copies the given elements; a null list throws NullPointerException.
     */
    public InboxEventListContainer(List<InboxEvent> events) {
        super(events);
    }
}
