/*
 * Lazily builds one shared Picasso instance whose OkHttp downloader caches in the app cache
 * directory. It also lets callers add OkHttp network interceptors to that downloader's client.
 */
package com.lorbebex.common.android.utils;

import android.content.Context;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Enables injecting of network interceptors to Picasso
 */
public class PicassoImageLoader {

	private static volatile Picasso picasso; 
	private static OkHttpDownloaderWithClientAccess downloaderWithClientAccess;
	
	public static Picasso getPicasso(Context context) {
		// Double-checked locking on the volatile field means only the first caller builds the
		// instance, and the contexts of later callers are ignored.
		if (picasso == null) {
			synchronized (PicassoImageLoader.class) {
				if (picasso == null) {
					File cacheDir = context.getCacheDir();
					downloaderWithClientAccess = new OkHttpDownloaderWithClientAccess(cacheDir);
					picasso = new Picasso.Builder(context).downloader(downloaderWithClientAccess).build();
				}
			}
		}
		return picasso;
	}

	private final static class OkHttpDownloaderWithClientAccess extends OkHttpDownloader {
		public OkHttpDownloaderWithClientAccess(File cacheDir) {
			super(cacheDir);
		}

		public OkHttpClient getOkHttpClient() {
			return getClient();
		}
	}

	public static void injectOkHttpNetworkInterceptor(Context context, Interceptor interceptor) {
		// Forces creation first so downloaderWithClientAccess is non-null before its client is
		// read.
		getPicasso(context);
		downloaderWithClientAccess.getOkHttpClient().networkInterceptors().add(interceptor);
	}
}
