/*
 * Runs the Pro purchase flow as a series of pages: an intro, yes/no and multiple-choice survey
 * pages, a closing intro page, and a price chooser whose buy button ends the flow. onCreate picks
 * a purchase controller according to whether the structured-programs buyflow is available. That
 * controller receives the chosen price, activity results and the destroy notice, and it sends the
 * purchase to Google Play on the last click. Static helpers build and start the launching intent
 * with origin extras, and onCreate logs those extras as a tracking event.
 */
package com.lorbebex.noom.pro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.wlc.promo.model.Price;
import com.solveren.wlc.ui.base.FragmentUtils;
import com.solveren.wlc.ui.base.MultiPageActivity;
import com.solveren.wlc.upsell.BuyflowExperiment;
import com.solveren.wlc.upsell.PriceChooserFragment;
import com.solveren.wlc.upsell.ProBuyScreenIntroFragment;
import com.solveren.wlc.upsell.ProBuyScreenSurveyMultipleChoiceFragment;
import com.solveren.wlc.upsell.ProBuyScreenSurveyYesNoFragment;
import com.solveren.wlc.upsell.experiments.BuyflowExperimentFactory;
import com.lorbebex.calorific.replication.CalorificReplicationService;
import com.lorbebex.common.android.utils.LaunchUtils;
import com.lorbebex.common.android.utils.NoomLocalizationUtils;
import com.lorbebex.common.utils.OpenAppLogger;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.payment.googleplay.BaseProductPurchaseController;
import com.lorbebex.payment.googleplay.GooglePlayPurchaseManager;
import com.lorbebex.payment.googleplay.StructuredProgramPurchaseController;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-page Pro buy screen: intro and survey pages followed by a price chooser.
 */
