/*
 * Picks the graph settings and the storage backend for each kind of measurement, through a single
 * shared factory that keeps the Context from its first use. Callers get the factory from
 * getInstance, then ask it for a GraphDataConfig (how values are converted and labelled, plus the
 * goal and time range) and a MeasurementDataStore (how points are written, removed and listed).
 * Only WEIGHT is handled. Any other type, such as WAIST, makes both methods throw
 * IllegalArgumentException.
 */
package com.lorbebex.noom.measurements;

import android.content.Context;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.lorbebex.noom.measurements.graph.MeasurementPoint;

import java.util.List;
import java.util.UUID;

public class MeasurementConfigFactory {
    private static MeasurementConfigFactory instance;
    
    /**
     * Display-side view of one measurement type: the first three methods convert between stored
     * metric values and the values shown to the user.
     */
    public interface GraphDataConfig {
        
        float getDisplayValue(float measurementValue);
        String getDisplayedValue(float measurementValue);
        float getMeasurementValue(float displayedValue);

        float getMetricGoalValue();
        long getStartTime();
        long getEndTime();
        String getUnitString();
    }
    
    public interface MeasurementDataStore {
        public void update(long timeOfMeasurement, float metricMeasurement);
        public void remove(UUID uuid);
        public List<MeasurementPoint> getAllMeasurementPoints();
    }
    
    private Context context;
    
    /**
     * Lazily creates the instance under the class lock, so concurrent first calls build only one.
     * The Context passed on later calls is ignored.
     */
    public static synchronized MeasurementConfigFactory getInstance(Context appContext) {
        if (instance == null) {
            instance = new MeasurementConfigFactory(appContext);
        }
        return instance;
    }
    
    private MeasurementConfigFactory (Context context) {
        this.context = context;
    }
    
    public GraphDataConfig getGraphDataConfig (MeasurementType measurementType) {
        // Settings are read anew on each call, so the returned config uses the weight unit chosen
        // at that moment.
        UserSettings settings = new UserSettings(context);

        GraphDataConfig ret;
        switch (measurementType) {
            case WEIGHT:
                ret = new WeightGraphDataConfig(context,settings.weightUnit());
                break;
                
            default:
                throw new IllegalArgumentException("Functionality not configured for this measurement type: " + measurementType.name());
        }
        
        return ret;
    }
    
    public MeasurementDataStore getMeasurementDataStore (MeasurementType measurementType) {
        MeasurementDataStore ret;
        switch (measurementType) {
            case WEIGHT:
                ret = new WeightMeasurementDataStore(context);
                break;
            default:
                throw new IllegalArgumentException("Functionality not configured for this measurement type: " + measurementType.name());
        }
        
        return ret;
    }
}
