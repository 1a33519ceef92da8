package com.solveren.android.foodlogging.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solveren.android.foodlogging.fooddatabase.SearchResult;
import com.solveren.common.utils.StringUtils;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

/**
 * Builds and reuses row views for food search results.
 */
public class FoodRenderer
{
    private final LayoutInflater inflater;
    private final Context context;

    public FoodRenderer(final Context context)
    {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns a reusable row-view for a food result.
     * 
     * @param convertView A view instance which was previously returned by this class from
     * {@link #getView(View, Object, String, com.lorbebex.calorific.FoodType, String, String, String)} or null
     * @param tag a tag object set on the view returned by this method
     * @param searchFilter the current search filter; the highlighted title is only shown if it is not empty
     * @param foodType a food type - this must be null if the row shall not display swipe-able content
     * @param title the foods title
     * @param htmlTitle the foods title with HTML highlighting, or null
     * @param portionText the foods portion size and unit as text
     * @return the view
     */
    public View getView(View convertView, Object tag, String searchFilter, FoodType foodType,
            String title, String htmlTitle, String portionText)
    {
        View row;

        if (convertView == null) {
            // Inflated without a parent, so the XML root's layout_ attributes are ignored.
            row = inflater.inflate(R.layout.food_search_result_row, null);
        } else {
            row = convertView;
        }

        initRow(row, tag, searchFilter, foodType, title, htmlTitle, portionText);

        return row;
    }

    private void initRow(View row, Object tag, String searchFilter, FoodType foodType, String itemTitle, String originalItemTitle, String portion)
    {
        // The tag is set first. When foodType is non-null, setUp casts it to SearchResult, so the
        // tag must be one then.
        row.setTag(tag);

        setItemTitle(row, searchFilter, itemTitle, originalItemTitle);

        ViewGroup container = (ViewGroup) row.findViewById(R.id.food_search_result_container);
        SwipeToAddView swipeView = (SwipeToAddView) row.findViewById(R.id.swipe_to_add_view);

        // The swipe and portion setup is skipped entirely when the layout has no result container.
        if (container != null) {
            FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            containerLayoutParams.setMargins(0, 0, 0, 0);
            container.setLayoutParams(containerLayoutParams);

            // This is the same object as the container's params. The MATCH_PARENT sizes therefore
            // apply to the container too, and both views share one LayoutParams instance.
            FrameLayout.LayoutParams params = containerLayoutParams;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            swipeView.setLayoutParams(params);

            TextView portionTextView = (TextView) row.findViewById(R.id.food_item_row_portion);
            portionTextView.setText(portion);

            if (foodType != null) {
                View iconHandle = row.findViewById(R.id.food_item_row_handle_icon_placeholder);
                iconHandle.setVisibility(View.INVISIBLE);
                swipeView.setUp(row, context, (SearchResult) tag);
                swipeView.setCurrentItem(1);
            } else {
                // A recycled row stays GONE until a caller makes the swipe view visible again.
                swipeView.setVisibility(View.GONE);
            }
        }
    }

    private void setItemTitle(View row, String filterText, String itemTitle, String originalItemTitle)
    {
        CustomFontView titleView = (CustomFontView) row.findViewById(R.id.food_item_row_title);
        // The plain title is always set first, so a recycled row never keeps an earlier
        // highlighted title. It is replaced only when a filter is active and highlighting exists.
        titleView.setText(itemTitle, TextView.BufferType.SPANNABLE);
        if (!StringUtils.isEmpty(filterText) && originalItemTitle != null) {
            titleView.setText(Html.fromHtml(originalItemTitle), TextView.BufferType.SPANNABLE);
        }
    }

}
