/*
 * Part of the stand-in for the app's servers (see LocalServer): purchase records and coupons (Y2-Y4 of
 * ../shared/server-endpoints.md). Purchases the app uploads and test purchases are recorded as sent; no
 * payment is checked with Google Play, so a record makes no one paid. A coupon code, like an activation
 * code, is a licence key the server does not know: every claim fails.
 */
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PaymentRoutes {

    private static final String[] PURCHASE_FIELDS = {"purchaseState", "productId", "purchaseTime", "accessCode",
            "merchantOrderId", "purchaseToken", "signature", "originalJson", "purchaseInfoJson"};

    /** Each user's uploaded purchases, by merchant order id (an upload sent again replaces the record). */
    private final Map<String, Map<String, JSONObject>> purchases = new HashMap<String, Map<String, JSONObject>>();
    /** The products of each user's test purchases, by access code. */
    private final Map<String, List<String>> testPurchases = new HashMap<String, List<String>>();

    PaymentRoutes(LocalServer server) {
        server.secure("POST", "/servlets/HighScoreServer/payments/(updateGooglePlaySubscriptionInfo|updateGooglePlayOneTimePaymentInfoController)",
                this::recordPurchase);
        server.secure("GET", "/servlets/payments/test/([^/]+)/updatePromoInfo", request -> {
            if (!request.path(1).equals(request.accessCode)) {
                return Response.text(403, "another user");
            }
            testPurchases.computeIfAbsent(request.accessCode, key -> new ArrayList<String>()).add(request.param("productId"));
            return Response.json(true);
        });
        server.secure("POST", "/servlets/HighScoreServer/payments/claimCouponCode", request -> Response.json(new JSONObject()
                .put("couponCode", new JSONObject(request.param("jsonRequest")).getString("couponCode")).put("status", "FAILED")));
    }

    private Response recordPurchase(Request request) throws Exception {
        JSONObject purchase = new JSONObject().put("kind", request.path(1));
        for (String field : PURCHASE_FIELDS) {
            purchase.put(field, request.param(field));
        }
        purchases.computeIfAbsent(request.accessCode, key -> new LinkedHashMap<String, JSONObject>())
                .put(request.param("merchantOrderId"), purchase);
        return Response.ok();
    }
}
