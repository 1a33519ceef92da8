/*
 * Works out the user's current season and stores it as four boolean attributes. populateAttributes
 * reads the user's country attribute to pick a hemisphere. It groups the task generation month
 * into three-month seasons and flips the season for the southern hemisphere. It then writes all
 * four season attributes, with only the chosen one set to true.
 */
package com.lorbebex.noom.trainer.goals.generation.data;

import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Sets the season attributes of a user from the task generation month and the user's hemisphere.
 */
public class SeasonCompositeDataLoader implements DataLoader {
  /**
   * Country codes counted as southern hemisphere; a code not in this set, or a missing country
   * attribute, is treated as northern.
   */
  private static final Set<String> SOUTHERN_HEMISPHERE_COUNTRIES = new HashSet<String>(Arrays.asList(
      "AO", "BW", "BI", "KM", "LS", "MG", "MW", "MU", "MZ", "NA", "RW", "SC", "ZA", "SZ", "TZ", "ZM",
      "ZQ", "AU", "PG", "AR", "BO", "CL", "PY", "PE", "UY", "AS", "CK", "FJ", "PF", "NR", "NC", "NZ",
      "NU", "PN", "WS", "SB", "TK", "TO", "TV", "VU", "WF", "FK", "SH", "IO", "YT", "RE", "AQ", "BV",
      "GS"));

  /**
   * Every entry is written on each call, so a season value left from an earlier call is reset to
   * false.
   */
  private static final NoomUserAttribute[] SEASON_ATTRIBUTES = new NoomUserAttribute[] { NoomUserAttribute.IS_WINTER,
      NoomUserAttribute.IS_SPRING, NoomUserAttribute.IS_SUMMER, NoomUserAttribute.IS_AUTUMN };

  @Override
  public void populateAttributes(NoomUser user) {
    String countryCode = (String) user.getAttributeValue(NoomUserAttribute.COUNTRY);
    boolean isSouthernHemisphere;
    if (countryCode != null && SOUTHERN_HEMISPHERE_COUNTRIES.contains(countryCode)) {
      isSouthernHemisphere = true;
    }
    else {
      isSouthernHemisphere = false;
    }

    NoomUserAttribute seasonAttribute = null;
    // Calendar.MONTH is zero-based, so 11, 0 and 1 are December to February. Example: month 6
    // (July) gives IS_SUMMER for "US" but IS_WINTER for "AU".
    switch (user.getTaskGenerationDate().get(Calendar.MONTH)) {
      case 11:
      case 0:
      case 1:
        if (isSouthernHemisphere) {
          seasonAttribute = NoomUserAttribute.IS_SUMMER;
        }
        else {
          seasonAttribute = NoomUserAttribute.IS_WINTER;
        }
        break;
      case 2:
      case 3:
      case 4:
        if (isSouthernHemisphere) {
          seasonAttribute = NoomUserAttribute.IS_AUTUMN;
        }
        else {
          seasonAttribute = NoomUserAttribute.IS_SPRING;
        }
        break;
      case 5:
      case 6:
      case 7:
        if (isSouthernHemisphere) {
          seasonAttribute = NoomUserAttribute.IS_WINTER;
        }
        else {
          seasonAttribute = NoomUserAttribute.IS_SUMMER;
        }
        break;
      case 8:
      case 9:
      case 10:
        if (isSouthernHemisphere) {
          seasonAttribute = NoomUserAttribute.IS_SPRING;
        }
        else {
          seasonAttribute = NoomUserAttribute.IS_AUTUMN;
        }
        break;
    }

    // When no case matched, seasonAttribute is still null, so all four attributes become false.
    for (NoomUserAttribute attribute : SEASON_ATTRIBUTES) {
      user.setAttribute(attribute, attribute == seasonAttribute);
    }
  }
}
