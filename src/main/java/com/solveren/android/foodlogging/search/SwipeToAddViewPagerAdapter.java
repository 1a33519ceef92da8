/*
 * Supplies the two pages of the swipe-to-add pager. Position 0 is the left page: it shows the
 * portion text on a background tinted by food type. Every other position gets the right page,
 * whose touches are handed to an outer container view. Each page is inflated in instantiateItem,
 * added to the pager and returned as its own key, so isViewFromObject is an identity check and
 * destroyItem simply removes the view.
 */
package com.solveren.android.foodlogging.search;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveren.android.foodlogging.FoodTypeUtils;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.resources.R;

public class SwipeToAddViewPagerAdapter extends PagerAdapter {

    /**
     * Alpha 204 out of 255 leaves the tinted background about 80% opaque (204 / 255 = 0.8).
     */
    private static final int BACKGROUND_ALPHA = 204;
    /**
     * Only positions 0 and 1 exist; instantiateItem treats any position other than 0 as the right
     * page.
     */
    private static final int NUMBER_OF_PAGES = 2;

    /**
     * The view that receives touches from the right page.
     */
    private View container;
    private final LayoutInflater inflater;
    private final String portionString;
    private final FoodType foodType;

    public SwipeToAddViewPagerAdapter(View container, FoodType foodType, Context context, String portionString) {
        this.container = container;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.portionString = portionString;
        this.foodType = foodType;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        RelativeLayout pageLayout;
        switch (position) {
            case 0:
                // Inflated without a parent; it is attached to the pager by addView below.
                pageLayout = (RelativeLayout) inflater.inflate(R.layout.swipe_to_add_page_left, null);
                TextView portionText = (TextView) pageLayout.findViewById(R.id.swipe_to_add_view_portion_text);
                portionText.setText(portionString);
                pageLayout.setBackgroundResource(FoodTypeUtils.colorForFoodType(foodType));
                // The alpha is applied to the drawable set on the line above, not to the page
                // view, so the page's text and icons stay opaque.
                pageLayout.getBackground().setAlpha(BACKGROUND_ALPHA);
                break;
            default:
                pageLayout = (RelativeLayout) inflater.inflate(R.layout.swipe_to_add_page_right, null);
                pageLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Whatever the container returns decides whether this page consumes the
                        // touch.
                        return container.onTouchEvent(event);
                    }
                });
        }
        // PagerAdapter requires instantiateItem to add the page to the pager itself.
        view.addView(pageLayout);
        return pageLayout;
    }

    @Override
    public int getCount() {
        return NUMBER_OF_PAGES;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
