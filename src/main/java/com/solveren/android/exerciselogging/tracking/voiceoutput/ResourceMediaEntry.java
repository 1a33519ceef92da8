/*
 * Plays one audio clip, taken from an app resource id or an android.resource Uri, through a
 * MediaPlayer borrowed from a MediaPlayerPool. prepareResourcesAsync borrows a player, attaches
 * the nested listener and starts asynchronous preparation. The listener's MediaPlayer callbacks
 * update the entry's state and forward to the notifier set by setStateNotifier. play() and pause()
 * move between PREPARED, PLAYING and PAUSED. releaseResources returns the player to the pool and
 * resets the state to UNPREPARED, so the entry can be prepared again. A completion that happens
 * while the entry is not playing is deferred through internalPausedState and reported on the next
 * play().
 */
package com.solveren.android.exerciselogging.tracking.voiceoutput;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import com.solveren.android.exerciselogging.utils.ResourceUtils;
import com.lorbebex.common.android.utils.DebugUtils;

public class ResourceMediaEntry implements MediaEntry {

    private Context context = null;
    protected MediaPlayer player = null;
    protected MediaEntryStateNotifier notifier = null;
    private MediaPlayerPool pool = null;
    private State state = State.UNPREPARED;
    /**
     * Set to COMPLETED by onCompletion when playback ends outside PLAYING.
     * finishOustandingInternalStates reports it and resets it to NORMAL.
     */
    protected InternalPausedState internalPausedState = InternalPausedState.NORMAL;
    protected OnMediaEntryStateChangedListener.ErrorDetails errorDetails = null;
    protected MediaPlayerEventListener eventListener = null;

    // Concrete entry specific data
    protected int resId;
    protected Uri resUri;

    static final float RELATIVE_VOLUME_BOOST_FACTOR = 2.0f;

    protected static enum InternalPausedState {
        NORMAL, // no interruption/pause
        COMPLETED, // player has already finished playing while the
                    // external state is paused
        ERROR
    };

    /**
     * Class that implements callbacks for MediaPlayer events.
     * Though the player is passed to every callback, the same instance is used.
     *
     */
    protected static class MediaPlayerEventListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
            MediaPlayer.OnPreparedListener {

        ResourceMediaEntry entry = null;

        public MediaPlayerEventListener(ResourceMediaEntry me) {
            entry = me;
        }

        public void onPrepared(MediaPlayer mp) {
            DebugUtils.debugLog("ResourceMediaEntry", "onPrepared");

            // PREPARED is set before notifying, so a play() call made from the notification sees
            // PREPARED and starts.
            entry.state = State.PREPARED;
            if (entry.notifier != null) {
                entry.notifier.triggerPrepareComplete(entry);
            }
        }

        public void onCompletion(MediaPlayer mp) {
            DebugUtils.debugLog("ResourceMediaEntry", "onCompletion");

            // The state is left as it is (for example PAUSED), so the next play() takes the
            // deferred branch and reports completion instead of starting a released player.
            if (entry.state != State.PLAYING) {
                // Playback finished while not in the playing state.
                // The player is released and completion is reported
                // on the next play().
                entry.releasePlayer();
                entry.internalPausedState = InternalPausedState.COMPLETED;
            }
            else {
                // The player goes back to the pool and the state becomes UNPREPARED before the
                // listener moves on to the next entry.
                entry.releaseResources();
                if (entry.notifier != null) {
                    entry.notifier.triggerPlayComplete(entry);
                }
            }
        }

        public boolean onError(MediaPlayer mp, int what, int extra) {
            DebugUtils.debugLog("ResourceMediaEntry", "onError: what=" + what + " extra=" + extra);

            OnMediaEntryStateChangedListener.ErrorDetails errorDetails =
                    new OnMediaEntryStateChangedListener.ErrorDetails(mp, what, extra);
            entry.releaseResources();
            if (entry.notifier != null) {
                entry.notifier.triggerError(entry, errorDetails);
            }
            return true; // error is handled and onCompletion won't be called
        }
    }

    public static ResourceMediaEntry createFromLocalResource(Context context, int resId) {
        // A resId of 0 means no local resource in getResourceFileDescriptor.
        DebugUtils.assertTrue(resId != 0);
        return new ResourceMediaEntry(context, resId, null);
    }

    public static ResourceMediaEntry createFromExternalResource(Context context, Uri resUri) {
        DebugUtils.assertTrue(resUri != null);
        DebugUtils.assertTrue(resUri.getScheme().equals(ContentResolver.SCHEME_ANDROID_RESOURCE));
        // Passing 0 makes getResourceFileDescriptor take the Uri branch.
        return new ResourceMediaEntry(context, 0, resUri);
    }

    protected ResourceMediaEntry(Context context, int resId, Uri resUri) {
        this.context = context;
        this.resId = resId;
        this.resUri = resUri;

        // register callback that will be invoked when MediaPlayer events occur
        eventListener = new MediaPlayerEventListener(this);
    }

