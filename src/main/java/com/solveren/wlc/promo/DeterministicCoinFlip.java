/*
 * Maps an identity string to a stable bucket number, so the same identity lands in the same bucket
 * on every call and run. selectBucket hashes the UTF-8 bytes with MD5, reads the first eight
 * digest bytes as a big-endian long and reduces it modulo the bucket count; flipCoin, isInBucket
 * and getPercent build on it.
 */
package com.solveren.wlc.promo;

import com.solveren.common.utils.StringUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class DeterministicCoinFlip {

    private String userIdentity;

    public DeterministicCoinFlip(String userIdentity) {
        this.userIdentity = userIdentity;
    }

    public boolean flipCoin() {
        return isInBucket(1, 2);
    }

    public boolean isInBucket(int bucket, int numberOfBuckets) {
        return selectBucket(numberOfBuckets) == bucket;
    }

    /**
     * Shifts buckets 0..99 to 1..100; an empty identity gives -1 + 1 = 0.
     */
    public int getPercent() {
        return 1 + selectBucket(100);
    }

    public int selectBucket(int numberOfBuckets) {
        int result;
        // Bucket -1 matches no real bucket, so flipCoin and isInBucket return false for an empty
        // identity.
        if (StringUtils.isEmpty(userIdentity)) {
            result = -1;
        } else {
            byte[] bytesOfMessage;
            MessageDigest md;
            try {
                bytesOfMessage = userIdentity.getBytes("UTF-8");
                md = MessageDigest.getInstance("MD5");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            final byte[] hashBytes = md.digest(bytesOfMessage);
            final ByteBuffer bb = ByteBuffer.wrap(hashBytes);

            long hashNumber = bb.getLong();
            // The long can be negative, so the remainder runs from -(n-1) to n-1 and abs folds it
            // to 0..n-1; for n = 100, -1234 gives -34, then 34.
            result = Math.abs((int) (hashNumber % numberOfBuckets));
        }

        return result;
    }

    public static abstract class DeterministicCoinFlipFactory {

        protected abstract String getUserIdentity();

        public final DeterministicCoinFlip getDcf() {
            return new DeterministicCoinFlip(getUserIdentity());
        }

        public final DeterministicCoinFlip getDcfForValue(String value) {
            return new DeterministicCoinFlip(value);
        }
    }
}
