/*
 * Binds the host activity's previous, play and next views to one click handler that forwards each
 * tap to the music integration feature, and keeps the play button's background in step with
 * playback. The play view doubles as a pause toggle: when the feature is started and connected it
 * pauses or resumes depending on isPlaying, otherwise it asks the feature to start. After
 * disconnectIntegrationFeature clears the feature reference, clicks and updatePlayButton do
 * nothing. onMusicPlayerEvent still swaps the background because it never reads the feature.
 */
package com.solveren.android.exerciselogging.tracking.music.controls;

import android.app.Activity;
import android.view.View;

import com.solveren.android.exerciselogging.tracking.music.MusicIntegrationFeature;
import com.solveren.android.exerciselogging.tracking.music.MusicPlayerController;
import com.lorbebex.resources.R;

public class MusicButtonsController implements View.OnClickListener {
    
    /**
     * Nullable, since disconnectIntegrationFeature sets it to null, so every method that uses it
     * checks it first.
     */
    private MusicIntegrationFeature integrationFeature;
    
    private View previousButton;
    private View playButton;
    private View nextButton;
    
    public MusicButtonsController(Activity parentActivity, MusicIntegrationFeature integrationFeature) {
        this.integrationFeature = integrationFeature;
        initializeControlButtons(parentActivity);
    }
    
    /**
     * Looks up the three views by id and registers this object as their click listener. If an id
     * is missing from the layout, findViewById returns null and the setOnClickListener call
     * throws, so the layout must contain all three.
     */
    private void initializeControlButtons(Activity parentActivity) {
        previousButton = parentActivity.findViewById(R.id.music_controls_previous_button);
        previousButton.setOnClickListener(this);
        
        playButton = parentActivity.findViewById(R.id.music_controls_play_button);
        playButton.setOnClickListener(this);
        
        nextButton = parentActivity.findViewById(R.id.music_controls_next_button);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View theClickedView) {
        if (integrationFeature != null) {
            // Views are matched by reference identity against the stored fields; a click from any
            // other view falls through every branch and is ignored.
            if (previousButton == theClickedView) {
                integrationFeature.requestPlayPreviousSong();
            } else if (playButton == theClickedView) {
                onPlayButtonClicked();
            } else if (nextButton == theClickedView) {
                integrationFeature.requestPlayNextSong();
            }
        }
    }
    
    private void onPlayButtonClicked() {
        if (integrationFeature != null) {
            // When the feature is not started and connected, a tap starts it (passing false to
            // requestStart) instead of toggling pause and resume.
            if (integrationFeature.isStartedAndConnected()) {
                if (integrationFeature.isPlaying()) {
                    integrationFeature.requestPause();
                } else {
                    integrationFeature.requestResume();
                }
            } else {
                integrationFeature.requestStart(false);
            }
        }
    }

    /**
     * Reads isPlaying directly instead of waiting for a player event, so it can resync the icon
     * whenever the drawer is about to be shown.
     */
    public void updatePlayButton() {
        if (integrationFeature != null) {
            if (integrationFeature.isPlaying()) {
                playButton.setBackgroundResource(R.drawable.music_controls_button_pause);
            } else {
                playButton.setBackgroundResource(R.drawable.music_controls_button_play);
            }
        }
    }
    
    public void disconnectIntegrationFeature() {
        integrationFeature = null;
    }

    /**
     * Maps player events to icons: RESUMED or STARTED shows the pause image, and PAUSED or STOPPED
     * shows the play image. Any other event leaves the icon as it is.
     */
    public void onMusicPlayerEvent(MusicPlayerController.OnMusicPlayerChangedListener.Event event) {
        switch (event) {
        case RESUMED:
        case STARTED:
            playButton.setBackgroundResource(R.drawable.music_controls_button_pause);
            break;
            
        case PAUSED:
        case STOPPED:
            playButton.setBackgroundResource(R.drawable.music_controls_button_play);
            break;
            
        // Ignore the rest.
        default:
            break;
        }
    }
}
