/*
 * Immutable value pairing a product id and product type with two resource ids, one for a price and
 * one for an explanation. It implements Parcelable so it can be put in Intents and Bundles.
 * writeToParcel and CREATOR must keep the same field order: two strings, then two ints.
 */
package com.solveren.wlc.upsell;

import android.os.Parcel;
import android.os.Parcelable;

public class PriceChoice implements Parcelable
{
    public final String productId;
    public final String productType;
    public final int priceResId;
    public final int explanationResId;

    public PriceChoice(String productId, String productType, int priceResId, int explanationResId)
    {
        this.productId = productId;
        this.productType = productType;
        this.priceResId = priceResId;
        this.explanationResId = explanationResId;
    }

    /**
     * Zero because none of the four fields is a file descriptor.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order here must match the read order in createFromParcel; swapping a pair
        // would put values into the wrong fields on the other side.
        dest.writeString(productId);
        dest.writeString(productType);
        dest.writeInt(priceResId);
        dest.writeInt(explanationResId);
    }

    /**
     * Android finds this creator through the public static field named CREATOR, so the name and
     * modifiers must stay as they are.
     */
    public static final Parcelable.Creator<PriceChoice> CREATOR = new Parcelable.Creator<PriceChoice>()
    {
        @Override
        public PriceChoice createFromParcel(Parcel in)
        {
            String productId = in.readString();
            String productType = in.readString();
            int priceResId = in.readInt();
            int explanationResId = in.readInt();
            return new PriceChoice(productId, productType, priceResId, explanationResId);
        }

        @Override
        public PriceChoice[] newArray(int size)
        {
            return new PriceChoice[size];
        }
    };

    /**
     * The getters return the same values as the public final fields.
     */
    public String getProductId()
    {
        return productId;
    }

    public String getProductType()
    {
        return productType;
    }

    public int getPriceResId()
    {
        return priceResId;
    }

    public int getExplanationResId()
    {
        return explanationResId;
    }
}
