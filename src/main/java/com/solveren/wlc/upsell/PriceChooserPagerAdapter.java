/*
 * Feeds the buy-screen pager from one PurchaseScreenPages set. Each page takes its background,
 * image and HTML text from the set by position, and only the first page shows a headline. setPages
 * swaps the set, and getItemPosition always returns POSITION_NONE, so notifyDataSetChanged drops
 * every current page and rebuilds it from the new set.
 */
package com.solveren.wlc.upsell;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

public class PriceChooserPagerAdapter extends PagerAdapter
{
    private PurchaseScreenPages pages;
    private Context context;
    private LayoutInflater inflater;

    public PriceChooserPagerAdapter(Context context, PurchaseScreenPages pages)
    {
        this.context = context;
        this.pages = pages;
        this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged for the pager to
     * rebuild.
     */
    public void setPages(PurchaseScreenPages pages)
    {
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) 
    {
        // Inflated without a parent; the page is attached to the collection by hand before
        // returning.
        View page = inflater.inflate(R.layout.price_chooser_page, null);
        page.setBackgroundResource(pages.getBackgroundColor());

        ImageView image = (ImageView) page.findViewById(R.id.price_chooser_page_image);
        // The image and text lists are indexed by position, so each needs at least getCount()
        // entries.
        image.setImageResource(pages.getPageImages().get(position));

        renderHeadline(page, position);

        CustomFontView text = (CustomFontView) page.findViewById(R.id.price_chooser_page_text);
        String string = context.getString(pages.getPageTexts().get(position));
        // The string resource is parsed as HTML, so markup in it is rendered as styled spans.
        text.setText(Html.fromHtml(string), TextView.BufferType.SPANNABLE);

        collection.addView(page);
        return page;
    }

    @Override
    public int getCount() 
    {
        return pages.getCount();
    }

    private void renderHeadline(View page, int position)
    {
        CustomFontView headline = (CustomFontView) page.findViewById(R.id.price_chooser_page_headline);
        // Pages after the first hide the headline entirely, so only position 0 shows it.
        if (position > 0) {
            headline.setVisibility(View.GONE);
        } else {
            headline.setTextColorId(pages.getHeadlineFontColor());
            headline.setText(pages.getFirstPageHeadline());
        }
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Forces every existing page to be destroyed and rebuilt on notifyDataSetChanged instead
        // of keeping stale content.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) 
    {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) 
    {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }
}
