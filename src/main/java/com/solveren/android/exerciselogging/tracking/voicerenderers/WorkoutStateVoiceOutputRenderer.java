/*
 * Callbacks for speaking announcements when a workout starts, resumes, pauses or ends.
 */
package com.solveren.android.exerciselogging.tracking.voicerenderers;

public interface WorkoutStateVoiceOutputRenderer {
    public void speakStartWorkout();
    public void speakResumeWorkout();
    public void speakPauseWorkout();
    public void speakEndWorkout();
}
