/*
 * Wraps the string key of an inbox event. createFromEventAndId joins the type and id with an
 * underscore, so "WEIGH_IN" and "abc" give "WEIGH_IN_abc".
 */
package com.solveren.shared.inbox.model;

public class InboxEventId {
    private String eventId;

    public InboxEventId(String inboxEventId) {
        eventId = inboxEventId;
    }

    @Override
    public String toString() {
        return eventId;
    }

    public static InboxEventId createFromEventAndId(String type, String eventId) {
        return new InboxEventId(type + "_" + eventId);
    }
}
