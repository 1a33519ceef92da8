/*
 * Bridges the shared weigh-in sync framework to the Google Fit History API: it reads weight points
 * back as GoogleFitWeight objects, inserts new weigh-ins and deletes points by timestamp. Reads
 * cover every weight source, but inserts and deletes both go through one raw weight data source
 * built from this app's package and app name, so deletes only touch that source's points. Every
 * Fit call blocks on await with the shared ten-second timeout, so the Fit-facing methods must run
 * off the main thread, and the shown service only creates this adapter once the shared client
 * reports connected.
 */
package com.lorbebex.noom.google.fit;

import android.content.Context;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.solveren.common.android.externalDataSync.AbstractWeighInDataAdapter;
import com.solveren.common.android.externalDataSync.ExternalDataSync;
import com.solveren.common.android.google.fit.GoogleFitWeight;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.shared.datastore.attribution.BaseAttributionData;
import com.solveren.shared.datastore.attribution.GoogleFitAttributionData;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.LocalDate;

public class GoogleFitWeighInDataAdapter extends AbstractWeighInDataAdapter<GoogleFitWeight> {

    /**
     * Upper bound for each blocking await; when it runs out the returned status is not a success,
     * so reads yield null and inserts or deletes yield false.
     */
    private static final long TIMEOUT_MILLIS = 10000;

    private final GoogleFitManager googleFitManager;
    private final String internalPackageName;

    public GoogleFitWeighInDataAdapter(Context context) {
        googleFitManager = GoogleFitManager.getInstance(context);
        // Read once so attribution checks and the app's data source both use the running app's
        // package.
        internalPackageName = context.getPackageName();
    }

    @Override
    protected List<GoogleFitWeight> getExternalDataPointsRaw(ExternalDataSync.IDataSyncContext syncContext, LocalDate fromDate) {
        // Blocks on await, so this must not be called from the main thread
        Calendar endDate = DateUtils.getEndOfDay(Calendar.getInstance());
        // The range runs from the start of fromDate to the end of today, so a weight logged late
        // this evening is still included.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .read(DataType.TYPE_WEIGHT)
                .setTimeRange(DateUtils.getTimeInMillisFromLocalDate(fromDate), endDate.getTimeInMillis(), TimeUnit.MILLISECONDS)
                .build();

        DataReadResult readResult = Fitness.HistoryApi.readData(googleFitManager.googleApiClient, readRequest)
                .await(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

        // Null, not an empty list, signals a failed or timed-out read; a successful read with no
        // points returns an empty list.
        List<GoogleFitWeight> result = null;
        if (readResult.getStatus().isSuccess()) {
            result = new ArrayList<>();
            List<DataSet> dataSets = readResult.getDataSets();
            // Points from every returned data set are flattened into one list with no
            // de-duplication, so a weight reported by two sources appears twice.
            for (DataSet dataSet : dataSets) {
                for (DataPoint dataPoint : dataSet.getDataPoints()) {
                    result.add(new GoogleFitWeight(dataPoint));
                }
            }
        }
        return result;
    }

    @Override
    public long getTimestampForExternalDataPoint(GoogleFitWeight dataPoint) {
        return dataPoint.timestampMillis;
    }

    @Override
    protected String getExternalPlatform() {
        return BaseAttributionData.getTypeName(GoogleFitAttributionData.class);
    }

    @Override
    protected float getWeightFromExternalDataPoint(GoogleFitWeight dataPoint) {
        return dataPoint.value;
    }

    @Override
    protected BaseAttributionData getAttributionDataForExternalDataPoint(GoogleFitWeight dataPoint) {
        // Keeps the nanosecond timestamp together with the writing package and source names of the
        // Fit point.
        return new GoogleFitAttributionData(dataPoint.timestampNanos, dataPoint.packageName, dataPoint.sourceName);
    }

    @Override
    public boolean isExternalDataPointAttributedToNoom(GoogleFitWeight dataPoint) {
        // Compares the writer's package with this app's package; points inserted through
        // addExternal carry that package.
        return dataPoint.packageName.equals(internalPackageName);
    }

    @Override
    public boolean addExternal(ExternalDataSync.IDataSyncContext syncContext, WeighInAction weighIn) {
        DataSource dataSource = getGoogleFitDataSourceForNoom(syncContext.getContext());

        // The same inherited timestamp identifier becomes the point's time, and removeExternal
        // later deletes by that exact millisecond.
        long timestampMillis = this.getActionTimestampIdentifierForExternalSync(weighIn);
        DataSet dataSet = DataSet.create(dataSource);
        // TYPE_WEIGHT holds a single float in kilograms, so the weigh-in is converted with
        // getWeightInKg before insertion.
        DataPoint dataPoint = dataSet.createDataPoint()
                .setTimestamp(timestampMillis, TimeUnit.MILLISECONDS)
                .setFloatValues(weighIn.getWeightInKg());
        dataSet.add(dataPoint);

        Status status = Fitness.HistoryApi.insertData(googleFitManager.googleApiClient, dataSet)
                .await(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

        return status.isSuccess();
    }

    @Override
    public boolean updateExternal(ExternalDataSync.IDataSyncContext syncContext, WeighInAction weighInAction, GoogleFitWeight googleFitWeight) {
        // Updating existing Google Fit data points is not supported
        return false;
    }

    @Override
    public boolean removeExternal(ExternalDataSync.IDataSyncContext syncContext, GoogleFitWeight dataPoint) {
        DataSource dataSource = getGoogleFitDataSourceForNoom(syncContext.getContext());
        long timestamp = dataPoint.timestampMillis;
        // The interval runs from the timestamp to one millisecond later, e.g. 1000 to 1001, and is
        // limited to this app's weight source, so only that source's points in that millisecond
        // are removed.
        DataDeleteRequest dataDeleteRequest = new DataDeleteRequest.Builder()
                .addDataSource(dataSource)
                .addDataType(DataType.TYPE_WEIGHT)
                .setTimeInterval(timestamp, timestamp + 1, TimeUnit.MILLISECONDS)
                .build();

        Status status = Fitness.HistoryApi.deleteData(googleFitManager.googleApiClient, dataDeleteRequest)
                .await(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

        return status.isSuccess();
    }

    private DataSource getGoogleFitDataSourceForNoom(Context context) {
        String noomTitle = context.getString(R.string.app_name_noom);

        // Built the same way for insert and delete, so both address the same raw weight stream
        // under this app's package and localized app name.
        DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(internalPackageName)
                .setName(noomTitle)
                .setDataType(DataType.TYPE_WEIGHT)
                .setType(DataSource.TYPE_RAW)
                .build();

        return dataSource;
    }

}
