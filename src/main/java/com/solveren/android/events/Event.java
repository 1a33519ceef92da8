package com.solveren.android.events;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.common.utils.StringUtils;
import com.lorbebex.noomserver.shared.LoggingPriority;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class Event {

    public final String action;
    public final String info;
    public final LoggingPriority priority;

    @JsonCreator
    private Event(
            @JsonProperty("action") String action,
            @JsonProperty("info") String info,
            @JsonProperty("priority") LoggingPriority priority) {
        this.action = action;
        this.info = info;
        this.priority = priority;
    }

    public Builder copy() {
        // A copy keeps action, info and priority, and the builder can then change any of them
        // without touching this event.
        return new Builder(action).withInfo(info).withPriority(priority);
    }

    public static class Builder {

        private String action;
        private StringBuilder infoBuilder;
        private LoggingPriority priority;

        public Builder(String action) {
            this.action = action;
            this.infoBuilder = new StringBuilder();
            // Priority defaults to EVERYONE unless withPriority is called.
            priority = LoggingPriority.EVERYONE;
        }

        /**
         * Sets the info string for this event. This is a string convention used by the app for
         * encoding additional information about the event. This overwrites any previously set info.
         * To add information to the existing info string use a successive calls to
         * withInfoComponent.
         */
        public Builder withInfo(String info) {
            infoBuilder = new StringBuilder();
            if (!StringUtils.isEmpty(info)) {
                infoBuilder.append(info);
            }
            return this;
        }

        /**
         * Adds an information component to the info string for this event. This is a string
         * convention used by the app for encoding additional information about the event. The
         * key/value pair passed in will be appended onto the existing info string.
         */
        public Builder withInfoComponent(String key, String value) {
            // The "&" goes in only after existing text. Components "a","1" then "b","2" give
            // "a=1&b=2". Keys and values are appended as given.
            if (infoBuilder.length() > 0) {
                infoBuilder.append("&");
            }
            infoBuilder.append(key);
            infoBuilder.append("=");
            infoBuilder.append(value);
            return this;
        }

        public Builder withPriority(LoggingPriority priority) {
            this.priority = priority;
            return this;
        }

        public Event build() {
            String info = null;
            // Empty info builds as null, not "", so a copy of an event without info also has null
            // info.
            if (infoBuilder.length() > 0) {
                info = infoBuilder.toString();
            }
            return new Event(action, info, priority);
        }

    }

}
