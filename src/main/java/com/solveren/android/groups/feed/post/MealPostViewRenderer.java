/*
 * Renders a meal post: it inflates the layout, builds the food list as styled text, shows the
 * poster's message if there is one, and loads the meal photo. The collapsePictures flag picks the
 * form. The compact feed form is comma-separated and line-limited, with no header or bullets. The
 * expanded form has the meal's time slot as a header, one bulleted food per line, and a photo that
 * opens full screen when tapped. Green foods are sorted first and coloured green in both forms.
 */
package com.solveren.android.groups.feed.post;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.android.foodlogging.utils.TimeSlotUtils;
import com.solveren.android.groups.decorator.GroupPostDecorator;
import com.solveren.android.groups.feed.FullscreenImageViewActivity;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.groups.model.post.MealGroupPostData;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.calorific.foodlogging.DisplayableFoodEntry;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.resources.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MealPostViewRenderer implements Renderer {

    private final FragmentContext context;

    public MealPostViewRenderer(FragmentContext context) {
        this.context = context;
    }

    @Override
    public void renderPost(ViewGroup container, GroupPostDecorator post, boolean collapsePictures) {
        if (!(post.getPostData() instanceof MealGroupPostData)) {
            return;
        }

        ViewGroup.inflate(context, R.layout.groups_post_meal_layout, container);
        renderMealDescription(container, (MealGroupPostData) post.getPostData(), collapsePictures);
        renderUserMessage(container, post);
        renderImage(container, post, collapsePictures);
    }

    /**
     * Orders green foods before the others and reports every other pair as equal. Because
     * Collections.sort is stable, foods keep their original order within each group, so A, green
     * B, C, green D becomes B, D, A, C.
     */
    private static final Comparator<DisplayableFoodEntry> GREEN_FIRST_COMPARATOR = new Comparator<DisplayableFoodEntry>() {
        @Override
        public int compare(DisplayableFoodEntry a, DisplayableFoodEntry b) {
            boolean aIsGreen = a.isGreen();
            boolean bIsGreen = b.isGreen();
            if (aIsGreen == bIsGreen) {
                return 0;
            } else {
                return aIsGreen ? -1 : +1;
            }
        }
    };

    private void renderMealDescription(ViewGroup container, MealGroupPostData mealData, boolean collapsePictures) {
        final TextView descriptionView = (TextView) container.findViewById(R.id.groups_post_meal_description);

        final SpannableStringBuilder builder = new SpannableStringBuilder();
        final int green = context.getResources().getColor(R.color.apple);
        String delimiter;
        // Collapsed posts cap the line count from an integer resource and end with an ellipsis, so
        // the comma-separated list fits the feed.
        if (collapsePictures) {
            descriptionView.setMaxLines(context.getResources().getInteger(R.integer.groups_small_post_lines));
            descriptionView.setEllipsize(TextUtils.TruncateAt.END);

            // Do not need new line
            delimiter = ", ";
        } else {
            builder.append(TimeSlotUtils.getSlotLongName(mealData.getTimeSlot(), context));
            builder.append("\n");

            delimiter = "\n";
        }
        final List<DisplayableFoodEntry> foods = mealData.getDisplayableFoodEntryList();
        // The list returned by the post data is sorted in place.
        Collections.sort(foods, GREEN_FIRST_COMPARATOR);

        for (int i = 0; i < foods.size(); i++) {
            DisplayableFoodEntry food = foods.get(i);

            // Start offset of this food's title, so the colour and bullet spans cover exactly the
            // title and not the delimiter appended after it.
            int currItemStart = builder.length();

            builder.append(food.getTitle());

            BulletSpan bulletSpan = new BulletSpan(15);

            if (food.isGreen()) {
                builder.setSpan(
                        new ForegroundColorSpan(green),
                        currItemStart,
                        builder.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // Green foods also get a green bullet in place of the default one, and both
                // bullets use a 15 pixel gap.
                bulletSpan= new BulletSpan(15, green);
            }

            // Bullets are applied only in expanded form, where the newline delimiter makes each
            // food its own paragraph.
            if (!collapsePictures) {
                builder.setSpan(
                        bulletSpan,
                        currItemStart,
                        builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The delimiter goes only between items, so the text never ends with a trailing comma
            // or newline.
            if (i != foods.size() - 1) {
                builder.append(delimiter);
            }
        }

        descriptionView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    private void renderUserMessage(ViewGroup container, GroupPostDecorator post) {
        if (!StringUtils.isEmpty(post.getMessage())) {
            container.findViewById(R.id.groups_post_user_message).setVisibility(View.VISIBLE);
            ((TextView)container.findViewById(R.id.groups_post_user_message_text)).setText(post.getMessage());
        }
    }

    private void renderImage(ViewGroup container, GroupPostDecorator post, boolean collapsePictures) {
        // Image
        if (!StringUtils.isEmpty(post.getImageURL())) {
            ImageView view = (ImageView) container.findViewById(R.id.groups_post_image);
            view.setVisibility(View.VISIBLE);

            PicassoImageLoader.getPicasso(context)
                    .load(post.getImageURL())
                    .into(view);

            // Only expanded posts open the image full screen, and the URL is passed under the
            // "URL" extra.
            if (!collapsePictures) {
                final String imageURL = post.getImageURL();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, FullscreenImageViewActivity.class);
                        intent.putExtra("URL", imageURL);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

}
