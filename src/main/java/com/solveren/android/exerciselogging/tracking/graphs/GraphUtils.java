/*
 * Holds drawing helpers shared by the graph code: a fresh paint for axes and text, and a line
 * drawn between two pixel points.
 */
package com.solveren.android.exerciselogging.tracking.graphs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class GraphUtils {
	
	/**
	 * Returns a new Paint on each call, so a caller can change its text size without affecting any
	 * other painter.
	 */
	public static Paint createStandardAxisPaint() {
		final Paint p = new Paint();
		p.setAntiAlias(true);
		p.setDither(true);
		p.setStyle(Paint.Style.FILL);
		p.setStrokeWidth(1);	
		p.setColor(Color.BLACK);		
		p.setTextAlign(Paint.Align.CENTER);
		return p;
	}
	
	public static void drawLineBetweenPoints(Canvas canvas, Paint paint, Point startPixel, Point stopPixel) {
		canvas.drawLine(
				startPixel.x, 
				startPixel.y,
				stopPixel.x,
				stopPixel.y, 
				paint);
	}
	
}
