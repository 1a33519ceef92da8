package com.solveren.android.exerciselogging.utils;

public class MathUtils {
	
	/**
	 * Calculates y-value for specific x-value on a straight line between the points [x0,y0] and [x1,y1]
	 */
	public static double linearlyInterpolate(double x, 
			                                 double x0, 
			                                 double x1, 
			                                 double y0, 
			                                 double y1
			                                ) {
		
		
		//  if the two points have equal x value just return the average y value
		if (x1 - x0 == 0) {
			return ((y0+y1)/2);
		}
		
		// Example: x=5 between (0,0) and (10,100) gives 50. Values of x outside [x0,x1] are
		// extrapolated, not clamped.
		double y = (y1 - y0)*(x - x0)/(x1 - x0) + y0;
		
		return y;
	}
	
	public static float bound(float value, float lowerBound, float upperBound) {
		// If lowerBound is greater than upperBound, lowerBound is returned.
		return Math.max(lowerBound, Math.min(value, upperBound));
	}

	public static double log2(double x) {
	    // Example: log2(8) = 3. Zero gives -Infinity and negative input gives NaN.
	    return Math.log10(x) / Math.log10(2.0D);
	}
	
}
