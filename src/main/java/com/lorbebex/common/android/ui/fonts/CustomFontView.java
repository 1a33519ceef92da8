package com.lorbebex.common.android.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view in the font its "font" attribute names, like the other CustomFont views.
 */
public class CustomFontView extends TextView {

    public CustomFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor. Without a matching font attribute the default typeface
        // stays.
        if (!isInEditMode()) {
            Typeface customTypeface = FontUtils.getCustomTypefaceFromAttributes(context, attrs);
            if (customTypeface != null) {
                FontUtils.setCustomTypeface(this, customTypeface);
            }
        }
    }

    public void setTypeFace(CustomFont customFont) {
        FontUtils.setCustomTypeface(this, customFont.getTypeface(getContext()));
    }

    /**
     * Sets the text colour from a colour resource.
     */
    public void setTextColorId(int colorResId) {
        setTextColor(getResources().getColor(colorResId));
    }

    /**
     * With isHtml the text is read as HTML markup, for example "<b>2</b> left".
     */
    public void setText(CharSequence text, boolean isHtml) {
        setText(isHtml ? Html.fromHtml(text.toString()) : text);
    }

    public void setText(int textResId, boolean isHtml) {
        setText(getResources().getString(textResId), isHtml);
    }

    /**
     * Shows the HTML text with its bold and italic parts in the given font.
     */
    public void setText(String html, CustomFont styledPartsFont) {
        setText(html, 0, styledPartsFont);
    }

    public void setText(int htmlResId, CustomFont styledPartsFont) {
        setText(getResources().getString(htmlResId), styledPartsFont);
    }

    /**
     * Shows the HTML text with its bold and italic parts in the colour of the colour resource.
     */
    public void setText(String html, int styledPartsColorResId) {
        setText(html, styledPartsColorResId, null);
    }

    /**
     * Shows the HTML text with its bold and italic parts in the colour of the colour resource
     * (none for 0) and in the font (none for null).
     */
    public void setText(String html, int styledPartsColorResId, CustomFont styledPartsFont) {
        Spannable text = new SpannableStringBuilder(Html.fromHtml(html));
        for (StyleSpan styleSpan : text.getSpans(0, text.length(), StyleSpan.class)) {
            int start = text.getSpanStart(styleSpan);
            int end = text.getSpanEnd(styleSpan);
            if (styledPartsColorResId != 0) {
                text.setSpan(new ForegroundColorSpan(getResources().getColor(styledPartsColorResId)), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (styledPartsFont != null) {
                text.removeSpan(styleSpan);
                text.setSpan(TypefaceSpan.getTypefaceSpan(getContext(), styledPartsFont), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(text);
    }
}
