/*
 * Sets up a coupon-claim button, given any coupon code already applied.
 */
package com.solveren.wlc.upsell;

public interface CouponButtonController {
    public void initializeCouponCodeClaimButton(String appliedCouponCode);
}
