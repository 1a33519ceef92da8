/*
 * Holds the artist, title and duration of a song and renders them as one display line, putting a
 * placeholder in place of any null text.
 */
package com.solveren.android.exerciselogging.tracking.music;

import com.solveren.android.exerciselogging.utils.DurationDetails;

public class CurrentSongInfo {
    private String track;
    private String artist;
    private long duration;


    public CurrentSongInfo(String artist, String track, long duration) {
        this.track = track;
        this.artist = artist;
        this.duration = duration;
    }

    private static String fixNullRepresentation(String s) {
        if (s == null) {
            s = "???";
        }
        return s;
    }

    /**
     * The line is the artist, a dash, the title, then the duration in brackets as formatted by
     * DurationDetails in minutes and seconds.
     */
    public String formatForUi() {
        return String.format("%s - %s [%s]", fixNullRepresentation(artist), fixNullRepresentation(track), DurationDetails.getDurationStringMinSec(duration, false));
    }
}
