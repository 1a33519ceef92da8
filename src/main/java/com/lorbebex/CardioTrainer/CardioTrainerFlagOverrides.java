package com.lorbebex.CardioTrainer;

public class CardioTrainerFlagOverrides {

    /**
     * Intentionally empty: this build applies no flag overrides; the flags keep their defaults.
     */
    public static void loadFlagOverrides() {}
}
