/*
 * Describes one purchasable price in final fields: display strings, a product id resource, an
 * original product id for test prices, a curriculum, and a PriceType that maps to a Google Play
 * product type. Subscription and OneTimePayment are the two PriceType subclasses here, and only
 * OneTimePayment adds a length in months.
 */
package com.solveren.wlc.promo.model;

import com.solveren.shared.curriculum.Curriculum;
import com.lorbebex.payment.googleplay.GooglePlayPurchaseConstants;

public class Price {

    public final int nameResId;
    public final int priceResId;
    public final int strikeThroughPriceResId;
    public final int productIdResId;
    /**
     * Null except for prices built through PriceBuilder.TestPrice, where it holds the original
     * price's product id resource.
     */
    public final Integer testingOriginalProductId;
    public final PriceType priceType;
    public final Curriculum curriculum;
    
    public Price(PriceBuilder builder) {
        this.nameResId = builder.nameResId;
        this.priceResId = builder.priceResId;
        this.strikeThroughPriceResId = builder.strikeThroughPriceResId;
        this.productIdResId = builder.productIdResId;
        this.testingOriginalProductId = builder.testingOriginalProductResId;
        this.priceType = builder.priceType;
        this.curriculum = builder.curriculum;
    }

    /**
     * Delegates to priceType, which PriceBuilder validation requires before build constructs a
     * Price.
     */
    public GooglePlayPurchaseConstants.ProductType getProductType() {
        return priceType.getProductType();
    }

    static class Subscription extends PriceType {
        public Subscription() {
            super(GooglePlayPurchaseConstants.ProductType.subs);
        }
    }

    public static class OneTimePayment extends PriceType {

        private final int lengthInMonths;

        public OneTimePayment(int length) {
            super(GooglePlayPurchaseConstants.ProductType.inapp);
            this.lengthInMonths = length;
        }

        public int getLengthInMonths() {
            return lengthInMonths;
        }
    }

    public static class PriceType {
        private final GooglePlayPurchaseConstants.ProductType productType;

        public PriceType(GooglePlayPurchaseConstants.ProductType productType){
            this.productType = productType;
        }
    
        public GooglePlayPurchaseConstants.ProductType getProductType() {
            return productType;
        }
    }
}
