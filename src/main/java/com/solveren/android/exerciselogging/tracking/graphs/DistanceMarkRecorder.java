package com.solveren.android.exerciselogging.tracking.graphs;

import com.solveren.android.exerciselogging.utils.MathUtils;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;

/**
 * Records the interpolated time at which each whole distance interval was reached, e.g. every
 * kilometre or tenth of a mile.
 */
public class DistanceMarkRecorder
{
    private GraphData.DataPoint lastDataPoint = new GraphData.DataPoint(0, 0);
    private GraphData graphDistanceData =
            new GraphData(GraphData.XType.TIME, GraphData.YType.DISTANCE);

    private int markInterval;
    
//     @return true if at least one mark was just made, otherwise false
    public boolean maybeMarkDistance(long time, float distance)
    {
        // The next mark is one interval past the marks recorded so far, e.g. 1000 m interval with
        // 2 marks gives 3000.
        float maxInterpolatedDistance = (graphDistanceData.size() + 1) * markInterval;
        
        boolean distanceWasMarked = false;
        
        // Every interval passed is marked in this call, even if the distance jumped past several.
        while (markInterval > 0 && distance > maxInterpolatedDistance) 
        {
            // The mark's time is estimated between the previous sample and this one, which start
            // at (0, 0).
            addExactTimeStampAtMark(time, distance, maxInterpolatedDistance);
            distanceWasMarked = true;
            maxInterpolatedDistance = (graphDistanceData.size() + 1) * markInterval;
        }

        // Updated on every call so the next interpolation uses the latest sample.
        setLastDataPoint(time, distance);
        
        return distanceWasMarked;
    }
    
    private void setLastDataPoint(long time, float distance)
    {
        lastDataPoint.xValue = time;
        lastDataPoint.yValue = distance;
    }
    
    private void addExactTimeStampAtMark(long time, float distance, float nextMark)
    {
        Long timeStamp = (long) MathUtils.linearlyInterpolate(nextMark, lastDataPoint.yValue, distance, lastDataPoint.xValue, time);
        graphDistanceData.addDataPoint(new GraphData.DataPoint(timeStamp, nextMark));
    }
    
    /**
     * getDistanceData returns null after this.
     */
    public void releaseGraphData()
    {
        // TODO: If the graph is visible these calls (and variable) should be inside a mutex.
        graphDistanceData = null;
    }

    public GraphData getDistanceData()
    {
        // TODO: If the graph is visible these calls (and variable) should be inside a mutex.
        return graphDistanceData;
    }

    public void setDistanceUnit(boolean toUseImperialUnits, boolean toUseTenths)
    {
        DistanceConversionUtils.UnitType unit =
            toUseImperialUnits ? DistanceConversionUtils.UnitType.MILE : DistanceConversionUtils.UnitType.KILOMETER;
        
        double unitNumerator = toUseTenths ? 0.1d : 1d;
            
        // The int cast drops fractional metres; markInterval stays 0 until this is called.
        markInterval = (int) DistanceConversionUtils.convertToMeters(unitNumerator, unit);
    }
}
