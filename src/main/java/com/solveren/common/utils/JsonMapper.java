/*
 * Builds one Jackson module that pairs a serializer with its matching deserializer for each of
 * LocalDate, LocalTime, LocalDateTime and ZonedDateTime. The constructor registers that module on
 * the mapper, so every instance has these mappings without further setup.
 */
package com.solveren.common.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZonedDateTime;

/**
 * The ObjectMapper that the app's JSON goes through: it knows the threetenbp types, written and read
 * through CustomJsonSerializers and CustomJsonDeserializers. Other settings are Jackson's defaults.
 */
public class JsonMapper extends ObjectMapper {

  public JsonMapper() {
    SimpleModule threeTenModule = new SimpleModule("ThreeTenModule");
    // Each type gets both halves together, so a value written by this mapper reads back to the
    // same type; for example a LocalDate goes out in the ISO date form and is parsed back from it.
    threeTenModule.addSerializer(LocalDate.class, new CustomJsonSerializers.LocalDateSerializer());
    threeTenModule.addDeserializer(LocalDate.class, new CustomJsonDeserializers.LocalDateDeserializer());
    threeTenModule.addSerializer(LocalTime.class, new CustomJsonSerializers.LocalTimeSerializer());
    threeTenModule.addDeserializer(LocalTime.class, new CustomJsonDeserializers.LocalTimeDeserializer());
    threeTenModule.addSerializer(LocalDateTime.class, new CustomJsonSerializers.LocalDateTimeSerializer());
    threeTenModule.addDeserializer(LocalDateTime.class, new CustomJsonDeserializers.LocalDateTimeDeserializer());
    threeTenModule.addSerializer(ZonedDateTime.class, new CustomJsonSerializers.ZoneDateTimeSerializer());
    threeTenModule.addDeserializer(ZonedDateTime.class, new CustomJsonDeserializers.ZoneDateTimeDeserializer());
    registerModule(threeTenModule);
  }
}
