/*
 * Backs weight measurements with the shared action store, which keeps each weigh-in as a
 * WeighInAction, not as a MeasurementsTable row. update stores a new action from a millisecond
 * time and a weight in kg. getAllMeasurementPoints turns every stored weigh-in back into a
 * MeasurementPoint carrying its UUID, which remove later uses to delete it.
 */
package com.lorbebex.noom.measurements;

import android.content.Context;

import com.solveren.android.datastore.ActionStore;
import com.solveren.android.datastore.DataStore;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.lorbebex.noom.measurements.MeasurementConfigFactory.MeasurementDataStore;
import com.lorbebex.noom.measurements.graph.MeasurementPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WeightMeasurementDataStore implements MeasurementDataStore {
    private ActionStore actionStore;

    public WeightMeasurementDataStore(Context context) {
        actionStore = DataStore.getInstance(context).actions();
    }
    
    @Override 
    public void update(long timeOfMeasurement, float metricMeasurement) {
        // The millisecond time is converted by DateUtils into the action's date form, and back to
        // milliseconds when the points are read.
        actionStore.store(new WeighInAction(DateUtils.getLocalDateFromTimeInMillis(timeOfMeasurement), metricMeasurement));
    }

    @Override
    public void remove(UUID uuid) {
        actionStore.removeByUuid(uuid);
    }
    
    @Override
    public List<MeasurementPoint> getAllMeasurementPoints() {
        // Points come back in the order the query returns them, since no sorting is done here.
        List<WeighInAction> allWeighIns = actionStore.queries().getAllOfType(WeighInAction.class);
        
        List<MeasurementPoint> ret = new ArrayList<MeasurementPoint>();
    
        for (WeighInAction weighIn : allWeighIns) {
            MeasurementPoint pt = new MeasurementPoint (
                    weighIn.getWeightInKg(), 
                    DateUtils.getTimeInMillisFromLocalDate(weighIn.getDate()),
                    weighIn.getUuid()
            );
            ret.add(pt);
        }
        return ret;
    }

}
