/*
 * Reports whether use is permitted and when the allowed period ends. Instances come only from the
 * three static factories, since both constructors are private.
 */
package com.solveren.shared.health;

import java.util.Calendar;

public class PermissionResponse
{
    private boolean canUse;
    private Calendar endDate;
    
    private PermissionResponse()
    {
    }

    private PermissionResponse(boolean canUse, Calendar endDate)
    {
        this.canUse = canUse;
        this.endDate = endDate;
    }

    public boolean isCanUse()
    {
        return canUse;
    }

    public Calendar getEndDate()
    {
        return endDate;
    }
    
    public static PermissionResponse allowedSpanResponse(Calendar start, Calendar end)
    {
        // Example: with start an hour ago and end null, now is on or after start and the span is
        // open-ended, so canUse becomes true. start must be non-null, because Calendar.compareTo
        // fails on null.
        boolean canUse = false;
        Calendar now = Calendar.getInstance();
        if (now.compareTo(start) >= 0 && (null == end || now.compareTo(end) <= 0))
        {
            canUse = true;
        }
        return new PermissionResponse(canUse, end);
    }
    
    public static PermissionResponse unlimitedUseResponse()
    {
        return new PermissionResponse(true, null);
    }
    
    public static PermissionResponse noPermissionResponse()
    {
        return new PermissionResponse(false, null);
    }
}
