/*
 * Registers a Jackson deserializer for Calendar that trims the token text, returns null for blank
 * text, and otherwise tries a fixed list of SimpleDateFormat patterns in order, returning the
 * first successful parse as a UTC Calendar. If every pattern fails it throws a RuntimeException
 * wrapping a ParseException. The formats are built anew on each call, so no formatter instance is
 * shared across deserializations.
 */
package com.solveren.common.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Jackson module that deserializes {@link Calendar} values by trying several date formats in turn,
 * interpreting the result in UTC.
 */
public class ParseAnyCalendarModule extends SimpleModule {

    public ParseAnyCalendarModule() {
        super("ParseAnyCalendarModule");
        // Binds the deserializer to Calendar.class, so every Calendar-typed value read through a
        // mapper with this module passes through it.
        addDeserializer(Calendar.class, new CalendarDeserializer());
    }

    private class CalendarDeserializer extends StdDeserializer<Calendar> {
        public CalendarDeserializer() {
            super(Calendar.class);
        }

        @Override
        public Calendar deserialize(JsonParser jp, DeserializationContext context) throws IOException {
            String utcDateString = jp.getText().trim();
            Calendar calendar = null;

            // isEmpty also trims, so null or whitespace-only text skips parsing and yields null.
            if (!StringUtils.isEmpty(utcDateString)) {
                utcDateString = utcDateString.replace("", "");
                utcDateString = utcDateString.replace("", "");
                utcDateString = utcDateString.replace("", "");
                utcDateString = utcDateString.replace("", "");

                // Try each supported format; the first one that parses wins
                List<SimpleDateFormat> supportedFormats = getSupportedFormats();
                ParseException lastException = null;
                for (SimpleDateFormat supportedFormat : supportedFormats) {
                    try {
                        return getCalendarFromUTCDateString(utcDateString, supportedFormat);
                    } catch (ParseException e) {
                        // Only the first failure is kept; later ParseExceptions are dropped once
                        // this is set.
                        if (lastException == null) {
                            lastException = e;
                        }
                    }
                }

                // Unchecked, so it is not reported as an IOException to callers of deserialize.
                throw new RuntimeException(lastException);
            }

            return calendar;
        }

        /**
         * Order matters: "2013-02-17 13:25:41" fails the first pattern because the am/pm text is
         * missing, then parses with the 24-hour pattern.
         */
        private List<SimpleDateFormat> getSupportedFormats() {
            List<SimpleDateFormat> supportedFormats = new ArrayList<>();
            supportedFormats.add(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa"));
            supportedFormats.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
            supportedFormats.add(new SimpleDateFormat("", Locale.JAPANESE));
            supportedFormats.add(new SimpleDateFormat("", Locale.KOREA));
            supportedFormats.add(new SimpleDateFormat("", Locale.forLanguageTag("")));
            supportedFormats.add(new SimpleDateFormat(""));
            supportedFormats.add(new SimpleDateFormat(""));
            return supportedFormats;
        }

        private Calendar getCalendarFromUTCDateString(String utcDateString, SimpleDateFormat dateFormat)
                throws ParseException
        {
            Calendar date;
            date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            // The patterns carry no offset, so the text is read as UTC.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // parse(String) may stop before the end of the text, so trailing characters after a
            // matching prefix do not cause a failure.
            Date dateObj = dateFormat.parse(utcDateString);
            date.setTime(dateObj);

            return date;
        }
    }
}
