package com.solveren.common.android.externalDataSync;

import com.solveren.android.datastore.DataStore;
import com.solveren.common.android.externalDataSync.ExternalDataSync.IDataAdapter;
import com.solveren.common.android.externalDataSync.ExternalDataSync.IDataSyncContext;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.shared.datastore.attribution.BaseAttributionData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

/**
 * Two-way weigh-in sync between DataStore WeighInActions and an external type. Each side's points
 * are identified by a Calendar rounded to whole seconds. For each day, a point is dropped when the
 * other side holds a strictly later point on that same day.
 */
public abstract class AbstractWeighInDataAdapter<TExternalType>
        implements IDataAdapter<TExternalType, WeighInAction, Calendar> {

    /**
     * Returns null when either raw query returns null. The internal side is queried first, and
     * when it is null the external source is never queried.
     */
    @Override
    public final List<TExternalType> getExternalDataPoints(
            IDataSyncContext context,
            LocalDate startDate) {
        List<TExternalType> rawExternalDataPoints;
        List<WeighInAction> rawInternalDataPoints =
                getInternalDataPointsRaw(context, startDate);

        if (rawInternalDataPoints == null) {
            rawExternalDataPoints = null;
        }
        else {
            // Generate a map of only the newest timestamps from the internal data points with
            // day as the key so that if there are multiple data points on the same day we
            // can check if there is a newer internal data point.
            List<Calendar> internalDataPointTimestamps = new ArrayList<Calendar>();
            for (WeighInAction dataPoint : rawInternalDataPoints) {
                internalDataPointTimestamps.add(getIdentifierForInternalDataPoint(dataPoint));
            }
            // Example: internal points at 08:00 and 18:00 on one day map that day to 18:00.
            Map<Calendar, Calendar> latestDataPointPerDay =
                    getLatestTimestampPerDayMap(internalDataPointTimestamps);


            rawExternalDataPoints = getExternalDataPointsRaw(context, startDate);

            if (rawExternalDataPoints == null) {
                rawExternalDataPoints = null;
            }
            else {
                // Remove any external entries that we already have newer entries for.
                Iterator<TExternalType> rawDataPointIterator =
                        rawExternalDataPoints.iterator();

                while (rawDataPointIterator.hasNext()) {
                    TExternalType rawDataPoint = rawDataPointIterator.next();
                    Calendar timestamp = getIdentifierForExternalDataPoint(rawDataPoint);
                    // The comparison is strictly later. With 18:00 as the day's latest internal
                    // point, an external 07:30 is dropped, while an external 18:00 or 19:00 is
                    // kept.
                    if (doesTimestampByDayMapHaveLaterEntry(latestDataPointPerDay, timestamp)) {
                        rawDataPointIterator.remove();
                    }
                }
            }
        }

        return rawExternalDataPoints;
    }

    /**
     * Mirror of getExternalDataPoints with the roles swapped. It also drops internal points that
     * were imported from other external sources.
     */
    @Override
    public final List<WeighInAction> getInternalDataPoints(
            IDataSyncContext context,
            LocalDate startDate) {
        List<WeighInAction> rawInternalDataPoints;
        List<TExternalType> rawExternalDataPoints =
                getExternalDataPointsRaw(context, startDate);

        // The internal store is not queried when the external side returns null.
        if (rawExternalDataPoints == null) {
            rawInternalDataPoints = null;
        }
        else {
            // Generate a map of only the newest timestamps from the external data points with
            // day as the key so that if there are multiple data points on the same day we
            // can check if there is a newer external data point.
            List<Calendar> externalDataPointTimestamps = new ArrayList<Calendar>();
            for (TExternalType dataPoint : rawExternalDataPoints) {
                externalDataPointTimestamps.add(getIdentifierForExternalDataPoint(dataPoint));
            }
            Map<Calendar, Calendar> latestDataPointPerDay =
                    getLatestTimestampPerDayMap(externalDataPointTimestamps);

            // Remove any internal entries that come from a different external source or that we
            // already have newer entries for.
            rawInternalDataPoints = getInternalDataPointsRaw(context, startDate);

            if (rawInternalDataPoints == null) {
                rawInternalDataPoints = null;
            }
            else {
                Iterator<WeighInAction> rawDataPointIterator =
                        rawInternalDataPoints.iterator();

                while (rawDataPointIterator.hasNext()) {
                    WeighInAction rawDataPoint = rawDataPointIterator.next();

                    // If the item comes from an external source that is not the one handled
                    // here then remove the item from the list.
                    if(rawDataPoint.fromExternalDataSource() &&
                            !isInternalDataPointAttributedToExternalSource(rawDataPoint)) {
                        rawDataPointIterator.remove();
                        continue;
                    }
                    Calendar timestamp = getIdentifierForInternalDataPoint(rawDataPoint);
                    if (doesTimestampByDayMapHaveLaterEntry(latestDataPointPerDay, timestamp)) {
                        rawDataPointIterator.remove();
                    }
                }
            }
        }

        return rawInternalDataPoints;
    }

    /**
     * Gets the internal data points from the internal data source;
     *
     * @param context   the data sync context.
     * @param startDate the start date needed for the query.
     * @return  a list of WeighInActions that represent data from the internal data store.
     */
    protected List<WeighInAction> getInternalDataPointsRaw(
            IDataSyncContext context,
            LocalDate startDate) {
        // The range ends at today's date in the device's default time zone.
        return DataStore.getInstance(context.getContext()).actions()
                .queries().getAllOfTypeForDateRange(WeighInAction.class,
                        startDate, LocalDate.now());
    }

    @Override
    public final Calendar getIdentifierForExternalDataPoint(TExternalType externalDataPoint) {
        // Both identifier methods apply the same DateUtils rounding, so equal times on either side
        // give equal identifiers.
        Calendar timestamp = DateUtils.getCalendarFromTimeInMillis(
                getTimestampForExternalDataPoint(externalDataPoint));
        DateUtils.roundUpToNextSecond(timestamp);
        return timestamp;
    }

    @Override
    public final Calendar getIdentifierForInternalDataPoint(WeighInAction internalDataPoint) {
        Calendar timestamp = DateUtils.getCalendarFromTimeInMillis(
                getActionTimestampIdentifierForExternalSync(internalDataPoint));
        DateUtils.roundUpToNextSecond(timestamp);
        return timestamp;
    }

    @Override
    public boolean isInternalDataPointAttributedToExternalSource(WeighInAction internalDataPoint) {
        // Points not from an external source are never attributed to this platform.
        if (!internalDataPoint.fromExternalDataSource()) {
            return false;
        }

        // External points are expected to carry attribution data, because there is no null check
        // before getType().
        return internalDataPoint.getAttributionData().getType().equals(
                getExternalPlatform());
    }

    @Override
    public boolean addInternal(IDataSyncContext context, TExternalType externalDataPoint) {
        float weight = getWeightFromExternalDataPoint(externalDataPoint);
        Calendar timestamp = getIdentifierForExternalDataPoint(externalDataPoint);
        // The action's date is the local date of the rounded timestamp in the device's default
        // zone.
        ZonedDateTime externalDataPointTime =
                DateUtils.getZonedDateTimeFromCalendar(timestamp, ZoneId.systemDefault());

        WeighInAction weighInAction =
                new WeighInAction(externalDataPointTime.toLocalDate(), weight);
        weighInAction.setAttributionData(getAttributionDataForExternalDataPoint(externalDataPoint));
        // The inserted and updated times use the external time and match the action's date.
        // getActionTimestampIdentifierForExternalSync then takes that same time, so the stored
        // point lines up with its external source.
        weighInAction.setTimeInserted(externalDataPointTime);
        weighInAction.setTimeUpdated(externalDataPointTime);
        DataStore.getInstance(context.getContext()).actions().store(weighInAction);
        return true;
    }

    @Override
    public boolean updateInternal(
            IDataSyncContext context, TExternalType externalDataPoint,
            WeighInAction internalDataPoint) {
        // Returns false and stores nothing when the weights differ by at most 0.001 kg.
        if (!hasWeightChanged(externalDataPoint, internalDataPoint)) {
            return false;
        }

        // Stores a new action through addInternal. The existing internal point is not modified
        // here.
        return addInternal(context, externalDataPoint);
    }

    protected boolean hasWeightChanged(
            TExternalType externalDataPoint, WeighInAction internalDataPoint) {
        float externalWeight = getWeightFromExternalDataPoint(externalDataPoint);

        // Example: 70.0 against 70.0005 counts as unchanged, while 70.0 against 70.002 counts as
        // changed.
        return (Math.abs(externalWeight - internalDataPoint.getWeightInKg()) > 0.001);
    }

    @Override
    public boolean removeInternal(IDataSyncContext context, WeighInAction internalDataPoint) {
        // Always reports success, whatever the store did with the uuid.
        DataStore.getInstance(context.getContext()).actions().removeByUuid(internalDataPoint.getUuid());
        return true;
    }

    /**
     * Generates a map with all calendars converted to only the date part for use as the key and
     * the value as the the latest/newest Calendar found in the list of timestamps for that
     * date.
     *
     * @param timestamps    a list of Calendar objects representing the timestamp identifiers
     *                      of data points.
     * @return  the map with the key being the date portion of the calendar entry, and the value
     *          being the latest/newest Calendar found in the list of timestamps for that date.
     */
    private Map<Calendar, Calendar> getLatestTimestampPerDayMap(List<Calendar> timestamps) {
        // Keys are Calendars, and Calendar equality compares time zone and settings as well as
        // time. Keys therefore only match when both the map and the lookups build them with
        // DateUtils.getBeginningOfDay.
        Map<Calendar, Calendar> result = new HashMap<Calendar, Calendar>(timestamps.size());

        for (Calendar timestamp: timestamps) {
            Calendar day = DateUtils.getBeginningOfDay(timestamp);
            Calendar existingTimestamp = result.get(day);
            if (existingTimestamp != null) {
                // If we already have an entry, check if it is before the current value.
                // If the current value is before then do a put and override it.
                if (existingTimestamp.before(timestamp)) {
                    result.put(day, timestamp);
                }
            } else {
                // No entry for this date. Just add it to the map.
                result.put(day, timestamp);
            }
        }

        return result;
    }

    /**
     * Helper to check if the timestampByDayMap contains a day for the given timestamp and that
     * day's entry is after the one given.
     *
     *
     * @param latestDataPointPerDay the map of days to action timestamp identifiers.
     * @param timestamp the timestamp to try and find the day entry for in the timestampByDayMap.
     * @return true if the timestampforDayMap contains a timestamp for the the given timestamp and
     * is after.
     */
    private boolean doesTimestampByDayMapHaveLaterEntry(
            Map<Calendar, Calendar> latestDataPointPerDay, Calendar timestamp) {


        Calendar day = DateUtils.getBeginningOfDay(timestamp);
        Calendar existingEntry = latestDataPointPerDay.get(day);
        // A day with no entry, or with an entry equal to or earlier than this timestamp, keeps the
        // point.
        if (existingEntry != null && existingEntry.after(timestamp)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps the identifier inside the action's own day so per-day grouping files it under its
     * date.
     */
    public long getActionTimestampIdentifierForExternalSync(WeighInAction action) {
        // If the action was last updated on the day it is for, the update time is used.
        if (action.getDate().isEqual(action.getTimeUpdated().toLocalDate())) {
            return DateUtils.getTimeInMillisFromZonedDateTime(action.getTimeUpdated());
        } else {
            // Otherwise the end of the action's date is used. For example, an entry for day D
            // edited on a later day counts as logged at the end of D.
            return DateUtils.getTimeInMillisFromLocalDateTime(DateUtils.getEndOfDay(
                    action.getDate()));
        }
    }

    /**
     * Gets a list of external data points from the external data source.
     *
     * @param context   the data sync context.
     * @param startDate the start date needed for the query.
     * @return  a list of external data points, or null.
     */
    protected abstract List<TExternalType> getExternalDataPointsRaw(
            IDataSyncContext context,
            LocalDate startDate);

    /**
     * Returns the external platform type the implementation handles that is attributed internally
     * as the type of the attribution data.
     *
     * @return  the external platform the implementation works with.
     */
    protected abstract String getExternalPlatform();

    /**
     * Gets the weight from the external data point in kg.
     *
     * @param externalDataPoint   the external data point to get the weight for.
     * @return the weight for the external data point in kg.
     */
    protected abstract float getWeightFromExternalDataPoint(TExternalType externalDataPoint);

    /**
     * Gets the attribution data for the external data point.
     *
     * @param externalDataPoint the external data point to get the attribution data for.
     * @return the attribution data for the external data point.
     */
    protected abstract BaseAttributionData getAttributionDataForExternalDataPoint(
            TExternalType externalDataPoint);
}
