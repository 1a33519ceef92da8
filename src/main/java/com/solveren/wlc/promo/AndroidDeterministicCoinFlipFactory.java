/*
 * Supplies a DeterministicCoinFlip seeded with the access code stored in AccessCodeSettings,
 * through one process-wide instance that getInstance creates on its first call. Later calls ignore
 * their Context, and getUserIdentity reads the code on every getDcf, so a code saved later is
 * picked up.
 */
package com.solveren.wlc.promo;

import android.content.Context;

import com.lorbebex.common.android.utils.AccessCodeSettings;

public class AndroidDeterministicCoinFlipFactory extends DeterministicCoinFlip.DeterministicCoinFlipFactory {

    private AccessCodeSettings accessCodeSettings;

    private static AndroidDeterministicCoinFlipFactory instance;

    private AndroidDeterministicCoinFlipFactory(Context context) {
        // Keeps the application context rather than the caller's, so the single instance does not
        // hold on to an activity.
        accessCodeSettings = new AccessCodeSettings(context.getApplicationContext());
    }

    public static DeterministicCoinFlip getDcf(Context context) {
        return getInstance(context).getDcf();
    }

    public static AndroidDeterministicCoinFlipFactory getInstance(Context context) {
        synchronized (AndroidDeterministicCoinFlipFactory.class) {
            if (instance == null) {
                instance = new AndroidDeterministicCoinFlipFactory(context);
            }
        }

        return instance;
    }

    @Override
    protected String getUserIdentity() {
        return accessCodeSettings.getAccessCode();
    }
}
