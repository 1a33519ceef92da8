package com.solveren.common.utils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Jackson serializers for threetenbp types. Each one writes the string form that the matching
 * deserializer in CustomJsonDeserializers reads back.
 */
public class CustomJsonSerializers {
  /**
   * Serializes the LocalDateTime
   */
  public static class LocalDateTimeSerializer extends StdSerializer<LocalDateTime> {
    /**
     * Space-separated, with no zone and no fractional seconds, as LocalDateTimeDeserializer reads.
     */
    DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public LocalDateTimeSerializer() {
      super(LocalDateTime.class);
    }

    @Override
    public void serialize(LocalDateTime value, JsonGenerator jgen, SerializerProvider provider)
        throws IOException {
      jgen.writeString(FORMAT.format(value));
    }
  }

  /**
   * Serializes the ZonedDateTime
   */
  public static class ZoneDateTimeSerializer extends StdSerializer<ZonedDateTime> {
    public ZoneDateTimeSerializer() {
      super(ZonedDateTime.class);
    }

    @Override
    public void serialize(ZonedDateTime value, JsonGenerator jgen, SerializerProvider provider)
        throws IOException {
      // With an offset, for example "2000-01-01T10:00:00+01:00".
      jgen.writeString(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(value));
    }
  }

  /**
   * Serializes the LocalTime
   */
  public static class LocalTimeSerializer extends StdSerializer<LocalTime> {
    public LocalTimeSerializer() {
      super(LocalTime.class);
    }

    @Override
    public void serialize(LocalTime value, JsonGenerator jgen, SerializerProvider provider)
        throws IOException {
      jgen.writeString(DateTimeFormatter.ISO_LOCAL_TIME.format(value));
    }
  }

  /**
   * Serializes the LocalDate
   */
  public static class LocalDateSerializer extends StdSerializer<LocalDate> {
    public LocalDateSerializer() {
      super(LocalDate.class);
    }

    @Override
    public void serialize(LocalDate value, JsonGenerator jgen, SerializerProvider provider)
        throws IOException {
      jgen.writeString(DateTimeFormatter.ISO_LOCAL_DATE.format(value));
    }
  }

  /**
   * Serializes a date as it is stored in a calendar field, with a midnight time suffix, for
   * example '2000-01-01 00:00:00'. LocalDateFromStoredCalendarDeserializer reads it back.
   */
  public static class LocalDateToStoredCalendarSerializer extends StdSerializer<LocalDate> {
    public LocalDateToStoredCalendarSerializer() {
      super(LocalDate.class);
    }

    @Override
    public void serialize(LocalDate value, JsonGenerator jgen, SerializerProvider provider)
        throws IOException {
      jgen.writeString(DateTimeFormatter.ISO_LOCAL_DATE.format(value) + " 00:00:00");
    }
  }
}
