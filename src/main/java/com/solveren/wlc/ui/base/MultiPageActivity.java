/*
 * Runs a step-by-step flow of fragment pages inside one container, showing one page at a time and
 * moving forward or back through an ordered list that a subclass supplies with showPages. Each
 * move goes through showPage, which picks a slide direction, swaps the fragment, updates the up
 * button and title, hides the keyboard and then notifies the onPageChanging hook. The current
 * index survives re-creation: it is saved in the state bundle and read back in onCreate, before a
 * subclass calls showPages. Pages that implement Page can block forward or back moves, and hosted
 * fragments reach the activity through MultiPageHostedFragment.
 */
package com.solveren.wlc.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.solveren.android.common.SoftKeyboardHelper;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiPageActivity extends BaseFragmentActivity implements View.OnClickListener  {

	private static final String CURRENT_PAGE_TAG = "current_page";
	private static final String CURRENT_PAGE = "CURRENT_PAGE";

	
	/**
	 * Ordered pages; the position in this list is the page index used by currentPageIndex,
	 * titleOverrides and showPage.
	 */
	private List<Fragment> pages = new ArrayList<Fragment>();
	
	protected int currentPageIndex = 0;

	/**
	 * When false, the back key is still consumed by onKeyDown but does nothing.
	 */
	private boolean allowBackButton = true;
	
	protected boolean firstFragmentHasBackEnabled = true;
	protected boolean hasBackEnabled = true;
	private String defaultTitle;


	/**
	 * Maps a page index to a string resource id; pages with no entry use defaultTitle.
	 */
	protected Map<Integer, Integer> titleOverrides;
	protected ActivityDecorator decorator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			currentPageIndex = savedInstanceState.getInt(CURRENT_PAGE);
		}
		
		titleOverrides = new HashMap<Integer, Integer>();
		initUi();
	}
	
	protected void initUi() {
		decorator = new ActivityDecorator(this)
				.setDisplayHomeAsUpEnabled(hasBackEnabled && firstFragmentHasBackEnabled)
				.setupContentLayout(R.layout.multi_page_activity_layout);
		// The default title is taken once, right after layout setup, so later per-page titles set
		// on the decorator do not replace it.
		defaultTitle = null;
		CharSequence candidateTitle = decorator.getTitle();
		if (candidateTitle != null) {
			defaultTitle = candidateTitle.toString();
		}
	}

	/**
	 * The caller's list is kept as given, not copied, and must support set. After re-creation the
	 * fragment manager already holds a fragment under CURRENT_PAGE_TAG, and putting it into the
	 * list keeps that instance and its state instead of swapping in a fresh one.
	 */
	protected void showPages(List<Fragment> pages) {
		this.pages = pages;
		
		Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(CURRENT_PAGE_TAG);
		if (existingFragment != null) {
			this.pages.set(currentPageIndex, existingFragment);
		}
		
		showPage(currentPageIndex);
	}

	protected void showPage(int position) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Direction is decided before currentPageIndex is updated. Moving from 2 to 3, or showing
		// 0 when already at 0, uses the forward slide; moving from 3 to 2 uses the back slide.
		if (currentPageIndex <= position){
			ft.setCustomAnimations(R.anim.slide_in,R.anim.slide_out,0,0);
		} else {
			ft.setCustomAnimations(R.anim.slide_in_back,R.anim.slide_out_back,0,0);
		}
		
		ft.replace(R.id.page_container, getPage(position), CURRENT_PAGE_TAG);
		ft.commit();
		
		int previousPageIndex = currentPageIndex;
		this.currentPageIndex = position;
		
		// The first page shows the up button only when both flags are true; other pages depend on
		// hasBackEnabled alone.
		if (currentPageIndex == 0) {
			this.decorator
					.setDisplayHomeAsUpEnabled(hasBackEnabled
							&& firstFragmentHasBackEnabled ? true : false);
		} else {
			this.decorator.setDisplayHomeAsUpEnabled(hasBackEnabled);
		}
		
		maybeUpdateTitleText();
		
		SoftKeyboardHelper.hide(this);
		
		onPageChanging(position, previousPageIndex);
	}
	
	protected void onPageChanging(int toPageIndex, int fromPageIndex) {
		// subclasses can overwrite.
	}

	/**
	 * If there is neither an override nor a default title, the title from the previous page stays.
	 */
	protected void maybeUpdateTitleText() {
		Integer titleOverride = titleOverrides.get(currentPageIndex);
		if (titleOverride != null) {
			setActionbarTitle(getString(titleOverride));
		}
		else if (defaultTitle != null) {
			setActionbarTitle(defaultTitle);
		}
	}
	
	public void showPreviousPage() {
		// Going back from the first page closes the activity.
		if (currentPageIndex == 0) {
			finish();
		} else {
			showPage(currentPageIndex - 1);
		}
	}
	
	public void showNextPageIfAllowed() {
		boolean allowNext = true;
		Fragment fragment = getCurrentPage();
		if (fragment instanceof Page) {
			allowNext = ((Page) fragment).onPageForward();
		}
		if (allowNext) {
			showNextPage();
		}
	}
	
	public void showPreviousPageIfAllowed() {
		boolean allowBack = true;
		Fragment fragment = getCurrentPage();
		if (fragment instanceof Page) {
			allowBack = ((Page)fragment).onPageBackward();
		}
		if (allowBack) {
			showPreviousPage();
		}
	}
	
	public void showNextPage() {
		// On the last page, moving forward calls onLastClick, which by default finishes the
		// activity.
		if (currentPageIndex == pages.size() - 1) {
			onLastClick();
		} else {
			showPage(currentPageIndex + 1);
		}
		this.decorator.setDisplayHomeAsUpEnabled(hasBackEnabled);
	}
	
	public void simulateFinish() {
		onLastClick();
	}
	
	public void showLastPage() {
		// With an empty list this asks for index -1, and List.get throws.
		showPage(pages.size() - 1);
	}
	
	public List<Fragment> getPages() {
		return pages;
	}

	public Fragment getPage(int position) {
		return pages.get(position);
	}
	
	public Fragment getCurrentPage() {
		return getPage(currentPageIndex);
	}
	
	/**
	 * Example: with hasBackEnabled true, on page 0 and an argument of false, the up button is
	 * hidden; on page 1 it stays shown.
	 */
	protected void setFirstFragmentHasBackEnabled(boolean hasBackEnabled) {
		firstFragmentHasBackEnabled = hasBackEnabled;
		this.decorator
			.setDisplayHomeAsUpEnabled(this.hasBackEnabled
		&& (currentPageIndex != 0 || firstFragmentHasBackEnabled));
	}

	protected void setActionbarTitle(String actionbarTitle) {
		this.decorator.setTitle(actionbarTitle);
	}
	
	protected void setTitleOnPage(int pageNum, int titleResId) {
		titleOverrides.put(pageNum, titleResId);
	}
	
	protected void onLastClick(){
		finish();
	}
	
	@Override
	public void onClick(View v) {
		showNextPageIfAllowed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The up button closes the whole activity; it does not step back one page as the back key
		// does.
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (allowBackButton) {
				showPreviousPageIfAllowed();
			}
			// The back key is reported as handled even when allowBackButton is false, so the
			// system never applies its default back behaviour here.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void allowBackButton(boolean allow) {
		allowBackButton = allow;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(CURRENT_PAGE, currentPageIndex);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Base for page fragments; every helper checks for null because getActivity returns null once
	 * the fragment is detached, and the cast fails if the host is not a MultiPageActivity.
	 */
	public static class MultiPageHostedFragment extends BaseFragment {
		
		protected MultiPageActivity getMultiPageActivity() {
			return (MultiPageActivity) getActivity();
		}
		
		protected void showNextPage() {
			MultiPageActivity activity = getMultiPageActivity();
			if (activity != null) {
				activity.showNextPage();
			}
		}

		protected void showNextPageIfAllowed() {
			MultiPageActivity activity = getMultiPageActivity();
			if (activity != null) {
				activity.showNextPageIfAllowed();
			}
		}
		
		protected void showPreviousPage() {
			MultiPageActivity activity = getMultiPageActivity();
			if (activity != null) {
				activity.showPreviousPage();
			}
		}

		protected void showLastPage() {
			MultiPageActivity activity = getMultiPageActivity();
			if (activity != null) {
				activity.showLastPage();
			}
		}

		protected void simulateFinish() {
			MultiPageActivity activity = getMultiPageActivity();
			if (activity != null) {
				activity.simulateFinish();
			}
		}

		protected void allowBackButton(boolean allow) {
			MultiPageActivity activity = getMultiPageActivity();
			if (activity != null) {
				activity.allowBackButton(allow);
			}
		}
		
	}
	
	/**
	 * Some pages may require validation on forward / backward transitions 
	 * and this interface allows the user of this activity to perform such validations.
	 * For example "next" button will navigate to the next page only if the current page
	 * passes user input validations.
	 *
	 */
	public interface Page {
		public boolean onPageForward();
		public boolean onPageBackward();
	}
}
