/*
 * Helpers for building bitmap drawables and stamping a bitmap centred on a point.
 * createBitmapDrawable uses the Resources-aware constructor when the SDK level is above 3 and the
 * bitmap-only constructor otherwise.
 */
package com.solveren.android.exerciselogging.uiutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

public class BitmapUtils {
	
	public static BitmapDrawable createBitmapDrawable(Context appContext, Bitmap bitmap){
		
		if (Integer.parseInt(Build.VERSION.SDK) > 3){
        	return SDK4Operations.createBitmapDrawable(appContext, bitmap);
        } else {
        	return new BitmapDrawable(bitmap);
        }
		
	}
		
	public static void drawPoint(Canvas canvas, BitmapDrawable bitmap, Point drawAtPosition, int halfSizePoint){
		if (drawAtPosition != null){			
			// The bounds form a square of side 2*halfSizePoint, so the bitmap is scaled to fit:
			// point (50,40) with half size 8 gives (42,32,58,48).
			bitmap.setBounds(drawAtPosition.x - halfSizePoint, drawAtPosition.y - halfSizePoint, drawAtPosition.x+halfSizePoint, drawAtPosition.y+halfSizePoint);
			bitmap.draw(canvas);
		}
	}
	
	private static class SDK4Operations {
		private static BitmapDrawable createBitmapDrawable(Context appContext, Bitmap bitmap){
			return new BitmapDrawable(appContext.getResources(), bitmap);			
		}
	}
}
