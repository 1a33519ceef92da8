package com.lorbebex.common.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * This helper class checks whether the app is installed or not with the same
 * signature.
 */
public class SignedPackageInstalledChecker {
	/**
	 * Checks whether the given package is installed and signed with the same
	 * signature as the calling app.
	 * 
	 * @param context
	 *            The calling context.
	 * @param appPackage
	 *            The package name to check.
	 */
	public static boolean checkForPackage(Context context, String appPackage) {
		// Stays false for a null package and when either package is not found.
		boolean installedAppSignatureIsCompatible = false;
		if (appPackage != null) {
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo currentPackageInfo = getPackageInfo(context.getPackageName(), packageManager);
				PackageInfo otherPackageInfo = getPackageInfo(appPackage, packageManager);
				installedAppSignatureIsCompatible = checkSignaturesEqual(currentPackageInfo, otherPackageInfo);
			} catch (NameNotFoundException e) {
				installedAppSignatureIsCompatible = false;
			}
		}
		return installedAppSignatureIsCompatible;
	}

	private static boolean checkSignaturesEqual(PackageInfo packageInfo1, PackageInfo packageInfo2) {
		// Expects the calling app to have exactly one signer.
		DebugUtils.assertTrue(packageInfo1.signatures.length == 1);

		boolean signaturesAreEqual = false;
		// Only the first signatures are compared, and only when both counts match; a package with
		// two signatures never matches.
		if (packageInfo1.signatures.length == packageInfo2.signatures.length) {
			signaturesAreEqual = packageInfo1.signatures[0].toCharsString().equals(
					packageInfo2.signatures[0].toCharsString());
		}
		return signaturesAreEqual;
	}

	private static PackageInfo getPackageInfo(String packageName, PackageManager packageManager)
			throws NameNotFoundException {
		// GET_SIGNATURES is what fills PackageInfo.signatures for the comparison.
		return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
	}
}
