/*
 * Keeps one user's task-generation date and a map of attribute values keyed by NoomUserAttribute,
 * filled by chained setAttribute calls and kept in insertion order.
 */
package com.lorbebex.noom.trainer.goals.generation;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class NoomUser {
  private Calendar taskGenerationDate;
  private Map<NoomUserAttribute, Object> attributes;

  public NoomUser(Calendar taskGenerationDate) {
    this.taskGenerationDate = taskGenerationDate;
    this.attributes = new LinkedHashMap<>();
  }

  public NoomUser setAttribute(NoomUserAttribute attribute, Object value) {
    this.attributes.put(attribute, value);
    return this;
  }

  public Calendar getTaskGenerationDate() {
    // Hands out a clone, so changing the returned Calendar leaves the stored date as it was.
    return (Calendar) this.taskGenerationDate.clone();
  }

  public <E> E getAttributeValue(NoomUserAttribute attribute) {
    // The cast is unchecked, so a type mismatch surfaces as a ClassCastException where the caller
    // assigns the result.
    return (E) this.attributes.get(attribute);
  }
}
