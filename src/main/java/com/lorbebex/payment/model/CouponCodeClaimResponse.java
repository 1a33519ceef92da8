/*
 * Describes the outcome of a coupon claim: the code, a status and, for a claimed coupon, either an
 * activation period (a length plus a week, month or year unit) or a discount rate. Three factory
 * methods build the three shapes and leave the fields a shape does not use null. fromJsonObject
 * requires couponCode and status but reads the other four fields with optString or JsonUtils.
 * toJsonObject writes those four with putOpt, which skips null values.
 */
package com.lorbebex.payment.model;

import com.lorbebex.common.upload.JsonUtils;
import com.lorbebex.common.utils.EnumUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponCodeClaimResponse {

    /**
     * Parsed with Enum.valueOf in fromJsonObject, so an unknown name throws
     * IllegalArgumentException, and fromJson does not catch that exception.
     */
    public enum Status {
        CLAIMED,
        FAILED;
    }

    public enum ActivationDurationType {
        WEEK,
        MONTH,
        YEAR;
    }

    public enum CouponType {
        ACTIVATION,
        DISCOUNT;
    }

    private String couponCode;

    private Status status;

    private CouponType couponType;

    /**
     * Length of activation, only relevant to activation coupon.
     */
    private Integer activationLength;

    /**
     * Week, month or year, only relevant to activation coupon.
     */
    private ActivationDurationType activationDurationType;

    /**
     * Discount rate, only relevant to discount coupon.
     */
    private Integer discountRate;

    private CouponCodeClaimResponse(String couponCode, Status status,
                                    CouponType couponType, Integer activationLength,
                                    ActivationDurationType durationType, Integer discountRate) {
        this.couponCode = couponCode;
        this.status = status;
        this.couponType = couponType;
        this.activationLength = activationLength;
        this.activationDurationType = durationType;
        this.discountRate = discountRate;
    }

    /**
     * Sets only the code and Status.FAILED. The type, length, unit and rate stay null.
     */
    public static CouponCodeClaimResponse createFailedClaim(String couponCode) {
        return new CouponCodeClaimResponse(couponCode, Status.FAILED, null, null, null, null);
    }

    /**
     * The int length is boxed into the Integer field. For example, ("X", 3, MONTH) yields CLAIMED,
     * ACTIVATION, 3, MONTH and a null discountRate.
     */
    public static CouponCodeClaimResponse createActivationClaim(String couponCode, int length,
                                                                ActivationDurationType segment) {
        return new CouponCodeClaimResponse(couponCode, Status.CLAIMED, CouponType.ACTIVATION, length,
                                           segment, null);
    }

    /**
     * Sets CLAIMED, DISCOUNT and the rate, and leaves the activation length and unit null.
     */
    public static CouponCodeClaimResponse createDiscountClaim(String couponCode, int discountRate) {
        return new CouponCodeClaimResponse(couponCode, Status.CLAIMED, CouponType.DISCOUNT, null,
                                           null, discountRate);
    }

    public String getCouponCode() { return couponCode; }

    public Status getStatus() { return status; }

    public CouponType getCouponType() { return couponType; }

    public Integer getActivationLength() { return activationLength; }

    public ActivationDurationType getActivationDurationType() { return activationDurationType; }

    public Integer getDiscountRate() { return discountRate; }

    public static CouponCodeClaimResponse fromJson(String jsonSource) {
        try {
            final JSONObject json = new JSONObject(jsonSource);
            return fromJsonObject(json);
        } catch (JSONException e) {
            throw new RuntimeException("Failed to parse JSON: " + jsonSource, e);
        }
    }

    /**
     * couponCode and status are required. A missing key throws JSONException, and a status name
     * outside CLAIMED and FAILED throws IllegalArgumentException. The remaining fields go through
     * optString or JsonUtils.getInteger, so a missing key does not throw at those reads.
     */
    public static CouponCodeClaimResponse fromJsonObject(JSONObject json) throws JSONException {

        String couponCode = json.getString("couponCode");
        Status status = Status.valueOf(json.getString("status"));

        CouponType couponType = EnumUtils.safeValueOf(CouponType.class, json.optString("couponType"));
        Integer activationLength = JsonUtils.getInteger(json, "activationLength");
        ActivationDurationType durationType = EnumUtils.safeValueOf(ActivationDurationType.class,
                                                                    json.optString("activationDurationType"));
        Integer discountRate = JsonUtils.getInteger(json, "discountRate");

        return new CouponCodeClaimResponse(couponCode, status, couponType, activationLength,
                                           durationType, discountRate);
    }

    public String toJson() {
        try {
            final JSONObject json = new JSONObject();
            toJsonObject(json);
            return json.toString();
        } catch (JSONException e) {
            throw new RuntimeException("Failed to package instance into JSON", e);
        }
    }

    /**
     * Reads the same keys that fromJsonObject uses.
     */
    public void toJsonObject(JSONObject json) throws JSONException {
        json.put("couponCode", couponCode);
        // status cannot be null here, because each factory sets it and valueOf never returns null.
        json.put("status", status.name());

        json.putOpt("couponType", EnumUtils.safeName(couponType));
        // putOpt adds nothing for a null value. A failed or discount claim therefore carries no
        // activationLength key, and an activation claim carries no discountRate key.
        json.putOpt("activationLength", activationLength);
        json.putOpt("activationDurationType", EnumUtils.safeName(activationDurationType));
        json.putOpt("discountRate", discountRate);
    }

}
