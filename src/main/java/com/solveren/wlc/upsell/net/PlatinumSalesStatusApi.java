package com.solveren.wlc.upsell.net;

/**
 * Retrofit service on the CDN server for the platinum sales status (CoachBaseApi.platinumStatus()).
 * No request of it is made in this code.
 */
public interface PlatinumSalesStatusApi {
}
