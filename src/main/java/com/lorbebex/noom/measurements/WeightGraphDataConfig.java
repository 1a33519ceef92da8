/*
 * Supplies the weight graph's conversions, goal and time range. Values are stored in kilograms and
 * converted with WeightConversionUtils to the unit type it was built with. The program's start and
 * end times are read from the weight-loss settings once, in the constructor. The goal weight is
 * read again on each call.
 */
package com.lorbebex.noom.measurements;

import android.content.Context;

import com.lorbebex.common.unitConversion.WeightConversionUtils;
import com.lorbebex.common.unitConversion.WeightConversionUtils.UnitType;
import com.lorbebex.common.unitConversion.WeightConversionUtils.WeightWithUnit;
import com.lorbebex.noom.UserDataAccessForNoom;
import com.lorbebex.noom.measurements.MeasurementConfigFactory.GraphDataConfig;

public class WeightGraphDataConfig implements GraphDataConfig {
    
    private Context context;
    
    private long startTime;
    private long endTime;
    
    private UnitType unitType;

    /**
     * The start and end times stay fixed for this object's lifetime, even if the settings change
     * later.
     */
    public WeightGraphDataConfig(Context context, WeightConversionUtils.UnitType type) {
        WeightLossProgramInfo weightLossProgramInfo = WeightLossProgramInfo.fromSettings(new UserDataAccessForNoom(context).getWeightlossSettings());

        this.context = context;
        unitType = type;
        
        endTime = weightLossProgramInfo.endTime;
        startTime = weightLossProgramInfo.startTime;
        
    }
    
    @Override
    public float getDisplayValue(float measurementValue) {
        // Converts kilograms to the chosen unit, and getMeasurementValue applies the reverse
        // conversion.
        return WeightConversionUtils.convertFromKg(measurementValue,unitType).getWeight();
    }

    @Override
    public String getDisplayedValue(float measurementValue) {
        // Converts first, then formats the converted number together with its unit label.
        WeightWithUnit weightWithUnit = new WeightWithUnit(getDisplayValue(measurementValue), unitType);
        return weightWithUnit.getFormattedAsValueAndUnit(context);
    }

    @Override
    public float getMeasurementValue(float displayedValue) {
        return WeightConversionUtils.convertToKg(displayedValue, unitType).getWeight();
    }
    
    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }
    
    @Override
    public String getUnitString() {
        return UnitType.getAbbreviatedUnitStringForUnitType(context, unitType);
    }

    @Override
    public float getMetricGoalValue() {
        // Settings are read again here, so a goal changed after construction is still reflected.
        UserDataAccessForNoom dataAccess = new UserDataAccessForNoom(context);
        WeightLossProgramInfo weightLossProgramInfo = WeightLossProgramInfo.fromSettings(dataAccess.getWeightlossSettings());
        return weightLossProgramInfo.absoluteGoalWeightInKg;
    }
}
