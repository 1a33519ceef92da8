/*
 * Records that a given inbox event was completed for an access code, along with a creation time.
 */
package com.solveren.shared.inbox.model;

import java.util.Calendar;

public class CompletedInboxEvent
{
    public final InboxEventId inboxEventId;
    public final String accessCode;
    public final Calendar timeCreated;
    
    public CompletedInboxEvent(InboxEventId inboxEventId, String accessCode, Calendar timeCreated)
    {
        this.inboxEventId = inboxEventId;
        this.accessCode = accessCode;
        this.timeCreated = timeCreated;
    }
}