public class ProBuyScreenActivity extends MultiPageActivity implements View.OnClickListener,
        FragmentUtils.OnForwardedClickListener, PriceChooserFragment.OnPriceSelectedListener {

    public static final String EXTRA_JUMP_TO_PURCHASE = "PRO_BUY_SCREEN_JUMP_TO_PURCHASE_EXTRA";
    public static final String EXTRA_LAUNCH_ORIGIN = "PRO_BUY_SCREEN_LAUNCH_ORIGIN_EXTRA";
    public static final String EXTRA_LAUNCH_INFO = "PRO_BUY_SCREEN_LAUNCH_INFO_EXTRA";
    public static final String EVENT_TYPE = "native_buy_screen";
    public static final String EXTRA_TEST_PURCHASE_PRODUCT_ID = "PRO_BUY_SCREEN_TEST_PURCHASE_PRODUCT_ID";

    /**
     * Created in onCreate and used by every later callback, so those callbacks depend on onCreate
     * having finished.
     */
    private BaseProductPurchaseController purchaseController;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the origin event is sent first. getBuyScreenIntent always
        // puts both origin extras, so extras is non-null for launches built there.
        Bundle extras = getIntent().getExtras();
        logOrigin(EVENT_TYPE, extras);

        super.onCreate(savedInstanceState);
        OpenAppLogger.logOnlyIfExtrasExist(this, getIntent());

        // Stays null unless a test product id was passed. It goes to whichever controller is
        // built.
        Integer testProduct = null;
        if (extras.containsKey(EXTRA_TEST_PURCHASE_PRODUCT_ID)) {
            testProduct = extras.getInt(EXTRA_TEST_PURCHASE_PRODUCT_ID);
        }
        // The Pro controller is built first and replaced when structured programs are available,
        // so in that case the structured-program controller handles the purchase.
        purchaseController = new ProPurchaseController(this, testProduct);
        if (NoomIntegrationUtils.hasAccessToStructuredProgramsBuyflow()) {
            purchaseController = new StructuredProgramPurchaseController(this, testProduct);
        }
        purchaseController.init(getBaseContext());
        addPages();
        
        // Goes straight to the price chooser, which addPages always adds as the last page.
        if (extras.getBoolean(EXTRA_JUMP_TO_PURCHASE, false)) {
            showPage(getPages().size() - 1);
        }
        
        setActionBarVisibility(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so the billing service binding is restored after the activity
        // comes back.
        GooglePlayPurchaseManager.getInstance(this).bindIfServiceIsNull();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, so the controller sees the result of any purchase it started.
        purchaseController.processActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        purchaseController.markParentActivityDestroyed();
    }

    /**
     * Sends one event only when an origin extra is present. The launch info is optional and is
     * sent as null when absent.
     */
    public static void logOrigin(String eventType, Bundle extras) {
        if (extras != null && extras.containsKey(EXTRA_LAUNCH_ORIGIN)) {
            String originTag = extras.getString(EXTRA_LAUNCH_ORIGIN);
            String originInfo = null;
            if (extras.containsKey(EXTRA_LAUNCH_INFO)) {
                originInfo = extras.getString(EXTRA_LAUNCH_INFO);
            }
            CoachBaseApi.eventTracker(eventType, originTag).withInfo(originInfo).send();
        }
    }

    /**
     * The page count varies. It is 9 normally, and 11 when structured programs are available and
     * the user is not a Japanese speaker, which adds two more yes/no pages. The price chooser is
     * always last.
     */
    private void addPages() {
        BuyflowExperiment buyflowExperiment = BuyflowExperimentFactory.getBuyflowExperiment(this);
        
        List<Fragment> pages = new ArrayList<Fragment>();
        pages.add(ProBuyScreenIntroFragment.newInstance(buyflowExperiment.getIntroDataSource(), true));
        pages.add(ProBuyScreenSurveyYesNoFragment.newInstance(buyflowExperiment.getYesNoDataSource(), 1));
        pages.add(ProBuyScreenSurveyYesNoFragment.newInstance(buyflowExperiment.getYesNoDataSource(), 2));
        pages.add(ProBuyScreenSurveyYesNoFragment.newInstance(buyflowExperiment.getYesNoDataSource(), 3));
        pages.add(ProBuyScreenSurveyMultipleChoiceFragment.newInstance(buyflowExperiment.getMultipleChoiceDataSource(), 1));
        pages.add(ProBuyScreenSurveyMultipleChoiceFragment.newInstance(buyflowExperiment.getMultipleChoiceDataSource(), 2));
        pages.add(ProBuyScreenSurveyMultipleChoiceFragment.newInstance(buyflowExperiment.getMultipleChoiceDataSource(), 3));
        if (NoomIntegrationUtils.hasAccessToStructuredProgramsBuyflow() && !NoomLocalizationUtils.isJapaneseSpeaker()) {
            pages.add(ProBuyScreenSurveyYesNoFragment.newInstance(buyflowExperiment.getYesNoDataSource(), 4));
            pages.add(ProBuyScreenSurveyYesNoFragment.newInstance(buyflowExperiment.getYesNoDataSource(), 5));
        }
        // The same intro source created with false closes the survey before the price chooser.
        pages.add(ProBuyScreenIntroFragment.newInstance(buyflowExperiment.getIntroDataSource(), false));
        pages.add(PriceChooserFragment.newInstance(R.id.price_chooser_buy_button));
        showPages(pages);
    }
    
    @Override
    protected void onLastClick() {
        // Buys at whatever price onPriceSelected last handed to the controller.
        purchaseController.sendToPlayWithCurrentPrice();
    }
    
    @Override
    protected void onPageChanging(int newPageNumber, int currentPageNumber) {
        // Logs the zero-based index of every page change under the buy-screen event type.
        CoachBaseApi.eventTracker(EVENT_TYPE, Integer.toString(newPageNumber)).send();
        // An exact class comparison, so only a PriceChooserFragment itself, not a subclass, starts
        // the sync to the server.
        if (getPage(newPageNumber).getClass() == PriceChooserFragment.class) {
            CalorificReplicationService.syncToServer(this);
        }
    }

    @Override
    public void onPriceSelected(Price price) {
        purchaseController.setPrice(price);
    }
    
    private void setActionBarVisibility(boolean isVisible) {
    	decorator.setActionBarVisibilty(isVisible);
    }

    public static void launchBuyScreen(Context context, String originTag) {
        launchBuyScreen(context, originTag, null);
    }

    public static void launchBuyScreen(Context context, String originTag, String originInfo) {
        Intent intent = getBuyScreenIntent(context, originTag, originInfo);
        context.startActivity(intent);
    }
    
    public static Intent getBuyScreenIntent(Context context, String originTag) {
        return getBuyScreenIntent(context, originTag, null);
    }

    public static Intent getBuyScreenIntent(Context context, String originTag, String originInfo) {
        // Both extras are always put, even when originInfo is null. logOrigin then finds the info
        // key and sends null info.
        Intent intent = LaunchUtils.createIntentToLaunchActivityToTop(context, ProBuyScreenActivity.class);
        intent.putExtra(ProBuyScreenActivity.EXTRA_LAUNCH_ORIGIN, originTag);
        intent.putExtra(ProBuyScreenActivity.EXTRA_LAUNCH_INFO, originInfo);
        return intent;
    }

}
