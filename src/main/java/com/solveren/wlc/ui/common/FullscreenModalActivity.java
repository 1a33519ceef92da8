/*
 * Base for activities that show one content card sliding over a blank page in a vertical pager.
 * Page 0 is an empty fragment, and page 1 is a ModalCardFragment built from the intent extras.
 * After the first layout the pager animates to page 1, and finish animates it back to page 0. When
 * scrolling settles on page 0, whether after finish or a user swipe, reallyFinish notifies the
 * fragments, ends the activity and fades the background.
 */
package com.solveren.wlc.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solveren.android.common.ViewUtils;
import com.solveren.common.android.VerticalViewPager;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.base.FragmentUtils;
import com.lorbebex.resources.R;

public abstract class FullscreenModalActivity extends BaseFragmentActivity implements ModalCardFragment.ModalCardCallback {

    /**
     * Blank placeholder for page 0, so settling there means the card has been dismissed.
     */
    public static class NoopFragment extends BaseFragment {

    }

    private VerticalViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modal_screen);

        viewPager = (VerticalViewPager) findViewById(R.id.modal_view_pager);

        final Fragment noopFragment = new NoopFragment();
        final ModalCardFragment contentCardFragment = new ModalCardFragment();
        // The card gets the activity's intent extras as its arguments and reports back through
        // this activity.
        contentCardFragment.setArguments(getIntent().getExtras());
        contentCardFragment.setCallback(this);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                if (i==0) {
                    return noopFragment;
                }
                return contentCardFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Settling on page 0 reaches reallyFinish here. The only other caller is finish,
                // when the pager is already on page 0.
                if (state== ViewPager.SCROLL_STATE_IDLE && viewPager.getCurrentItem() == 0) {
                    reallyFinish();
                }
            }
        });

        ViewUtils.setOnLayoutDoneListener(viewPager, new ViewUtils.OnLayoutDoneListener() {
            @Override
            public void onLayoutDone(View view) {
                // Slides in only while still on page 0, so a later layout pass does not animate
                // again.
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(1, true);
                }
            }
        });

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (viewPager != null && viewPager.getAdapter() != null) {
            // Asks the pager to rebuild its pages after state is restored.
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        // Callers of finish get the slide-out first; the activity only really finishes when the
        // pager settles on page 0, or at once if the pager is already on page 0.
        if (viewPager.getCurrentItem() == 0) {
            reallyFinish();
            return;
        }
        viewPager.setCurrentItem(0, true);
    }

    private void reallyFinish() {
        FragmentUtils.notifyFragmentsOfActivityFinish(this);
        // super.finish is called directly because this class's finish only starts the slide-out.
        super.finish();
        overridePendingTransition(0, R.anim.full_screen_modal_background_alpha_out);
    }

    @Override
    public void onContentCardCreated(View rootView, int numberOfExistingCards) {
        // Tapping anywhere on the card's root runs finish, which slides the card away.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
