/*
 * Offers sharing of one exercise with the user's group. The share dialog opens, and the share menu
 * item is allowed, only when the group membership check on the held context passes. The check is
 * run afresh on every call.
 */
package com.solveren.android.exerciselogging.history;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.android.groups.ShareExerciseWithGroupDialogController;

public class SharingButtonController {

    private final Exercise exercise;
    private final Context context;

    public SharingButtonController(Context context, Exercise exercise) {
        this.context = context;
        this.exercise = exercise;
    }

    public void maybeShowShareDialog() {
        if (NoomGroupsUtilities.inNoomGroup(context)) {
            new ShareExerciseWithGroupDialogController(context, exercise, null).show();
        }
    }

    public boolean canShowShareDialog() {
        return NoomGroupsUtilities.inNoomGroup(context);
    }

}
