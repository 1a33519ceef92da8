/*
 * Shows toasts centred on screen and raised slightly. The toast can be built from text, a text
 * resource, a custom view, or an image plus message inflated from toast_layout. Overloads chain
 * into one another, and all end in the private showCenteredToast(Toast), which sets the gravity
 * and offset and shows it.
 */
package com.lorbebex.common.android.uiutils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solveren.android.common.DensityUtils;
import com.lorbebex.resources.R;

public class ToastUtils {
	public static void showCenteredToast(Context ctx, CharSequence text, int duration) {
		Toast toast = Toast.makeText(ctx, text, duration);
		showCenteredToast(toast);
	}

	public static void showCenteredToast(Context ctx, int textResId, int duration) {
		Toast toast = Toast.makeText(ctx, textResId, duration);
		showCenteredToast(toast);
	}

	public static void showCenteredToast(Context ctx, View toastView, int duration) {
		Toast toast = new Toast(ctx);
		toast.setView(toastView);
		toast.setDuration(duration);
		showCenteredToast(toast);
	}

	public static void showCenteredToast(Context ctx, int imageResId, int messageResId, int duration) {
		CharSequence sequence = ctx.getText(messageResId);
		showCenteredToast(ctx, imageResId, sequence, duration);
	}

	public static void showCenteredToast(Context ctx, int imageResId, CharSequence sequence, int duration) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		// Inflated with a null parent, so the root's layout_ params are not applied; the view then
		// becomes the whole toast content.
		View view = inflater.inflate(R.layout.toast_layout, null);

		TextView tv = (TextView)view.findViewById(R.id.toast_description);
		tv.setText(sequence);

		ImageView iv = (ImageView)view.findViewById(R.id.toast_image);
		iv.setImageResource(imageResId);

		showCenteredToast(ctx, view, duration);
	}

	private static void showCenteredToast(Toast toast) {
		final int yOffsetDips;
		// The offset is in dips and scaled to pixels by DensityUtils.DIPY. For example, with DIPY
		// 1.5 the usual -35 becomes (int)(-52.5) = -52, since the cast truncates toward zero. A
		// negative y moves the toast up from centre.
		if(DensityUtils.SCREEN_HEIGHT == 854)
		{
			// Screens 854 pixels high use a larger upward offset.
			yOffsetDips = -55;
		}
		else
		{
			yOffsetDips = -35;
		}
		
        toast.setGravity(Gravity.CENTER, 0, (int)(yOffsetDips * DensityUtils.DIPY));
		toast.show();
	}

}
