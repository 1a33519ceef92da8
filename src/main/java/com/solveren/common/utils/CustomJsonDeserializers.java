package com.solveren.common.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.chrono.IsoChronology;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeFormatterBuilder;

/**
 * Jackson deserializers for threetenbp types. Each one trims the token text and returns null for
 * an empty string instead of failing.
 */
public class CustomJsonDeserializers {
  /**
   * Deserializes the LocalDateTime
   */
  public static class LocalDateTimeDeserializer extends StdDeserializer<LocalDateTime> {
    /**
     * Space-separated, with no zone and no fractional seconds. "2000-01-01 12:30:00" parses;
     * "2000-01-01T12:30:00" throws.
     */
    DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public LocalDateTimeDeserializer() {
      super(LocalDateTime.class);
    }

    @Override
    public LocalDateTime deserialize(JsonParser jp, DeserializationContext ctxt)
        throws IOException, JsonProcessingException {
      String string = jp.getText().trim();
      return StringUtils.isEmpty(string) ? null : LocalDateTime.parse(string, FORMAT);
    }
  }

  /**
   * Deserializes the ZoneDateTime
   */
  public static class ZoneDateTimeDeserializer extends StdDeserializer<ZonedDateTime> {
    public ZoneDateTimeDeserializer() {
      super(ZonedDateTime.class);
    }

    @Override
    public ZonedDateTime deserialize(JsonParser jp, DeserializationContext ctxt)
        throws IOException, JsonProcessingException {
      String string = jp.getText().trim();
      // The ISO zoned format requires an offset, for example "2000-01-01T10:00:00+01:00".
      return StringUtils.isEmpty(string) ? null : ZonedDateTime.parse(string);
    }
  }

  /**
   * Deserializes the LocalTime
   */
  public static class LocalTimeDeserializer extends StdDeserializer<LocalTime> {
    public LocalTimeDeserializer() {
      super(LocalTime.class);
    }

    @Override
    public LocalTime deserialize(JsonParser jp, DeserializationContext ctxt)
        throws IOException, JsonProcessingException {
      String string = jp.getText().trim();
      // ISO local time, for example "10:15" or "10:15:30".
      return StringUtils.isEmpty(string) ? null : LocalTime.parse(string);
    }
  }

  /**
   * Deserializes the LocalDate
   */
  public static class LocalDateDeserializer extends StdDeserializer<LocalDate> {
    public LocalDateDeserializer() {
      super(LocalDate.class);
    }

    @Override
    public LocalDate deserialize(JsonParser jp, DeserializationContext ctxt)
        throws IOException, JsonProcessingException {
      String string = jp.getText().trim();
      // ISO local date, for example "2000-01-01".
      return StringUtils.isEmpty(string) ? null : LocalDate.parse(string);
    }
  }

  /**
   * Deserializes a date stored as string, with or without a midnight time suffix
   */
  public static class LocalDateFromStoredCalendarDeserializer extends StdDeserializer<LocalDate> {
    /**
     * Accepts a date optionally followed by exactly " 00:00:00". Any other time part fails here
     * and falls through to the plain ISO parse.
     */
    private static final DateTimeFormatter FORMAT = new DateTimeFormatterBuilder()
        .append(DateTimeFormatter.ISO_LOCAL_DATE)
        .optionalStart()
        .appendLiteral(" 00:00:00")
        .optionalEnd()
        .toFormatter()
        .withChronology(IsoChronology.INSTANCE);

    public LocalDateFromStoredCalendarDeserializer() {
      super(LocalDate.class);
    }

    @Override
    public LocalDate deserialize(JsonParser jp, DeserializationContext ctxt)
        throws IOException, JsonProcessingException {
      String string = jp.getText().trim();
      if (StringUtils.isEmpty(string)) {
        return null;
      }
      // If the fallback parse also fails, its exception propagates to Jackson.
      try {
        // The format of the string will be something like '2000-01-01 00:00:00'
        // so first try to parse it using the custom formatter
        return LocalDate.parse(string, FORMAT);
      } catch (Exception e) {
        // If it fails it might have been stored without the time suffix
        // '2000-01-01', so simply use default ISO formatter
        return LocalDate.parse(string);
      }
    }
  }

  /**
   * Deserializes a datetime stored as string, in the legacy format or with timezone information
   */
  public static class ZonedDateTimeFromStoredCalendarDeserializer extends StdDeserializer<ZonedDateTime> {
    /**
     * The same space-separated pattern as LocalDateTimeDeserializer, with no offset.
     */
    DateTimeFormatter LEGACY_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public ZonedDateTimeFromStoredCalendarDeserializer() {
      super(ZonedDateTime.class);
    }

    @Override
    public ZonedDateTime deserialize(JsonParser jp, DeserializationContext ctxt)
        throws IOException, JsonProcessingException {
      String string = jp.getText().trim();
      if (StringUtils.isEmpty(string)) {
        return null;
      }
      // The legacy pattern is tried first, since ZonedDateTime.parse rejects strings without an
      // offset. The zone applied depends on the device's default zone at parse time.
      try {
        LocalDateTime localDateTime = LocalDateTime.parse(string, LEGACY_FORMAT);
        // The legacy format has no timezone, so use the system default timezone.
        return ZonedDateTime.of(localDateTime, ZoneId.systemDefault());
      } catch (Exception e) {
        // string might be stored in the format that contains timezone information.
        return ZonedDateTime.parse(string);
      }
    }
  }
}
