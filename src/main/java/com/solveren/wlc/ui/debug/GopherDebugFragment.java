/*
 * Builds a debug menu of four gopher demos and shows each one through the shared GopherManager.
 * handleItemClick maps a tapped title id to one of three show methods. Each method builds the same
 * content, centered text above a two-button StackedButton, with its own click listeners and passes
 * it to a fresh builder from the manager. The manager is fetched in onViewCreated, so item clicks
 * must arrive only after the view exists.
 */
package com.solveren.wlc.ui.debug;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solveren.wlc.ui.common.GopherManager;
import com.lorbebex.noom.ui.StackedButton;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

public class GopherDebugFragment extends AbstractDebugFragment {

	private GopherManager manager;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		manager = GopherManager.getInstance(context);
	}

	@Override
	protected List<DebugAdapter.DebugItem> getDebugItems() {
		int[] dialog_title_res_ids = new int[] { R.string.debug_gophers_simple, R.string.debug_gophers_stacked,
				R.string.debug_gophers_stacked_offset, R.string.debug_gophers_stacked_dismiss };
		ArrayList<DebugAdapter.DebugItem> items = new ArrayList<DebugAdapter.DebugItem>();
		addItemsFromTitleResIds(items, R.string.debug_dialog_gophers, dialog_title_res_ids);
		return items;
	}

	@Override
	protected boolean handleItemClick(int titleResId) {
		boolean handled = false;
		// Reset before every branch so that the depth of 5 set for the offset demo does not carry
		// over into later demos.
		manager.setAdditionalDepth(0);
		if (titleResId == R.string.debug_gophers_simple) {
			showSimpleGopher();
		} else if (titleResId == R.string.debug_gophers_stacked) {
			showStackedGopher();
		} else if (titleResId == R.string.debug_gophers_stacked_offset) {
			// The offset demo differs from the plain stacked one only in this extra depth. Gophers
			// opened from its "Make another one" button do not pass through handleItemClick, so
			// nothing resets the depth between them.
			manager.setAdditionalDepth(5);
			showStackedGopher();
		} else if (titleResId == R.string.debug_gophers_stacked_dismiss) {
			showStackedGopherWithGlobalDismiss();
		} else {
			// Unknown ids report false so the caller can treat the click as unhandled.
			return handled;
		}
		return true;
	}

	private void showSimpleGopher() {
		// Final so the listener below can reach builder.actions and dismiss the gopher that this
		// builder shows.
		final GopherManager.Builder builder = manager.createBuilder();
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				builder.actions.dismiss();
			}
		};

		View contents = getBasicGopherLayout( //
				"I am a gopher!!!", //
				"Dismiss me", close, //
				"...me too", close);
		builder.withContent(contents).show();
	}
	
	private void showStackedGopher() {
		View.OnClickListener makeAnother = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recurses into this method on each tap, so every press adds one more gopher while
				// the earlier ones stay open. Each level gets its own builder and its own close
				// listener.
				showStackedGopher();
			}
		};
		final GopherManager.Builder builder = manager.createBuilder();
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.actions.dismiss();
			}
		};
		View contents = getBasicGopherLayout( //
				"I am a stackable gopher!!!", //
				"Make another one", makeAnother, //
				"...or dismiss", close);
		builder.withContent(contents).show();
	}

	private void showStackedGopherWithGlobalDismiss() {
		View.OnClickListener makeAnother = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStackedGopherWithGlobalDismiss();
			}
		};
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes every gopher through the manager at once, so this variant needs no
				// builder reference and creates its builder inline below.
				manager.dismissAllDialogs();
			}
		};
		View contents = getBasicGopherLayout( //
				"I am a gopher!!!", //
				"Make another one", makeAnother, //
				"...or dismiss ALL", close);
		manager.createBuilder().withContent(contents).show();
	}

	private View getBasicGopherLayout( //
			String text, //
			String buttonOneText, View.OnClickListener buttonOneClick, //
			String buttonTwoText, View.OnClickListener buttonTwoClick) {

		// The outer frame fills its parent so the text can be centered and the buttons pinned to
		// the bottom edge.
		FrameLayout outer = new FrameLayout(context);
		outer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		TextView inner = new TextView(context);
		inner.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		inner.setText(text);

		outer.addView(inner);

		// and() returns to the StackedButton, so one chain puts the first text and listener on the
		// positive button and the second pair on the negative one.
		StackedButton stackedButton = new StackedButton(context).getPositiveButton().setText(buttonOneText)
				.setOnClickListener(buttonOneClick).and().getNegativeButton().setText(buttonTwoText)
				.setOnClickListener(buttonTwoClick).and();

		int smallSpacing = context.getResources().getDimensionPixelOffset(R.dimen.spacing_small);
		int mediumSpacing = context.getResources().getDimensionPixelOffset(R.dimen.spacing_medium);

		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		buttonParams.rightMargin = mediumSpacing;
		buttonParams.leftMargin = mediumSpacing;
		buttonParams.bottomMargin = smallSpacing;
		stackedButton.setLayoutParams(buttonParams);

		outer.addView(stackedButton);
		return outer;
	}
}
