package com.lorbebex.common.android.utils;

import com.solveren.common.utils.Flag;

/**
 * All needs server names for this Android app's network calls.
 * Always use HTTPS.
 *  
 */
@SuppressWarnings("deprecation")
public class ServerFlags {
	public enum ServerDomain {
		WSL_WEB_SERVER("www.vendor.example"), NOOM_DATA_SERVER("data.vendor.example"), HEALTH_DATA_SERVER("health-api.vendor.example"), CDN_SERVER(
				"static.vendor.example"), CUSTOM_CONTENT_SERVER("content.vendor.example");

		public final String domain;

		private ServerDomain(String domain) {
			this.domain = domain;
		}

		public String toString() {
			return domain;
		}
	};

	/** Returns a flag holding the preferred URL of the website server. */
	public static Flag<String> WSL_WEBSITE_SERVER_URL = Flag.setValue("https://" + ServerDomain.WSL_WEB_SERVER);

	/** Returns a flag holding the preferred URL of the data server. */
	public static Flag<String> NOOM_DATA_SERVER_URL = Flag.setValue("https://" + ServerDomain.NOOM_DATA_SERVER);

	/*
	 * The path to attach if this is a Tomcat server.
	 */
	public static Flag<String> NOOM_TOMCAT_DATA_SERVER_URL = Flag.setValue("https://" + ServerDomain.NOOM_DATA_SERVER
			+ "/servlets");

	public static Flag<String> CDN_SERVER_URL = Flag.setValue("https://" + ServerDomain.CDN_SERVER);

	/**
	 * Each of these strings is built once at class initialization. Changing NOOM_DATA_SERVER_URL
	 * later does not reach this path or NOOM_TOMCAT_DATA_SERVER_URL.
	 */
	public static Flag<String> NOOM_GROUPS_SERVER_URL = Flag.setValue("https://" + ServerDomain.NOOM_DATA_SERVER
			+ "/servlets/NoomGroupsServer");
	
	public static Flag<String> NOOM_CONTENT_SERVER_URL = Flag.setValue(CDN_SERVER_URL + "/content");
	
	public static Flag<String> NOOM_CUSTOM_CONTENT_SERVER_URL = Flag.setValue("https://" + ServerDomain.CUSTOM_CONTENT_SERVER);

	/** Returns a flag holding the URL of the S3 server that pictures are uploaded to. */
	public static Flag<String> AMAZON_S3_SERVER_URL = Flag.setValue("https://s3.amazonaws.com");
}
