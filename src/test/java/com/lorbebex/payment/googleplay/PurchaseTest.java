/*
 * Drives the in-app purchase flow for pro against a local server and a billing service binding
 * that answers with a bare Binder. Every test starts unpaid, with the purchase manager and
 * signed-in HTTP client singletons cleared. Every test ends with no public key and unpaid again,
 * so no key or pro state carries into the next test. The tests cover a buy tap the server cannot
 * confirm, a failed purchase that marks billing unsupported, and the signature check on purchase
 * data. They also cover pro granted only from a signed result, and a server refresh that takes
 * back pro the device granted itself.
 */
package com.lorbebex.payment.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.lorbebex.common.android.utils.MarketUtils;
import com.lorbebex.host.AppStart;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.pro.ProBuyScreenActivity;
import com.lorbebex.noom.pro.ProPurchaseController;
import com.lorbebex.noom.pro.ProRefresherService;
import com.lorbebex.resources.R;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.Flag;
import com.solveren.wlc.promo.Promos;
import com.solveren.wlc.signup.EmailSignUpActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.concurrent.ExecutorService;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * The same JSON is signed and verified byte for byte, so changing any character, as the
     * tampering check does with productId, breaks the signature.
     */
    private static final String PRO_PURCHASE = "{\"orderId\":\"1\",\"productId\":\"noom_pro_499_one_month\",\"purchaseState\":0,\"purchaseToken\":\"t\"}";

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class; the later tests rely on it for the buy screen's
        // program check, the purchase upload and the pro refresh.
        LocalServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test begins with neither pro nor platinum, so any pro seen afterwards comes from
        // the test's own steps.
        NoomIntegrationUtils.setProAndPlatinum(app, false, false);
        // The purchase manager and the signed-in HTTP client are process-wide singletons bound to the first test's application.
        ReflectionHelpers.setStaticField(GooglePlayPurchaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CoachBaseApi.class, "secureClient", null);
    }

    @After
    public void noKeyAndUnpaidAgain() {
        // Clears the key signWithTestKey set, so the next test's verifyPurchase runs with no key,
        // which the first check of the signature test needs.
        GooglePlaySecurity.BASE64_PUBLIC_KEY = Flag.setValue(null);
        NoomIntegrationUtils.setProAndPlatinum(app, false, false);
    }

    /** The Play Store's billing service is installed; what answers is the stand-in, which is unpaid. */
    private void installBillingService() {
        // First makes the bind action resolve to a billing service in the package manager, then
        // maps the explicit intent for that component to a plain Binder, so binding succeeds but
        // nothing real answers behind it.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        ComponentName component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setComponent(component), component, new Binder());
    }

    private static Dialog awaitDialog() throws InterruptedException {
        // Polls up to 300 times, 10 ms apart (about 3 seconds), idling the main looper each time
        // so dialogs posted from background work get shown; returns null if none appeared.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    private static boolean dialogShows(Dialog dialog, String text) {
        // Searches all visible text in the dialog's window, so the check holds whichever view
        // shows the string.
        return AppStart.visibleText(dialog.getWindow().getDecorView()).contains(text);
    }

    /** Signs the purchase data with a key made here; the app is given its public half. */
    private static String signWithTestKey(String data) throws Exception {
        // A fresh 1024-bit RSA pair on every call, and the call replaces the configured public
        // key, so a signature from an earlier call no longer verifies.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        GooglePlaySecurity.BASE64_PUBLIC_KEY = Flag.setValue(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        // SHA1withRSA over the data's bytes, Base64 without line wraps, which is the form
        // verifyPurchase accepts in the tests below.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void buyButtonWithNoServerToConfirmTheProgramSendsNothingToPlayAndGrantsNoPro() throws Exception {
        installBillingService();
        Intent intent = ProBuyScreenActivity.getBuyScreenIntent(app, "test")
                .putExtra(ProBuyScreenActivity.EXTRA_JUMP_TO_PURCHASE, true);
        Activity screen = Robolectric.buildActivity(ProBuyScreenActivity.class, intent).setup().get();
        // Idles the main looper so work posted during setup has run before the buy button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();

        AppStart.tap(screen.findViewById(R.id.price_chooser_buy_button));

        Dialog dialog = awaitDialog();
        assertNotNull(dialog);
        assertTrue(dialogShows(dialog, app.getString(R.string.product_not_available_dialog_headline)));
        // No started activity together with no pro shows the tap stopped before anything was
        // handed to billing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(NoomIntegrationUtils.isNoomProUser(app));
    }

    @Test
    public void unpaidBillingServiceFailsThePurchaseAndReportsBillingUnsupported() throws Exception {
        installBillingService();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The singleton was cleared in setUp, so this call builds one bound to this test's
        // application; the looper idle after binding delivers the service connection before the
        // billing check runs.
        GooglePlayPurchaseManager manager = GooglePlayPurchaseManager.getInstance(app);
        manager.bindIfServiceIsNull();
        shadowOf(Looper.getMainLooper()).idle();
        manager.checkBillingSupported();

        ProPurchaseController controller = new ProPurchaseController(screen, null);
        // Takes the first price of the current promo, so the test does not depend on which product
        // ids the promo lists.
        controller.setPrice(Promos.CURRENT_PROMOS.getCurrentPromo(app).promo.prices.get(0));
        controller.sendToPlayWithCurrentPrice();

        Dialog dialog = awaitDialog();
        assertTrue(dialogShows(dialog, app.getString(R.string.gplay_purchase_failed_dialog_title)));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(NoomIntegrationUtils.isNoomProUser(app));
        // The unsupported flag may be written after the dialog appears, so it is polled for up to
        // about one second before the final check.
        for (int i = 0; i < 100 && MarketUtils.getGooglePlayBillingSupported(app); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(MarketUtils.getGooglePlayBillingSupported(app));
    }

    @Test
    public void signatureCheckRefusesUnsignedForeignAndTamperedPurchases() throws Exception {
        // No key is configured: nothing passes, not even signed data.
        assertFalse(GooglePlaySecurity.verifyPurchase(PRO_PURCHASE, "c2lnbmF0dXJl"));

        // From here a key is configured, so only the exact data with its matching signature
        // verifies; empty, null and non-Base64 signatures and changed data are all refused.
        String signature = signWithTestKey(PRO_PURCHASE);
        assertTrue(GooglePlaySecurity.verifyPurchase(PRO_PURCHASE, signature));
        assertFalse(GooglePlaySecurity.verifyPurchase(PRO_PURCHASE, ""));
        assertFalse(GooglePlaySecurity.verifyPurchase(PRO_PURCHASE, null));
        // Swapping only the productId keeps the JSON well formed but changes the signed bytes, so
        // the old signature fails.
        assertFalse(GooglePlaySecurity.verifyPurchase(PRO_PURCHASE.replace("noom_pro_499_one_month", "noom_pro_3_month_subscription_korea_unmanaged"), signature));
        assertFalse(GooglePlaySecurity.verifyPurchase(PRO_PURCHASE, "not base64 at all!"));
    }

    @Test
    public void onlyASignedPurchaseResultGrantsPro() throws Exception {
        installBillingService();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ProPurchaseController controller = new ProPurchaseController(screen, null);
        controller.setPrice(Promos.CURRENT_PROMOS.getCurrentPromo(app).promo.prices.get(0));
        controller.sendToPlayWithCurrentPrice();

        Intent unsigned = new Intent().putExtra("INAPP_PURCHASE_DATA", PRO_PURCHASE);
        // An OK result carrying the same purchase data but no INAPP_DATA_SIGNATURE is refused.
        controller.processActivityResult(1001, Activity.RESULT_OK, unsigned);
        assertFalse(NoomIntegrationUtils.isNoomProUser(app));

        // Test code alone signs a result as the Play Store would.
        Intent signed = new Intent().putExtra("INAPP_PURCHASE_DATA", PRO_PURCHASE)
                .putExtra("INAPP_DATA_SIGNATURE", signWithTestKey(PRO_PURCHASE));
        controller.processActivityResult(1001, Activity.RESULT_OK, signed);
        assertTrue(NoomIntegrationUtils.isNoomProUser(app));
        // A granted purchase also finishes the screen that started it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRecordedPurchaseAndTheProRefreshLeaveTheUserUnpaid() throws Exception {
        // An account is created through the sign-up screen and awaited, up to about 3 seconds,
        // before buying, so the upload and refresh below run signed in.
        Activity signUp = Robolectric.buildActivity(EmailSignUpActivity.class).setup().get();
        ((TextView) signUp.findViewById(R.id.email_sign_in_email)).setText("buyer@example.com");
        ((TextView) signUp.findViewById(R.id.email_sign_in_password)).setText("secret");
        shadowOf(signUp).clickMenuItem(R.id.action_next);
        for (int i = 0; i < 300 && new AccountSettings(app).getAccount() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        installBillingService();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ProPurchaseController controller = new ProPurchaseController(screen, null);
        controller.setPrice(Promos.CURRENT_PROMOS.getCurrentPromo(app).promo.prices.get(0));
        controller.sendToPlayWithCurrentPrice();

        // Play's signed result makes the device think the user pro, and the purchase goes up to the server.
        controller.processActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", PRO_PURCHASE)
                .putExtra("INAPP_DATA_SIGNATURE", signWithTestKey(PRO_PURCHASE)));
        assertTrue(NoomIntegrationUtils.isNoomProUser(app));
        // The upload runs on the purchase manager's one thread: what follows it waits for it.
        ReflectionHelpers.<ExecutorService>getStaticField(GooglePlayPurchaseManager.class, "EXECUTOR_SERVICE").submit(() -> null).get();
        // No stored purchase data left means the upload finished and cleared it; a non-null value
        // would be retried later.
        assertNull("purchase left to upload again", GooglePlayPurchaseDataUploader.getGooglePlayPurchaseData(app));

        // The server, which recorded the purchase, answers the refresh unpaid.
        Robolectric.buildService(ProRefresherService.class).create().startCommand(0, 1);
        // Waits up to about 3 seconds for the refresh answer to clear pro, then checks the user is
        // not paid in any tier.
        for (int i = 0; i < 300 && NoomIntegrationUtils.isNoomProUser(app); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(NoomIntegrationUtils.isPaidUser(app));
    }
}
