/*
 * Adapts the shared Google Play purchase controller to the pro product. It refuses to start a
 * purchase until a price is chosen. On a successful purchase, it records pro and platinum status
 * locally and then passes the success to the base class. The status update is also available as a
 * static helper that needs only an application context.
 */
package com.lorbebex.noom.pro;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;

import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.trainer.shared.NoomCoachConstants;
import com.lorbebex.payment.googleplay.BaseProductPurchaseController;
import com.lorbebex.payment.googleplay.GooglePlayPurchaseManager;
import com.lorbebex.resources.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class ProPurchaseController extends BaseProductPurchaseController implements GooglePlayPurchaseManager.GooglePlayPurchaseEventListener {

    public ProPurchaseController(Activity parentActivity,
                                 @StringRes Integer testProductId) {
        super(parentActivity, testProductId);
    }

    @Override
    public void sendToPlayWithCurrentPrice() {
        // price is state inherited from the base class; with no selection, the user sees a prompt
        // dialog and nothing is sent to Play.
        if (price == null) {
            SimpleDialog.createSimpleDialog(parentActivity).withTitle(R.string.home_menu_go_pro).withText(R.string.please_select_a_price).show();
        } else {
            super.sendToPlayWithCurrentPrice();
        }
    }

    @Override
    public void onPurchaseSuccess(List<String> purchasedProductIds, Future<Map<String, Boolean>> uploadedPurchasedProductIdsMap) {
        // The local flags are saved first, ahead of the base class's success handling.
        setProPlatinumStatusForPurchases(parentActivity.getApplicationContext(), purchasedProductIds);
        super.onPurchaseSuccess(purchasedProductIds, uploadedPurchasedProductIdsMap);
    }

    /**
     * Flags can only turn on: the stored status is the starting value, and each product ORs into
     * it, so an empty list writes the current status back unchanged. For example, a user who is
     * already pro and buys a platinum product ends with pro=true and platinum=true.
     */
    public static void setProPlatinumStatusForPurchases(Context appContext, List<String> productIds) {
        boolean isPro = NoomIntegrationUtils.isNoomProUser(appContext);
        boolean isPlatinum = NoomIntegrationUtils.isNoomPlatinumUser(appContext);
        for (String productId : productIds) {
            isPlatinum = isPlatinum || NoomCoachConstants.isPlatinumProduct(productId);
            isPro = isPro || NoomCoachConstants.isLikelyNoomProProduct(productId);
        }
        NoomIntegrationUtils.setProAndPlatinum(appContext, isPro, isPlatinum);
    }

}
