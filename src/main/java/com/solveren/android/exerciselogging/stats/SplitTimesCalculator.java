package com.solveren.android.exerciselogging.stats;

import com.solveren.android.exerciselogging.exercise.TimeDistanceTrackIterator;
import com.solveren.android.exerciselogging.exercise.Track;
import com.solveren.android.exerciselogging.exercise.TrackPoint;
import com.solveren.android.exerciselogging.tracking.graphs.DistanceMarkRecorder;
import com.solveren.android.exerciselogging.tracking.graphs.GraphData;

import java.util.ArrayList;
import java.util.List;

public class SplitTimesCalculator {

    private Track track;
    // Stores the trackPoints of the markers.
    private ArrayList<TrackPoint> markerTrackPoints = new ArrayList<TrackPoint>();
    // Stores the split times for each segment.
    List<Long> splitTimes = new ArrayList<Long>();
    private boolean useImperialUnits;

    public SplitTimesCalculator(Track track, boolean useImperialUnits) {
        this.track = track;
        this.useImperialUnits = useImperialUnits;
    }

    // Makes things lazy.
    public List<Long> getSplitTimes() {
        // Results are computed on the first call and then reused. Points added to the track later
        // do not change them.
        calculateSplitTimesAndMarkersIfNeeded();
        return splitTimes;
    }

    // Makes things lazy.
    public ArrayList<TrackPoint> getMarkerTrackPoints() {
        calculateSplitTimesAndMarkersIfNeeded();
        return markerTrackPoints;
    }

    public void calculateSplitTimesAndMarkersIfNeeded() {

        // The guard is the emptiness of splitTimes. A track that yields no marks is walked again
        // on every call.
        if (splitTimes.isEmpty()) {
            TimeDistanceTrackIterator iterator = new TimeDistanceTrackIterator(track);
            DistanceMarkRecorder distanceMarkRecorder = new DistanceMarkRecorder();
            // Mark distances in the user's unit.
            distanceMarkRecorder.setDistanceUnit(useImperialUnits, false);

            while (iterator.hasNext()) {
                iterator.next();

                long timeSpentExercising = iterator.getTimeSpentExercising();
                float distance = iterator.getDistance();

                // One marker per mark made, so markers and split times stay paired.
                int marksBefore = distanceMarkRecorder.getDistanceData().size();
                distanceMarkRecorder.maybeMarkDistance(timeSpentExercising, distance);
                while (marksBefore++ < distanceMarkRecorder.getDistanceData().size()) {
                    markerTrackPoints.add(iterator.getTrackPoint());
                }
            }

            // After this loop we have distanceData with relevant data. Split time is the elapsedTime between 2 marks on the map.
            GraphData distanceData = distanceMarkRecorder.getDistanceData();

            // The first split is measured from the start of the exercise.
            long timeAtPreviousMark = 0;
            for (int i = 0; i < distanceData.size(); ++i) {
                // x is the elapsedTime spent to reach this elapsedDistance. xValue is the series of marks shown on the map.
                // (1.2_km, (45:00)ElapsedTime) means that it took 45 min to reach 1.2 km from the start.
                long timeAtCurrentMark = distanceData.getDataPoint(i).xValue;
                // Splits are differences between cumulative mark times. Marks at 5:00, 10:30 and
                // 16:00 give splits of 5:00, 5:30 and 5:30.
                splitTimes.add(timeAtCurrentMark - timeAtPreviousMark);
                timeAtPreviousMark = timeAtCurrentMark;
            }
        }
    }


}
