/*
 * Full-page fragment showing a headline, a bold body text and an image, each given as a resource
 * id. newInstance stores the three ids in the arguments, and onCreateView reads them back through
 * getResourceIdFromIntent. onSaveInstanceState copies the argument values into the saved state,
 * where that method can also find them.
 */
package com.solveren.wlc.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.wlc.ui.base.BaseFragment;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

public class FlexibleStaticUiFragment extends BaseFragment {

    /**
     * These keys are shared by the arguments bundle and the saved instance state.
     */
    protected static final String HEADLINE_RESID_INTENT_CODE = "HEADLINE_RESID_INTENT_CODE";
    protected static final String TEXT_RESID_INTENT_CODE = "TEXT_RESID_INTENT_CODE";
    protected static final String IMAGE_RESID_INTENT_CODE = "IMAGE_RESID_INTENT_CODE";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must be non-null here; newInstance guarantees that.
        int headlineResId = getResourceIdFromIntent(savedInstanceState, HEADLINE_RESID_INTENT_CODE);
        int textResId = getResourceIdFromIntent(savedInstanceState, TEXT_RESID_INTENT_CODE);
        int imageResId = getResourceIdFromIntent(savedInstanceState, IMAGE_RESID_INTENT_CODE);

        View rv = inflater.inflate(R.layout.flexible_static_fragment, container, false);

        TextView headlineView = (TextView) rv.findViewById(R.id.flexible_static_headline);
        headlineView.setText(headlineResId);
        CustomFontView bodyView = (CustomFontView) rv.findViewById(R.id.flexible_static_text);
        bodyView.setText(textResId, CustomFont.BOLD);
        ImageView imageView = (ImageView) rv.findViewById(R.id.flexible_static_image);
        imageView.setImageResource(imageResId);

        return rv;
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so 0 means absent. A nonzero argument wins;
     * otherwise the saved state is used, and 0 comes back if neither holds the key.
     */
    private int getResourceIdFromIntent(Bundle savedInstanceState, String intentCode) {
        int resId = getArguments().getInt(intentCode);
        if (resId == 0 && savedInstanceState != null) {
            resId = savedInstanceState.getInt(intentCode);
        }
        return resId;
    }



    /**
     * This is the only shown way to set the arguments the fragment relies on. A plain constructor
     * leaves them null.
     */
    public static FlexibleStaticUiFragment newInstance(int headlineResId, int textResId, int imageResId) {
        Bundle extras = new Bundle();
        extras.putInt(HEADLINE_RESID_INTENT_CODE, headlineResId);
        extras.putInt(TEXT_RESID_INTENT_CODE, textResId);
        extras.putInt(IMAGE_RESID_INTENT_CODE, imageResId);

        FlexibleStaticUiFragment fragment = new FlexibleStaticUiFragment();
        fragment.setArguments(extras);
        return fragment;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The values come from the arguments, not from the views.
        outState.putInt(HEADLINE_RESID_INTENT_CODE, getArguments().getInt(HEADLINE_RESID_INTENT_CODE));
        outState.putInt(TEXT_RESID_INTENT_CODE, getArguments().getInt(TEXT_RESID_INTENT_CODE));
        outState.putInt(IMAGE_RESID_INTENT_CODE, getArguments().getInt(IMAGE_RESID_INTENT_CODE));

        super.onSaveInstanceState(outState);
    }
}
