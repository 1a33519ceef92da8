/*
 * Opens raw resources as file descriptors, either from this app or from another installed package
 * named by a URI's authority, and reads a raw resource into a string. For remote URIs,
 * getRemoteResourceFileDescriptor loads that package's Resources and asks getRemoteResourceId to
 * turn the URI path into an id.
 */
package com.solveren.android.exerciselogging.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;

import com.lorbebex.common.android.utils.DebugUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ResourceUtils {
	
	public static AssetFileDescriptor getRemoteResourceFileDescriptor(Context context, Uri resourceUri) {
		AssetFileDescriptor assetFileDescriptor = null;

		PackageManager packageManager = context.getPackageManager();
		try {
			Resources remoteResources = packageManager.getResourcesForApplication(resourceUri.getAuthority());
			int remoteResourceId = getRemoteResourceId(remoteResources, resourceUri);
			// Zero means the path could not be resolved, so null is returned instead of opening a
			// descriptor.
			if (remoteResourceId != 0) {
				assetFileDescriptor = remoteResources.openRawResourceFd(remoteResourceId);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Package not installed: flagged as a debug error, and null is returned.
			DebugUtils.assertError();
		}

		return assetFileDescriptor;
	}

	public static AssetFileDescriptor getLocalResourceFileDescriptor(Context context, int resourceId) {
		AssetFileDescriptor assetFileDescriptor = null;

		Resources resources = context.getResources();
		assetFileDescriptor = resources.openRawResourceFd(resourceId);

		return assetFileDescriptor;
	}
	
	protected static int getRemoteResourceId(Resources remoteResources, Uri resourceUri) {
		List<String> resourceUriSegments = resourceUri.getPathSegments();
		int remoteResourceId = 0;

		int numSegments = resourceUriSegments.size();
		// A single path segment is read as a numeric resource id.
		if (numSegments == 1) {
			try {
				remoteResourceId = Integer.parseInt(resourceUriSegments.get(0));
			} catch (NumberFormatException e) {
				DebugUtils.assertError();
			}
		} else {
			// The URI contains the resource type and name, get the id from the resource table of the remote package. 
			if (numSegments == 2) {
				// Two segments are taken as type then name and looked up in the package named by
				// the authority.
				remoteResourceId = remoteResources.getIdentifier(resourceUriSegments.get(1), resourceUriSegments.get(0), resourceUri.getAuthority());
			} else {
				DebugUtils.assertError();
			}
		}
		return remoteResourceId;
	}
	
	public static String loadRawResourceAsString(Context context, int resourceId) {
		try {
			Resources resources = context.getResources();
			InputStream rawResourceStream = resources.openRawResource(resourceId);
			byte[] buffer = new byte[rawResourceStream.available()];
			rawResourceStream.read(buffer);
			rawResourceStream.close();
			// Bytes are decoded as UTF-8; any IOException becomes an unchecked RuntimeException.
			return new String(buffer, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
