/*
 * Names four clustering states and maps a string to one through EnumUtils.safeValueOf.
 */
package com.solveren.shared.groups.model;

import com.lorbebex.common.utils.EnumUtils;

public enum ClusteringStatus
{
  WAITING,
  CLUSTERED,
  CANCELLED,
  HOLDING;

  public static ClusteringStatus safeValueOf(String enumName)
  {
    return EnumUtils.safeValueOf(ClusteringStatus.class, enumName);
  }
}
