/*
 * Supplies a DeterministicCoinFlip seeded with a fixed access code given at construction; the
 * static getDcf does the construction and the inherited getDcf in one call.
 */
package com.solveren.wlc.promo;

public class AccessCodeDeterministicCoinFlipFactory extends DeterministicCoinFlip.DeterministicCoinFlipFactory {

    private final String accessCode;

    public AccessCodeDeterministicCoinFlipFactory(String accessCode) {
        this.accessCode = accessCode;
    }

    public static DeterministicCoinFlip getDcf(String accessCode) {
        return new AccessCodeDeterministicCoinFlipFactory(accessCode).getDcf();
    }

    @Override
    protected String getUserIdentity() {
        return accessCode;
    }
}
