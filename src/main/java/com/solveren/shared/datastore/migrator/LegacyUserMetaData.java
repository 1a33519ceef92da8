/*
 * Immutable holder for a legacy user's package name, optional GMT offset in seconds and zone, with
 * all fields public and final.
 */
package com.solveren.shared.datastore.migrator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.threeten.bp.ZoneId;

public class LegacyUserMetaData
{
    @Nonnull
    public final String packageName;

    /**
     * May be null.
     */
    @Nullable
    public final Integer gmtOffsetInSecs;

    @Nonnull
    public final ZoneId zoneId;

    public LegacyUserMetaData(@Nonnull String packageName, @Nullable Integer gmtOffsetInSecs, @Nonnull ZoneId zoneId)
    {
        this.packageName = packageName;
        this.gmtOffsetInSecs = gmtOffsetInSecs;
        this.zoneId = zoneId;
    }
}
