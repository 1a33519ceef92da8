/*
 * An ImageView that recolours its drawable to a single tint while keeping alpha, so the shape
 * stays and only the colour changes. The tint comes from the tintColor XML attribute, defaulting
 * to white, or from setTintColor with a colour resource. It is reapplied whenever a new drawable
 * or image resource is set. Static helpers tint any drawable with a colour filter, or return a
 * copy of a bitmap with the RGB of every pixel replaced.
 */
package com.solveren.common.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorbebex.resources.R;

public class TintImageView extends ImageView
{

    public TintImageView(Context context)
    {
        super(context);
        init(context, null);
    }

    public TintImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Holds the last applied tint; a value of 0 stops the image setters from reapplying it.
     */
    private int tintColor;

    private void init(Context context, AttributeSet attrs)
    {
        // With null attrs, as from the one-argument constructor, the default white is used;
        // recycle in finally releases the array even if reading fails.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TintImageView, 0, 0);
        try {
            tintColor = a.getColor(R.styleable.TintImageView_tintColor, Color.WHITE);
            setTintColorClass(tintColor);
        } finally {
            a.recycle();
        }
    }

    public void setTintColor(@ColorRes int colorResId)
    {
        int tintColor = getResources().getColor(colorResId);
        setTintColorClass(tintColor);
    }

    private void setTintColorClass(int tintColor)
    {
        this.tintColor = tintColor;
        if (getDrawable() != null)
        {
            tintDrawable(getDrawable(), tintColor);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        // If the superclass constructor sets an image, this runs before init while tintColor is
        // still 0, so no tint is applied yet; init then tints whatever drawable is present. A tint
        // that resolves to 0 is likewise never reapplied to new images.
        if (tintColor != 0)
        {
            setTintColorClass(tintColor);
        }
    }

    @Override
    public void setImageResource(int resId)
    {
        super.setImageResource(resId);
        if (tintColor != 0)
        {
            setTintColorClass(tintColor);
        }
    }

    /**
     * Tint a drawable with a color resource
     * @param context context to get resources
     * @param drawable drawable to be tinted
     * @param colorRes color resource id
     */
    public static void tintImage(Context context, Drawable drawable, @ColorRes int colorRes)
    {
        int tintColor = context.getResources().getColor(colorRes);
        tintDrawable(drawable, tintColor);
    }

    /**
     * Define how a drawable is tinted
     * @param drawable drawable to be tinted
     * @param tintColor tint color
     */
    private static void tintDrawable(Drawable drawable, int tintColor)
    {
        // extract the RGB components
        int redMask = 0xff0000;
        int greenMask = 0x00ff00;
        int blueMask = 0x0000ff;
        int r = (tintColor & redMask) / 65535;
        int g = (tintColor & greenMask) / 255;
        int b = tintColor & blueMask;

        // Zero multipliers drop the source RGB and the last column adds the constants r, g and b,
        // while the fourth row copies alpha through, so drawn pixels take a flat colour over the
        // original shape.
        float[] matrix = new float[]
        { 0, 0, 0, 0, r,
          0, 0, 0, 0, g,
          0, 0, 0, 0, b,
          0, 0, 0, 1, 0,};
        ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        drawable.setColorFilter(colorFilter);
    }

    /**
     * Tint a bitmap.
     * @param context context to get resources
     * @param bitmapToTint the bitmap to be tinted
     * @param colorRes color resource id
     * @return the tinted bitmap
     */
    public static Bitmap tintBitmap(Context context, Bitmap bitmapToTint, @ColorRes int colorRes)
    {
        int tintColor = context.getResources().getColor(colorRes);
        // The mutable ARGB_8888 copy leaves the caller's bitmap unchanged and allows setPixels.
        Bitmap bmTinted = bitmapToTint.copy(Bitmap.Config.ARGB_8888, true);
        final int width = bmTinted.getWidth();
        final int height = bmTinted.getHeight();
        final int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        bmTinted.getPixels(pixels, 0, width, 0, 0, width, height);
        final int tintMask = 0xffffff;
        // Only RGB comes from the tint, so the tint's alpha is ignored: a pixel 0x80123456 with
        // tint 0xFFFF0000 becomes 0x80FF0000.
        for (int i = 0; i < pixelCount; i++) {
            pixels[i] &= ~tintMask;  // Reset the RGB bits to 0, keeping alpha
            pixels[i] |= tintColor & tintMask; // Set the RGB
        }
        bmTinted.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmTinted;
    }
}
