/*
 * Callback contract through which media entries report that preparation finished, that playback
 * completed, or that they failed. ErrorDetails carries the failing MediaPlayer and its what and
 * extra codes.
 */
package com.solveren.android.exerciselogging.tracking.voiceoutput;

import android.media.MediaPlayer;

public interface OnMediaEntryStateChangedListener {

    public abstract void onPrepared(MediaEntry e);

    public abstract void onComplete(MediaEntry e);

    public abstract void onError(MediaEntry e, ErrorDetails d);

    class ErrorDetails {
        public MediaPlayer mp = null;
        /**
         * The -1 defaults are always overwritten by the only constructor.
         */
        public int what = -1;
        public int extra = -1;

        ErrorDetails(MediaPlayer mp, int what, int extra) {
            this.mp = mp;
            this.what = what;
            this.extra = extra;
        }

        @Override
        public boolean equals(Object object) {
            boolean equal = false;

            if (object instanceof ErrorDetails) {
                ErrorDetails errorDetails = (ErrorDetails) object;

                // The player is compared by reference, and both codes by value.
                equal = (errorDetails.mp == this.mp)
                        && (errorDetails.what == this.what)
                        && (errorDetails.extra == this.extra);

            }
            else {
                equal = super.equals(object);
            }

            return equal;
        }
    }
}
