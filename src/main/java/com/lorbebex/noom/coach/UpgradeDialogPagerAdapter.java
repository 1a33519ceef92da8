/*
 * Builds each upgrade page by inflating upgrade_dialog_page and filling its image, headline and
 * text from three static arrays at the page position, then marks that position's indicator circle
 * with a grey background. getCount returns IMAGES.length, or pageAvailableInEs (2) when
 * NoomLocalizationUtils.isSpanishSpeaker() is true, and in that case instantiateItem also trims
 * the indicator row.
 */
package com.lorbebex.noom.coach;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbebex.common.android.utils.NoomLocalizationUtils;
import com.lorbebex.resources.R;

public class UpgradeDialogPagerAdapter extends PagerAdapter {

    /**
     * IMAGES, HEADLINES and TEXTS are read at the same position, so they are kept parallel.
     */
    private static final int[] IMAGES = new int[]{};

    private static final int[] HEADLINES = new int[]{};

    private static final int[] TEXTS = new int[]{};

    private LayoutInflater inflater;

    public UpgradeDialogPagerAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View page = inflater.inflate(R.layout.upgrade_dialog_page, null);
        ImageView image = (ImageView)page.findViewById(R.id.upgrade_dialog_page_image);
        image.setImageResource(IMAGES[position]);
        TextView headline = (TextView)page.findViewById(R.id.upgrade_dialog_page_headline);
        headline.setText(HEADLINES[position]);
        TextView text = (TextView)page.findViewById(R.id.upgrade_dialog_page_text);
        text.setText(TEXTS[position]);
        ViewGroup circles = (ViewGroup)page.findViewById(R.id.upgrade_dialog_page_indicators);
        View circle = circles.getChildAt(position);
        circle.setBackgroundResource(R.drawable.circle_grey_light);

        if (NoomLocalizationUtils.isSpanishSpeaker()) {
            // Keeps pageAvailableInEs circles by removing the rest starting at index 1; with five
            // circles, three are removed (indexes 1 to 3), leaving the first and last.
            int pageToRemove = circles.getChildCount() - pageAvailableInEs;
            circles.removeViews(1, pageToRemove);
        }

        // The page itself is returned as the key, which is why isViewFromObject compares by
        // identity.
        collection.addView(page);

        return page;
    }

    private static final int pageAvailableInEs = 2;

    @Override
    public int getCount() {
        // for spanish user we reduce available pages
        return NoomLocalizationUtils.isSpanishSpeaker() ? pageAvailableInEs : IMAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
