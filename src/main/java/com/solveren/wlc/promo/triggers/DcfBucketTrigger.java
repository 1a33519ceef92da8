package com.solveren.wlc.promo.triggers;

import com.solveren.common.utils.SqlDateUtils;
import com.solveren.wlc.promo.AndroidDeterministicCoinFlipFactory;
import com.solveren.wlc.promo.DeterministicCoinFlip;

/**
 * Triggers promos only for a portion of DCF buckets.  Note that the DCF
 * is seeded with the start date of the latest sale, so an individual user
 * may be included in different buckets for different sales.
 */
public class DcfBucketTrigger implements Trigger {
	public final int bucketNumber;
	public final int totalNumberOfBuckets;
	
	public DcfBucketTrigger(int bucketNumber, int totalNumberOfBuckets) {
		this.bucketNumber = bucketNumber;
		this.totalNumberOfBuckets = totalNumberOfBuckets;
	}

	/**
	 * Seeding with the latest sale's start date keeps a user's bucket fixed within one sale. It
	 * can differ across sales. Requires context.latestSale to be set.
	 */
	@Override
	public boolean shouldTrigger(TriggerContext context) {
		String value = SqlDateUtils.getSQLDateString(context.latestSale.start);
		DeterministicCoinFlip dcf = AndroidDeterministicCoinFlipFactory.getInstance(context.context).getDcfForValue(value);
		return dcf.isInBucket(bucketNumber, totalNumberOfBuckets);
	}
}
