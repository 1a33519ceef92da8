/*
 * Renders each Price as one list row showing its name, its price and, when one is set, an earlier
 * price drawn with a strike-through. Rows are reused through convertView. It also exposes each
 * row's name resource id, which the price chooser uses as the key for its marketing pages.
 */
package com.solveren.wlc.upsell;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solveren.wlc.promo.model.Price;
import com.lorbebex.resources.R;

import java.util.List;

public class PriceChooserPriceOptionsAdapter extends ArrayAdapter<Price>
{
    private final LayoutInflater inflater;

    public PriceChooserPriceOptionsAdapter(Context context, List<Price> prices)
    {
        // Resource id 0 because getView inflates its own row layout and never uses ArrayAdapter's
        // default one.
        super(context, 0, prices);
        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row;

        // Reuses a recycled row when the list passes one, inflating only when none is available.
        if (convertView == null)
        {
            row = inflater.inflate( R.layout.price_chooser_one_offer_layout, null);
        }
        else
        {
            row = convertView;
        }

        Price price = getItem(position);

        TextView typeView = (TextView) row.findViewById(R.id.price_chooser_offer_type);
        typeView.setText(price.nameResId);

        TextView priceView = (TextView) row.findViewById(R.id.price_chooser_offer_price);
        priceView.setText(price.priceResId);

        TextView strikethroughPriceView = (TextView) row.findViewById(R.id.price_chooser_strikethrough_price);
        // A positive resource id means a struck-through price exists; 0 hides the view, so a
        // recycled row that showed one does not keep showing it.
        if (price.strikeThroughPriceResId > 0) {
            // ORs the strike flag into the existing paint flags, keeping any flags already set.
            strikethroughPriceView.setPaintFlags(strikethroughPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            strikethroughPriceView.setText(price.strikeThroughPriceResId);
            strikethroughPriceView.setVisibility(View.VISIBLE);
        } else {
            strikethroughPriceView.setVisibility(View.GONE);
        }
        return row;
    }

    /**
     * Used as the key into the fragment's page map, so it must match one of those name ids.
     */
    public int getItemNameResIdForPosition(int position)
    {
        return getItem(position).nameResId;
    }
}
