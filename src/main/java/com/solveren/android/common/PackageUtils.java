/*
 * Reports whether a package is installed by asking PackageManager for its application info and
 * treating NameNotFoundException as absent.
 */
package com.solveren.android.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils
{
	public static boolean isPackageInstalled(Context context, String packageName)
	{
	    boolean found = true;
	    try { context.getPackageManager().getApplicationInfo(packageName, 0); } 
	    catch (PackageManager.NameNotFoundException e) { found = false;  }
	    return found;
	}
}
