/*
 * Common contract for coach history entries: each reports its kind and a zoned time stamp, which
 * the shown implementations may return as null.
 */
package com.solveren.shared.coaching.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solveren.common.utils.CustomJsonDeserializers;

import org.threeten.bp.ZonedDateTime;

public interface IHistoryItem {
    HistoryItemType getType();

    @JsonDeserialize(using = CustomJsonDeserializers.ZonedDateTimeFromStoredCalendarDeserializer.class)
    ZonedDateTime getTimeStamp();
}
