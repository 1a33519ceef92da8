/*
 * Walks a Track with two TrackIterators, one at the current position and one a step behind, and
 * after each step passes both to a TrackTimeDistanceAccumulator. This keeps running totals of time
 * spent exercising and distance up to the current position. Getters expose the current point's
 * state and data alongside those totals.
 */
package com.solveren.android.exerciselogging.exercise;

import com.solveren.android.exerciselogging.pedometer.PedometerInterval;

public class TimeDistanceTrackIterator {

    /**
     * The current position; every getter except the totals reads from it.
     */
    protected TrackIterator currentPointer;
    /**
     * A copy of the position before the latest step, used only to give the accumulator the segment
     * just crossed.
     */
    private TrackIterator previousPointer;
    private TrackTimeDistanceAccumulator statistics;

    public TimeDistanceTrackIterator(Track track) {
        this.currentPointer = new TrackIterator(track);
        this.previousPointer = new TrackIterator(track);
        this.statistics = new TrackTimeDistanceAccumulator();
    }

    public boolean hasNext() {
        return currentPointer.hasNext();
    }

    /**
     * Copies current into previous before advancing, so the accumulator always sees the two
     * consecutive positions. Returns this so calls can be chained.
     */
    public TimeDistanceTrackIterator next() {
        previousPointer.set(currentPointer);
        currentPointer.next();

        // Totals grow by one step per call and cover everything from the start of the track up to
        // the current position.
        statistics.updateDistanceAndDuration(previousPointer, currentPointer);

        return this;
    }

    public TrackIterator.State getState() {
        return currentPointer.getState();
    }

    public TrackInterval getTrackInterval() {
        return currentPointer.getTrackInterval();
    }

    public PedometerInterval getPedometerDataPoint() {
        return currentPointer.getPedometerDataPoint();
    }

    public TrackPoint getTrackPoint() {
        return currentPointer.getTrackPoint();
    }

    public float getDistance() {
        return statistics.getDistance();
    }

    public long getTimeSpentExercising() {
        return statistics.getTimeSpentExercising();
    }

}
