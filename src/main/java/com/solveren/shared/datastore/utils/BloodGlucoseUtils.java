/*
 * Classifies a blood glucose reading in mg/dL as too high or too low, with limits that depend on
 * the reading's time slot. Both checks use strict comparisons, so a reading exactly at a limit
 * counts as in range.
 */
package com.solveren.shared.datastore.utils;

import com.solveren.shared.datastore.actions.BloodGlucoseAction;

public class BloodGlucoseUtils
{
  public static boolean isGlucoseTooHigh(BloodGlucoseAction bloodGlucoseAction)
  {
    boolean isGlucoseTooHigh = false;
    switch (bloodGlucoseAction.getTimeSlot())
    {
      case OTHER:
      case FASTING:
      case PRE_MEAL:
        // Example: 150 mg/dL is too high here (limit 130) but not in the POST_MEAL case below
        // (limit 180).
        isGlucoseTooHigh = bloodGlucoseAction.getGlucoseMgDl() > 130;
        break;
      case POST_MEAL:
        isGlucoseTooHigh = bloodGlucoseAction.getGlucoseMgDl() > 180;
        break;
      case PRE_SLEEP:
        isGlucoseTooHigh = bloodGlucoseAction.getGlucoseMgDl() > 150;
        break;
    }
    return isGlucoseTooHigh;
  }

  public static boolean isGlucoseTooLow(BloodGlucoseAction bloodGlucoseAction)
  {
    boolean isGlucoseTooLow = false;
    switch (bloodGlucoseAction.getTimeSlot())
    {
      case OTHER:
      case FASTING:
      case PRE_MEAL:
      case POST_MEAL:
        isGlucoseTooLow = bloodGlucoseAction.getGlucoseMgDl() < 70;
        break;
      case PRE_SLEEP:
        isGlucoseTooLow = bloodGlucoseAction.getGlucoseMgDl() < 90;
        break;
    }
    return isGlucoseTooLow;
  }
}
