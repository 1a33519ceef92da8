/*
 * Holds one update prompt (version, start date, required flag, headline, body and optional image)
 * and is mapped to and from JSON by Jackson. The start date is not mapped directly. It travels as
 * a string through getDateString and setDateString, using the replication date format.
 * UpdateMessageManager filters and orders these objects by version, start date and required flag.
 */
package com.solveren.android.common.updatemessage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.common.replication.ReplicationFieldUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.StringUtils;

import java.text.ParseException;
import java.util.Calendar;

public class UpdateDialog {
  /**
   * Excluded from field mapping so that the "startDate" property methods below control how it is
   * written and read.
   */
  @JsonIgnore
  private Calendar startDate;
  @JsonProperty("is_required")
  private boolean isRequired;
  @JsonProperty
  private String messageId;
  @JsonProperty
  private String headline;
  @JsonProperty
  private String body;
  @JsonProperty
  private String imageUrl;
  @JsonProperty("version")
  private String updateVersion;

  public UpdateDialog() {
  }

  public UpdateDialog(String messageId, String updateVersion, Calendar startDate, boolean isRequired, String headline,
      String body, String imageUrl) {
    this.messageId = messageId;
    this.updateVersion = updateVersion;
    this.startDate = startDate;
    this.isRequired = isRequired;
    this.headline = headline;
    this.body = body;
    this.imageUrl = imageUrl;
  }

  public String getMessageId() {
    return messageId;
  }

  public String getUpdateVersion() {
    return updateVersion;
  }

  public Calendar getStartDate() {
    return startDate;
  }

  public boolean getIsRequired() {
    return isRequired;
  }

  public String getHeadline() {
    return headline;
  }

  public String getBody() {
    return body;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  /**
   * StringUtils.isEmpty decides this, so both a null and an empty URL count as no image;
   * UpdateMessageManager prefetches only dialogs where this is true.
   */
  public boolean hasImageUrl() {
    return !StringUtils.isEmpty(imageUrl);
  }

  /**
   * Serialises startDate with the same shared date format that setDateString parses, so written
   * output can be read back.
   */
  @JsonProperty("startDate")
  public String getDateString() {
    return ReplicationFieldUtils.getDateFormat().format(startDate);
  }

  @JsonProperty("startDate")
  public void setDateString(String dateString) {
    try {
      // The format yields a Date, which DateUtils converts to the Calendar this class stores.
      startDate = DateUtils.getCalendarFromDate(ReplicationFieldUtils.getDateFormat().parse(dateString));
    } catch (ParseException e) {
      // An unparseable date becomes the current time, so the dialog passes UpdateMessageManager's
      // start-date check at once instead of being held back.
      startDate = Calendar.getInstance();
    }
  }
}
