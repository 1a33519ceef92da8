/*
 * A two-page pager that logs a search result when the user swipes onto its left page. The page
 * transformer watches for the left page to settle at position 0. It then notifies the listener and
 * plays a fade-out that briefly swaps the plus icon for the portion text. Finally it jumps back to
 * page 1 without a scroll animation. setUp must run first, because it builds the adapter and
 * stores the result passed to the listener. A listener must also be set before the first swipe,
 * since it is called without a null check. isAnimationInProcess is shared between the transformer
 * and the animation callbacks.
 */
package com.solveren.android.foodlogging.search;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solveren.android.foodlogging.fooddatabase.SearchResult;
import com.lorbebex.resources.R;

public class SwipeToAddView extends ViewPager {

    /**
     * Fade-out length in milliseconds; it overrides whatever duration the animation resource
     * declares.
     */
    private static final int ANIMATION_DURATION = 800;
    /**
     * True from the animation's start until its end, so repeated transformPage calls at position 0
     * do not log the same result again.
     */
    private boolean isAnimationInProcess;

    public interface SwipeToAddListener {
        void swipeToLogItem(SearchResult searchResult);
    }

    private SearchResult searchResult;
    private SwipeToAddListener swipeToAddListener;

    public SwipeToAddView(Context context) {
        super(context);
        init();
    }

    public SwipeToAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Logging is driven from the transformer rather than from a page-change listener.
        setPageTransformer(true, new SwipeToAddViewPageTransformer());
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Each call replaces the adapter, rebuilding both pages for the new result.
     */
    public void setUp(View container, Context context, SearchResult searchResult) {
        this.searchResult = searchResult;
        setAdapter(new SwipeToAddViewPagerAdapter(container, searchResult.getFoodType(), context, searchResult.getPortionString(context)));
    }

    public void setSwipeToAddListener(SwipeToAddListener swipeToAddListener) {
        this.swipeToAddListener = swipeToAddListener;
    }

    private class SwipeToAddViewPageTransformer implements ViewPager.PageTransformer {

        /**
         * ViewPager calls this for every attached page on each scroll step. Position 0 means the
         * page is fully centred, and adapter page 0 is the left page, so the check below fires
         * once the user has swiped all the way onto it.
         */
        @Override
        public void transformPage(final View view, float position) {

            // trigger logging when first page visible
            if (view == findViewById(R.id.swipe_to_add_page_left) && position == 0f && !isAnimationInProcess) {

                    // Both views are looked up inside the left page, which the adapter inflates
                    // and fills with the portion string.
                    final View portionTextView = view.findViewById(R.id.swipe_to_add_view_portion_text);
                    final View plusIcon = view.findViewById(R.id.swipe_to_add_view_plus_icon);

                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_out);
                    animation.setDuration(ANIMATION_DURATION);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            portionTextView.setVisibility(VISIBLE);
                            plusIcon.setVisibility(GONE);
                            // The listener is notified at animation start, so the item is logged
                            // before the visual feedback ends.
                            swipeToAddListener.swipeToLogItem(searchResult);
                            isAnimationInProcess = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Jumping back to page 1 without smooth scrolling makes the right page
                            // current again, ready for another swipe.
                            setCurrentItem(1, false);
                            // Makes sure the page is fully opaque when it is next shown.
                            view.setAlpha(1.0f);
                            portionTextView.setVisibility(GONE);
                            plusIcon.setVisibility(VISIBLE);
                            // Cleared only after resetting the page, so the jump back cannot
                            // retrigger logging mid-animation.
                            isAnimationInProcess = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    view.startAnimation(animation);
                }
        }
    }
}
