/*
 * Plays a bounded queue of MediaSequence objects one at a time, always working on the head of the
 * queue. play() marks the player PLAYING and either starts asynchronous preparation of the head or
 * plays it directly if it is already prepared or paused. The nested EventListener receives
 * prepared, complete and error callbacks through the MediaEntryStateNotifier, and drives the queue
 * by removing the head and starting the next sequence. The player and the listener hold references
 * to each other, and the listener reads the player's playList, state and userSettings. Stream
 * volumes are adjusted before playback starts and restored on pause, on stop, or when the queue
 * runs empty.
 */
package com.solveren.android.exerciselogging.tracking.voiceoutput;

import android.content.Context;
import android.media.AudioManager;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.exerciselogging.tracking.music.MusicIntegrationFeature;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MediaSequencePlayer {

    public enum State {
        STOPPED,
        PLAYING, // after play() is called
        PAUSED
    };

    public interface MediaSequencePlayerStateListener {
        void onPlaylistFinished();
    }

    /**
     * Caps the number of queued sequences, including the one currently playing, because the head
     * stays in the queue until it completes or fails.
     */
    protected static int MAX_PLAYLIST_SIZE = 10;

    private State state = State.STOPPED;

    protected UserSettings userSettings;

    protected MediaPlayerPool pool = null;
    protected MediaEntryStateNotifier notifier = null;
    /**
     * The head is the sequence currently preparing, playing or paused. It is removed only on
     * completion or error, or by clearPlaylist.
     */
    protected ConcurrentLinkedQueue<MediaSequence> playList = null;
    private EventListener eventListener = null;

    private MediaSequencePlayerStateListener mediaSequencePlayerStateListener = null;

    /**
     * Leaves every field null, so a subclass must call init before use, or calls such as
     * appendToPlaylist will throw NullPointerException on playList.
     */
    protected MediaSequencePlayer() {
    }

    public MediaSequencePlayer(Context appContext) {
        // Create the event listener.
        eventListener = new EventListener();
        // Establish circular reference between player and event listener.
        eventListener.setMediaSequencePlayer(this);
        // The listener is linked back to this player before init, because its callbacks
        // dereference player. Only this constructor sets up volume control.
        eventListener.initVolumeControl(appContext);
        init(appContext, eventListener);
    }

    protected MediaSequencePlayer(Context context,
            EventListener eventListener) {
        // Uses the given listener as is: setMediaSequencePlayer and initVolumeControl are not
        // called here.
        init(context, eventListener);
    }

    /**
     * Creates a fresh pool, notifier, queue and settings, so calling it again discards any queued
     * sequences. Any sequence given this notifier reports to eventListener.
     */
    protected void init(Context appContext, EventListener eventListener) {
        this.eventListener = eventListener;
        pool = new MediaPlayerPool();
        notifier = new MediaEntryStateNotifier();
        notifier.addOnMediaEntryStateChangedListener(eventListener);
        playList = new ConcurrentLinkedQueue<MediaSequence>();

        userSettings = new UserSettings(appContext);
    }

    public boolean appendToPlaylist(MediaSequence ms) {
        DebugUtils.debugLog("Media", "appendToPlaylist: playListsize: " + playList.size() + "#Entries In sequence: " + ms.getEntries().size());
        // Only unprepared sequences may be queued, because prepareAndPlayFirstEntry prepares them
        // itself.
        DebugUtils.assertTrue(ms.getState() == MediaEntry.State.UNPREPARED);

        boolean entryAdded = false;
        // When the queue is full, the sequence is dropped and false is returned. For example, with
        // 10 already queued, an eleventh call returns false.
        if (playList.size() < MAX_PLAYLIST_SIZE) {
            entryAdded = true;
            playList.add(ms);
        }
        return entryAdded;
    }

    public void setMediaSequencePlayerStateListener(MediaSequencePlayerStateListener mediaSequencePlayerStateListener) {
        this.mediaSequencePlayerStateListener = mediaSequencePlayerStateListener;
    }

    public int getPlaylistLength() {
        return playList.size();
    }

    public void clearPlaylist() {
        // An empty queue leaves the state unchanged. Otherwise the head's resources are released
        // before it is discarded.
        if (!playList.isEmpty()) {
            stopPlayerAndReleaseResources();
            playList.clear();
        }
    }

    public void play() {
        // Calling play() while PLAYING does nothing. From PAUSED it resumes the head. With an
        // empty queue the state stays as it was.
        if (state != State.PLAYING) {
            if (!playList.isEmpty()) {
                prepareAndPlayFirstEntry();
            }
        }
    }

    public void pause() {
        // Acts only while PLAYING. onPrepared starts playback only in PLAYING, so a pause during
        // preparation keeps the prepared head from starting until play() is called again.
        pausePlayerAndRestoreVolumeSettings();
    }

    public void stop() {
        stopPlayerAndReleaseResources();
    }

    public State getState() {
        return state;
    }

    ////////////////////////////////////////////////////////////////////////////////

    private void prepareAndPlayFirstEntry() {

        /*
         * Unprepared sequences are prepared asynchronously and start playing once prepared.
         */
        state = State.PLAYING;

        // element() reads the head without removing it.
        MediaSequence ms = playList.element();
        // The notifier is set before preparing, so the asynchronous onPrepared reaches
        // EventListener.
        ms.setStateNotifier(notifier);

        // Any other entry state does nothing here, although the player state is already PLAYING.
        MediaEntry.State entryState = ms.getState();
        if (entryState == MediaEntry.State.UNPREPARED) {
            // Playback starts later, in EventListener.onPrepared.
            ms.prepareResourcesAsync(pool);
        }
        else if ((entryState == MediaEntry.State.PREPARED) || (entryState == MediaEntry.State.PAUSED)) {
            eventListener.adjustVolumeSettings(); // modify the volume to make sure the alarms will be audible
            ms.play();
        }
    }

    private void pausePlayerAndRestoreVolumeSettings() {
        if (state == State.PLAYING) {

            DebugUtils.assertTrue(!playList.isEmpty());

            state = State.PAUSED;

            MediaSequence ms = playList.element();
            ms.pause();

            eventListener.restoreVolumeSettings(); // modify the volume back to what it was
        }
    }

    private void stopPlayerAndReleaseResources() {
        if (state != State.STOPPED) {
            // Stopping goes through pause so volumes are restored. If the state was already
            // PAUSED, that step does nothing.
            pausePlayerAndRestoreVolumeSettings();
            state = State.STOPPED;

            // The head stays queued after stop(), so a later play() starts with the same sequence.
            MediaSequence ms = playList.element();
            // ms can be currently played or paused.
            // We release it's resources to make sure there are no leaks.
            // The player will be stopped and all the player objects in the media entries will return to the pool.

            ms.releaseResources(); // push sequence back to pool

        }
    }

    /**
     * Called from both the complete and the error callback, so a failed sequence is skipped just
     * like a finished one.
     */
    private void removeCurrentSequenceAndPlayNextOrFinish() {

        DebugUtils.assertTrue(!playList.isEmpty());
        playList.remove();

        if (!playList.isEmpty()) {
            prepareAndPlayFirstEntry();
        }
        else {
            // The queue is empty: the player stops and volumes are restored before the listener is
            // told.
            state = State.STOPPED;
            eventListener.restoreVolumeSettings();
            triggerOnPlaylistFinished();
        }
    }

    private void triggerOnPlaylistFinished() {
        if (mediaSequencePlayerStateListener != null) {
            mediaSequencePlayerStateListener.onPlaylistFinished();
        }
    }

    /**
     * Reacts to media entry state changes and adjusts the stream volumes while voice output plays.
     */
    protected static class EventListener implements OnMediaEntryStateChangedListener {

        /**
         * The music stream is set to this share of its maximum. For example, a maximum of 15 gives
         * Math.round(7.5) = 8.
         */
        protected static final float BACKGROUND_MUSIC_PERCENTAGE = 0.5f;
        /**
         * The factor passed to the music feature when the internal player is ducked. It is undone
         * with 1.0f.
         */
        protected static final float GINGERBREAD_BACKGROUND_MUSIC_VOLUME = 0.25f;

        Context appContext;

        /**
         * Whether the volumes are currently adjusted for voice output.
         */
        protected boolean isVolumeAdjusted = false;
        protected VolumeControl volumeControl = null;
        /**
         * The saved levels are written only in the stream-ducking branch, and
         * restoreVolumeSettings writes them back.
         */
        int previousMusicVolumeLevel = 0;
        int previousAlarmVolumeLevel = 0;

        MediaSequencePlayer player = null;

        public EventListener() {
        }

        public void setMediaSequencePlayer(MediaSequencePlayer mediaSequencePlayer) {
            this.player = mediaSequencePlayer;
        }

        public void initVolumeControl(Context appContext) {
            volumeControl = new AndroidVolumeControl(appContext);
            this.appContext = appContext;
        }

        @Override
        public void onPrepared(MediaEntry e) {
            // Ignores the callback if the queue was emptied or the player was paused or stopped
            // meanwhile. It plays the queue head, not necessarily e.
            if (!player.playList.isEmpty() && player.getState() == State.PLAYING) {
                MediaSequence ms = player.playList.element();
                DebugUtils.debugLog("MediaSequencePlayer", "start-Play");
                adjustVolumeSettings();
                ms.play();
            }
        }

        @Override
        public void onComplete(MediaEntry e) {
            player.removeCurrentSequenceAndPlayNextOrFinish();
        }

        @Override
        public void onError(MediaEntry e, ErrorDetails d) {
            DebugUtils.debugLog("MediaSequencePlayer", "onError");
            /*
             * The failed sequence is skipped and the next one is played.
             */
            player.removeCurrentSequenceAndPlayNextOrFinish();
        }

        void adjustVolumeSettings() {
            if (!isVolumeAdjusted) {
                    if (VoiceStreamUtils.shouldDuckInternalMusicPlayer(appContext)) {
                        MusicIntegrationFeature.requestVolumeChange(appContext, GINGERBREAD_BACKGROUND_MUSIC_VOLUME);
                    }
                    else if (VoiceStreamUtils.shouldDuckMusicStream(appContext)) {
                        previousMusicVolumeLevel = volumeControl.getStreamVolume(AudioManager.STREAM_MUSIC);
                        int volume = Math.round(BACKGROUND_MUSIC_PERCENTAGE * volumeControl.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                        volumeControl.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

                        previousAlarmVolumeLevel = volumeControl.getStreamVolume(VoiceStreamUtils.getVoiceStream(appContext));
                        int maxAlarmVolume = volumeControl.getStreamMaxVolume(VoiceStreamUtils.getVoiceStream(appContext));
                        float percentageOfVolume = player.userSettings.getNotificationVolume();
                        // The setting is treated as a percentage. For example, 80 with a maximum
                        // of 7 gives Math.round(0.8 * 7) = Math.round(5.6) = 6.
                        int notificationVolume = Math.round((percentageOfVolume * 0.01f) * maxAlarmVolume);
                        volumeControl.setStreamVolume(VoiceStreamUtils.getVoiceStream(appContext), notificationVolume, 0);
                    }
                // The flag is set even when neither ducking condition held, so repeated calls do
                // not overwrite the saved levels and restore runs once per adjust.
                isVolumeAdjusted = true;
            }
        }

        void restoreVolumeSettings() {
            if (isVolumeAdjusted) {
                    if (VoiceStreamUtils.shouldDuckInternalMusicPlayer(appContext)) {
                        MusicIntegrationFeature.requestVolumeChange(appContext, 1.0f);
                    }
                    else if (VoiceStreamUtils.shouldDuckMusicStream(appContext)) {
                        volumeControl.setStreamVolume(AudioManager.STREAM_MUSIC, previousMusicVolumeLevel, 0);
                        volumeControl.setStreamVolume(VoiceStreamUtils.getVoiceStream(appContext), previousAlarmVolumeLevel, 0);
                    }
                isVolumeAdjusted = false;
            }
        }
    }
}
