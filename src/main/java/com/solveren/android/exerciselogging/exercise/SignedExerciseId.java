/*
 * Pairs an exercise identifier string with the signature string that goes with it.
 */
package com.solveren.android.exerciselogging.exercise;

public class SignedExerciseId {

    public final String id;
    public final String signature;

    public SignedExerciseId(String id, String signature) {
        this.id = id;
        this.signature = signature;
    }

}
