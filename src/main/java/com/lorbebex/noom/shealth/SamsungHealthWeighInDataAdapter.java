/*
 * Adapts Samsung Health weight records to the generic weigh-in sync in AbstractWeighInDataAdapter:
 * it reads external points into SamsungHealthWeighIn values and writes or deletes records on
 * request. Every SDK call goes through the SamsungHealthConnectionManager it is given, so that
 * manager must be connected and hold the weight permissions. Each point keeps its record uuid and
 * source package; the package decides whether a record came from this app, and the uuid identifies
 * the record for deletion. Updates are not supported.
 */
package com.lorbebex.noom.shealth;

import android.content.Context;
import android.database.Cursor;

import com.solveren.common.android.externalDataSync.AbstractWeighInDataAdapter;
import com.solveren.common.android.externalDataSync.ExternalDataSync;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.TimeUtils;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.shared.datastore.attribution.BaseAttributionData;
import com.solveren.shared.datastore.attribution.SHealthAttributionData;
import com.samsung.android.sdk.healthdata.HealthData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.threeten.bp.LocalDate;

public class SamsungHealthWeighInDataAdapter extends AbstractWeighInDataAdapter<SamsungHealthWeighInDataAdapter.SamsungHealthWeighIn> {
    
    private final SamsungHealthConnectionManager connectionManager;
    /**
     * This app's own package name, taken from the context and compared with each record's
     * pkg_name.
     */
    private final String internalPackageName;
    
    /**
     * One weight row as read from the Samsung Health cursor, with start_time already converted to
     * a Calendar.
     */
    public static class SamsungHealthWeighIn {
        public final String uuid;
        public final Calendar timestamp;
        public final float weight;
        public final String packageName;

        public SamsungHealthWeighIn(String uuid, Calendar timestamp, float weight, String packageName) {
            this.uuid = uuid;
            this.timestamp = timestamp;
            this.weight = weight;
            this.packageName = packageName;
        }
    }

    public SamsungHealthWeighInDataAdapter(Context context, SamsungHealthConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
        this.internalPackageName = context.getPackageName();
    }

    @Override
    protected List<SamsungHealthWeighIn> getExternalDataPointsRaw(ExternalDataSync.IDataSyncContext generalContext, LocalDate firstDateToSync) {
        Cursor cursor = connectionManager.issueReadRequest("com.samsung.health.weight", firstDateToSync);
        List<SamsungHealthWeighIn> weighInList;
        // A failed read gives a null list rather than an empty one, so the sync can tell a failure
        // apart from having no data.
        if(cursor==null){
            weighInList = null;
        } else {
            weighInList = new ArrayList<>();
            while(cursor.moveToNext()){
                // Column indexes are looked up by name for each row; start_time is in milliseconds
                // and is turned into a Calendar.
                String uuidString = cursor.getString(cursor.getColumnIndex("datauuid"));
                long asOfMillis = cursor.getLong(cursor.getColumnIndex("start_time"));
                float weight = cursor.getFloat(cursor.getColumnIndex("weight"));
                String packageName = cursor.getString(cursor.getColumnIndex("pkg_name"));
                weighInList.add(new SamsungHealthWeighIn(uuidString, DateUtils.getCalendarFromTimeInMillis(asOfMillis), weight, packageName));
            }
            // The cursor is closed only after all rows have been copied into the list.
            cursor.close();
        }
        return weighInList;
    }

    @Override
    protected String getExternalPlatform() {
        return BaseAttributionData.getTypeName(SHealthAttributionData.class);
    }

    @Override
    protected float getWeightFromExternalDataPoint(SamsungHealthWeighIn externalDataPoint) {
        return externalDataPoint.weight;
    }

    @Override
    protected BaseAttributionData getAttributionDataForExternalDataPoint(SamsungHealthWeighIn externalDataPoint) {
        return new SHealthAttributionData(externalDataPoint.uuid, externalDataPoint.packageName);
    }

    @Override
    public long getTimestampForExternalDataPoint(SamsungHealthWeighIn externalDataPoint) {
        return externalDataPoint.timestamp.getTimeInMillis();
    }

    @Override
    public boolean isExternalDataPointAttributedToNoom(SamsungHealthWeighIn externalDataPoint) {
        // True only when the record's source package equals this app's package name.
        return externalDataPoint.packageName.equals(internalPackageName);
    }

    @Override
    public boolean addExternal(ExternalDataSync.IDataSyncContext generalContext, WeighInAction internalDataPoint) {
        HealthData healthData = new HealthData();

        long startTimeAsMillis = getActionTimestampIdentifierForExternalSync(internalDataPoint);
        // The offset is taken for the weigh-in's own time.
        long tzOffsetMillis = TimeUtils.getDefaultTimezoneGmtOffsetAsOfDate(DateUtils.getCalendarFromTimeInMillis(startTimeAsMillis));

        // The record carries the time as milliseconds plus the zone's GMT offset in milliseconds
        // at that moment, and the weight in kilograms. No uuid is set here; the insert call stamps
        // the source device.
        healthData.putLong("start_time", startTimeAsMillis);
        healthData.putLong("time_offset", tzOffsetMillis);
        healthData.putFloat("weight", internalDataPoint.getWeightInKg());
        // True only when the insert finished with a successful status.
        return connectionManager.issueInsertRequest("com.samsung.health.weight", healthData);
    }

    /**
     * Updating is not supported.
     */
    @Override
    public boolean updateExternal(ExternalDataSync.IDataSyncContext generalContext, WeighInAction internalDataPoint, SamsungHealthWeighIn externalDataPoint) {
        // Always false, so the sync is told that no record was updated.
        return false;
    }

    @Override
    public boolean removeExternal(ExternalDataSync.IDataSyncContext generalContext, SamsungHealthWeighIn externalDataPoint) {
        // Deletes the record whose datauuid column equals the uuid that was read for this point.
        return connectionManager.issueDeleteRequest("com.samsung.health.weight", "datauuid", externalDataPoint.uuid);
    }
}