    @Override
    public boolean prepareResourcesAsync(MediaPlayerPool pool) {
        boolean prepareAsyncStarted = false;

        if (state == State.UNPREPARED) {
            DebugUtils.debugLog("ResourceMediaEntry", "prepareResourcesAsync");

            state = State.PREPARING;
            // Kept so releasePlayer returns the player to the same pool.
            this.pool = pool;

            if (player == null) {
                player = pool.requestPlayer(context);
                // If the pool has no player, the state resets to UNPREPARED and false is returned.
                if (player == null) {
                    releaseResources();
                    return prepareAsyncStarted;
                }
            }

            // Listeners are attached before loading starts, so the prepared callback cannot be
            // missed.
            player.setOnErrorListener(eventListener);
            player.setOnPreparedListener(eventListener);
            player.setOnCompletionListener(eventListener);
            prepareAsyncStarted = loadResourcesAsync();
        }
        return prepareAsyncStarted;
    }

    protected boolean loadResourcesAsync() {
        boolean prepareAsyncStarted = true;

        try {
            AssetFileDescriptor afd = getResourceFileDescriptor();
            if (afd == null) {
                releaseResources();
                DebugUtils.assertError();
                return false;
            }
            else {
                try {
                    // reset() returns a reused pooled player to the Idle state that setDataSource
                    // requires.
                    player.reset();
                    // Quite long operation in case file resides on external storage
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
                finally {
                    // The descriptor is closed even if setDataSource throws.
                    afd.close();
                }
                player.setVolume(RELATIVE_VOLUME_BOOST_FACTOR, RELATIVE_VOLUME_BOOST_FACTOR);
                player.prepareAsync();
            }
        }
        catch (Exception ex) {
            // This is kept here for debugging purposes
            ex.printStackTrace();

            // Any failure while loading releases the player and resets the state, so preparation
            // can be retried.
            releaseResources();
            DebugUtils.assertError();
            prepareAsyncStarted = false;
        }

        return prepareAsyncStarted;
    }
    
    private AssetFileDescriptor getResourceFileDescriptor() {
        AssetFileDescriptor fd = null;
        // resId takes precedence over resUri. If neither is set, null is returned and loading
        // fails.
        if (resId != 0) {
            fd = ResourceUtils.getLocalResourceFileDescriptor(context, resId);
        }
        else if (resUri != null) {
            fd = ResourceUtils.getRemoteResourceFileDescriptor(context, resUri);
        }

        return fd;
    }

    /**
     * Returns true when a deferred outcome was reported. The listener is notified before the state
     * becomes UNPREPARED.
     */
    private boolean finishOustandingInternalStates() {
        boolean stateFinished = true;

        if (internalPausedState == InternalPausedState.COMPLETED) {
            DebugUtils.debugLog("ResourceMediaEntry", "InternalPausedState.COMPLETED");
            /*
             * Asked to continue, but the media has already finished playing, so completion is reported right away.
             */
            if (notifier != null) {
                notifier.triggerPlayComplete(this);
            }
            state = State.UNPREPARED;
            internalPausedState = InternalPausedState.NORMAL;

        }
        else if (internalPausedState == InternalPausedState.ERROR) {
            DebugUtils.debugLog("ResourceMediaEntry", "InternalPausedState.ERROR");
            if (notifier != null) {
                notifier.triggerError(this, errorDetails);
            }
            state = State.UNPREPARED;
            internalPausedState = InternalPausedState.NORMAL;
        }
        else {
            stateFinished = false;
        }

        return stateFinished;
    }

    @Override
    public boolean play() {
        boolean result = true;
        // Returns false for UNPREPARED, PREPARING and PLAYING. It returns true without starting
        // when a deferred completion is reported instead.
        if ((state == State.PREPARED) || (state == State.PAUSED)) {
            if (!finishOustandingInternalStates()) {
                state = State.PLAYING;
                DebugUtils.debugLog("ResourceMediaEntry", "play/continue");
                startPlayer();
            }
        }
        else {
            result = false;
        }

        return result;
    }

    @Override
    public boolean pause() {
        if (state != State.PLAYING) {
            return false;
        }
        else {
            DebugUtils.debugLog("ResourceMediaEntry", "pausing");
            state = State.PAUSED;
            pausePlayer();
            return true;
        }
    }

    protected void startPlayer() {
        DebugUtils.debugLog("ResourceMediaEntry", "startPlayer");
        // The notification volume is applied before each start or resume.
        VoiceStreamUtils.maybeSetNotificationVolume(context, player);
        player.start();
    }

    protected void pausePlayer() {
        DebugUtils.debugLog("ResourceMediaEntry", "pausePlayer");
        player.pause();
    }

    @Override
    public void releaseResources() {
        DebugUtils.debugLog("ResourceMediaEntry", "releaseResources");
        // The state resets even if no player is held.
        state = State.UNPREPARED;
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            // Listeners are cleared before the player goes back to the pool, so its next user's
            // events never reach this entry.
            player.setOnErrorListener(null);
            player.setOnPreparedListener(null);
            player.setOnCompletionListener(null);
            pool.returnPlayer(player);
            // Nulling the player makes a second release do nothing, and makes
            // prepareResourcesAsync request a new player.
            player = null;
        }
    }

    @Override
    public Type getType() {
        return Type.RESOURCE;
    }

    @Override
    public void setStateNotifier(MediaEntryStateNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public State getState() {
        return state;
    }
}
