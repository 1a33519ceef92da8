/*
 * Buy screen with a list of price options above a swipeable pager of marketing pages for the
 * selected option. Prices come from the current promo until a coupon replaces them. Selecting a
 * row, by tap or by the replay in onResume, notifies the host activity, sends a tracking event,
 * swaps the pager's pages by the option's name resource id and rebuilds the page dots. The coupon
 * controller calls back through activateSubscription or applyDiscount, and the applied coupon code
 * is kept across instance-state saves.
 */
package com.solveren.wlc.upsell;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.android.NoomViewPager;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.wlc.promo.Promos;
import com.solveren.wlc.promo.model.Price;
import com.solveren.wlc.promo.model.Promo;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.base.FragmentBuilder;
import com.solveren.wlc.ui.base.FragmentUtils;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.utils.NoomLocalizationUtils;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.noom.trainer.debug.DebugMenuHelper;
import com.lorbebex.resources.R;

import java.util.Map;

public class PriceChooserFragment extends BaseFragment 
                                  implements ViewPager.OnPageChangeListener, 
                                             AdapterView.OnItemClickListener, 
                                             CouponButtonControllerImpl.PostCouponCodeClaimCallback 
{
    /**
     * The host activity must implement this, because onViewCreated casts getActivity() to it; any
     * other host throws ClassCastException.
     */
    public interface OnPriceSelectedListener
    {
        public void onPriceSelected(Price selectedPrice);
    }
    
    private static final String STATE_APPLIED_COUPON_CODE = "STATE_APPLIED_COUPON_CODE";

    /**
     * Keyed by a price's name string resource id, and the monthly and three-month entries each get
     * their own PurchaseScreenProPages instance. Only these six ids are keys; get returns null for
     * any other.
     */
    private static final Map<Integer, PurchaseScreenPages> PAGE_RESOURCE_MAP = new CollectionUtils.MapBuilder<Integer, PurchaseScreenPages>()
            .put(R.string.prices_monthly_name, new PurchaseScreenProPages())
            .put(R.string.prices_three_months_name, new PurchaseScreenProPages())
            .put(R.string.prices_hw_monthly_name, new PurchaseScreenHealthyWeightPages())
            .put(R.string.prices_ndpp_monthly_name, new PurchaseScreenDiabetesPreventionPages())
            .put(R.string.prices_dbmko_monthly_name, new PurchaseScreenDiabetesManagementPages())
            .put(R.string.prices_phtn_monthly_name, new PurchaseScreenPrehypertensionPages())
            .getMap();

    private OnPriceSelectedListener priceSelectedListener;
    private FragmentContext context;
    private NoomViewPager priceChooserPager;
    private PriceChooserPagerAdapter pagerAdapter;
    private ListView priceList;
    private PriceChooserPriceOptionsAdapter priceOptionsAdapter;
    private LinearLayout indicatorDotsLayout;
    private ImageView[] indicatorDots;;
    /**
     * Index of the selected row in priceOptionsAdapter; reset to 0 in onViewCreated, set by
     * onItemClick, and replayed in onResume.
     */
    private int selectedPricePosition;
    private CouponButtonController couponButtonController;
    /**
     * Null until the first initializePrices loads the current promo; applyDiscount replaces it
     * with the coupon's promo, and later re-initializations keep that value instead of reloading.
     */
    private Promo currentPrices;

    /**
     * Last coupon code applied; saved in onSaveInstanceState and restored in onViewCreated.
     */
    private String appliedCouponCode;

    /**
     * Builds the fragment through FragmentBuilder and requests click-event forwarding for the
     * given view id.
     */
    public static PriceChooserFragment newInstance(int clickForwardingViewId)
    {
        return new FragmentBuilder()
                .requestClickEventForwarding(clickForwardingViewId)
                .getFragment(PriceChooserFragment.class);

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.price_chooser_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        context = new FragmentContext(this);

        priceSelectedListener = (OnPriceSelectedListener) getActivity();
        // Must be set before the pager adapter below reads the option at this position.
        selectedPricePosition = 0;

        TextView couponClaimButton = (TextView) view.findViewById(R.id.apply_coupon_button);
        if (NoomIntegrationUtils.hasAccessToStructuredProgramsBuyflow()) {
            // Coupon codes are not offered in the structured programs buy flow.
            couponButtonController = new NoOpCouponButtonController(couponClaimButton);
        } else {
            couponButtonController = new CouponButtonControllerImpl(context, couponClaimButton, this);
        }
        // Only a restored code is taken here; it reaches the button when onResume calls
        // initializeCouponCodeClaimButton.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey(STATE_APPLIED_COUPON_CODE))) {
            appliedCouponCode = savedInstanceState.getString(STATE_APPLIED_COUPON_CODE);
        }

        FragmentUtils.maybeAttachActivityForwardingOnClickListeners(this, view);
        
        view.findViewById(R.id.price_chooser_close_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                context.finish();
            }
        });
        
        priceList = (ListView) view.findViewById(R.id.price_chooser_price_options);
        // Has to run before the pager adapter is built, because that line reads
        // priceOptionsAdapter.
        initializePrices();

        priceChooserPager = (NoomViewPager) view.findViewById(R.id.price_chooser_pager);
        // Keeps up to 10 pages on each side of the current one alive instead of destroying them
        // while swiping.
        priceChooserPager.setOffscreenPageLimit(10);
        priceChooserPager.setOnPageChangeListener(this);

        // The first pages shown belong to the option at position 0.
        pagerAdapter = new PriceChooserPagerAdapter(context, PAGE_RESOURCE_MAP.get(priceOptionsAdapter.getItemNameResIdForPosition(selectedPricePosition)));
        priceChooserPager.setAdapter(pagerAdapter);
        // Swiping is turned on only when the page set has more than one page.
        priceChooserPager.setPagingEnabled(pagerAdapter.getCount() > 1);

        if (NoomLocalizationUtils.isInKorea()) {
            view.findViewById(R.id.korean_tax_info).setVisibility(View.VISIBLE);
            view.findViewById(R.id.korean_disclaimer).setVisibility(View.VISIBLE);
        }

        indicatorDotsLayout = (LinearLayout) view.findViewById(R.id.price_chooser_pager_dots);
        // Orange dots until the first selection rebuilds them with the page set's own dot
        // drawable.
        setUpPageIndicatorDots(R.drawable.buy_screen_page_indicator_orange);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written only when a code exists, which is why the restore checks containsKey first.
        if (appliedCouponCode != null) {
            outState.putString(STATE_APPLIED_COUPON_CODE, appliedCouponCode);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilds the list adapter from currentPrices on every resume, so a discount applied
        // earlier stays in effect.
        initializePrices();
        couponButtonController.initializeCouponCodeClaimButton(appliedCouponCode);
        // Simulates a click on the remembered row, which runs onItemClick. The listener, the
        // tracking event, the pager and the dots all follow the current selection on each resume.
        // The row view passed is freshly inflated by getView, not the one shown in the list.
        priceList.performItemClick(priceOptionsAdapter.getView(selectedPricePosition, null, null), selectedPricePosition, priceOptionsAdapter.getItemId(selectedPricePosition));
    }

    private void initializePrices()
    {
        // Loads the promo only once; an existing value, including discounted prices from
        // applyDiscount, is kept.
        if (currentPrices == null) {
            currentPrices = Promos.CURRENT_PROMOS.getCurrentPromo(context).promo;
        }
        // Each call creates a new adapter and reattaches the click listener to the list.
        priceOptionsAdapter = new PriceChooserPriceOptionsAdapter(context, currentPrices.prices);
        priceList.setAdapter(priceOptionsAdapter);
        priceList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId)
    {
        selectedPricePosition = position;
        view.setSelected(true);

        Price selectedPrice = priceOptionsAdapter.getItem(position);
        priceSelectedListener.onPriceSelected(selectedPrice);

        // The price holds a resource id, so it is resolved to the product id string that goes into
        // the event.
        String productId = context.getString(selectedPrice.productIdResId);
        CoachBaseApi.eventTracker("native_buyscreen_price_chooser", productId).send();

        PurchaseScreenPages pages = PAGE_RESOURCE_MAP.get(priceOptionsAdapter.getItemNameResIdForPosition(position));
        pagerAdapter.setPages(pages);
        pagerAdapter.notifyDataSetChanged();
        // New pages are in place, and getItemPosition returns POSITION_NONE, so the pager
        // re-creates every page and is sent back to the first one.
        priceChooserPager.setCurrentItem(0);

        int selectedDotDrawable = pages.getSelectedDotDrawable();
        setUpPageIndicatorDots(selectedDotDrawable);
    }

    private void setUpPageIndicatorDots(int selectedDotDrawable) 
    {
        // Sized to the current page count; every dot gets the same drawable, and only the selected
        // state tells them apart.
        indicatorDots = new ImageView[pagerAdapter.getCount()];
        indicatorDotsLayout.removeAllViews();
        // Add indicators.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            indicatorDots[i] = new ImageView(context);
            indicatorDots[i].setImageDrawable(getResources().getDrawable(selectedDotDrawable));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int spacingXSmall = (int) context.getResources().getDimension(R.dimen.spacing_xsmall);
            params.setMargins(spacingXSmall, 0, spacingXSmall, 0);
            indicatorDotsLayout.addView(indicatorDots[i], params);
        }

        // Select the first item.
        indicatorDots[0].setSelected(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) 
    {
        // Leaves only the dot at the shown page's index selected; for a 3-page set on page 1, the
        // dots read false, true, false.
        for (int i = 0; i < indicatorDots.length; i++) {
            indicatorDots[i].setSelected(i == position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void activateSubscription()
    {
        // Called by the coupon controller's callback; it sets the two flags to true and false,
        // starts the main app intent and closes this screen.
        NoomIntegrationUtils.setProAndPlatinum(context, true, false);
        context.startActivity(NoomLauncher.getIntentToLaunchNoom(context));
        context.finish();
    }

    @Override
    public void applyDiscount(String couponCode, int discountRate, Promo prices)
    {
        currentPrices = prices;
        appliedCouponCode = couponCode;
        initializePrices();
        couponButtonController.initializeCouponCodeClaimButton(couponCode);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // A debug menu is added only in debug mode; otherwise no items are inflated.
        DebugMenuHelper.addDebugMenuIfInDebugMode(inflater, menu, R.menu.debug_go_pro_menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return DebugMenuHelper.handleDebugMenuClickIfInDebugMode(getActivity(), item);
    }
}
