/*
 * Hides the coupon button when constructed and ignores later setup calls, so no coupon option is
 * shown.
 */
package com.solveren.wlc.upsell;

import android.view.View;

public class NoOpCouponButtonController implements CouponButtonController {
    public NoOpCouponButtonController(View couponButtonView) {
        couponButtonView.setVisibility(View.GONE);
    }

    @Override
    public void initializeCouponCodeClaimButton(String appliedCouponCode) {
    }
}
