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

	/**
	 * A server's root URL: https on its domain, or the server.url system property where it is set (the
	 * tests and the start command set it to this machine).
	 */
	private static String serverRoot(String domain) {
		return System.getProperty("server.url", "https://" + domain);
	}

	/** Returns a flag holding the preferred URL of the website server. */
	public static Flag<String> WSL_WEBSITE_SERVER_URL = Flag.setValue(serverRoot(ServerDomain.WSL_WEB_SERVER.domain));

	/** Returns a flag holding the preferred URL of the data server. */
	public static Flag<String> NOOM_DATA_SERVER_URL = Flag.setValue(serverRoot(ServerDomain.NOOM_DATA_SERVER.domain));

	/*
	 * The path to attach if this is a Tomcat server.
	 */
	public static Flag<String> NOOM_TOMCAT_DATA_SERVER_URL = Flag.setValue(serverRoot(ServerDomain.NOOM_DATA_SERVER.domain)
			+ "/servlets");

	public static Flag<String> CDN_SERVER_URL = Flag.setValue(serverRoot(ServerDomain.CDN_SERVER.domain));

	/**
	 * Each of these strings is built once at class initialization. Changing NOOM_DATA_SERVER_URL
	 * later does not reach this path or NOOM_TOMCAT_DATA_SERVER_URL.
	 */
	public static Flag<String> NOOM_GROUPS_SERVER_URL = Flag.setValue(serverRoot(ServerDomain.NOOM_DATA_SERVER.domain)
			+ "/servlets/NoomGroupsServer");
	
	public static Flag<String> NOOM_CONTENT_SERVER_URL = Flag.setValue(CDN_SERVER_URL + "/content");
	
	public static Flag<String> NOOM_CUSTOM_CONTENT_SERVER_URL = Flag.setValue(serverRoot(ServerDomain.CUSTOM_CONTENT_SERVER.domain));

	/** Returns a flag holding the URL of the S3 server that pictures are uploaded to. */
	public static Flag<String> AMAZON_S3_SERVER_URL = Flag.setValue(serverRoot("s3.amazonaws.com"));
}
