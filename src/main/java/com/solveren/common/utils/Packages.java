/*
 * String constants for several applications, grouped into static nested classes that callers read
 * directly. Each class holds a package name, and some also hold the names of API key entries and
 * fully qualified activity class names. Nothing here is computed or checked at runtime.
 */
package com.solveren.common.utils;

public final class Packages {

	public static final class NoomHealth {
		public static final String PACKAGE_NAME = "com.solveren.health";
		public static final String DEBUG_FLURRY_API_KEY = "FLURRY_DEBUG_API_KEY";
		public static final String RELEASE_FLURRY_API_KEY = "FLURRY_NOOM_HEALTH_RELEASE_API_KEY";
	}

	/**
	 * Its debug key value is the same string used by the two classes before it, and only the
	 * release value differs.
	 */
	public static final class NoomHealth_Allianz {
		public static final String PACKAGE_NAME = "com.solveren.allianz";
		public static final String DEBUG_FLURRY_API_KEY = "FLURRY_DEBUG_API_KEY";
		public static final String RELEASE_FLURRY_API_KEY = "FLURRY_NOOM_HEALTH_PARTNER_RELEASE_API_KEY";
	}

	public static final class Noom {
		public static final String PACKAGE_NAME = "com.lorbebex.noom";
		public static final String DEBUG_FLURRY_API_KEY = "FLURRY_DEBUG_API_KEY";
		public static final String RELEASE_FLURRY_API_KEY = "FLURRY_NOOM_RELEASE_API_KEY";
	}

	public static final class NoomManager {
		public static final String PACKAGE_NAME = "com.solveren.android.manager";
	}

	/**
	 * Only a release key is given here, and its activity names sit under a different package
	 * prefix than PACKAGE_NAME, so they cannot be built from it.
	 */
	public static final class NoomWalk {
		public static final String PACKAGE_NAME = "com.solveren.walk";
		public static final String RELEASE_FLURRY_API_KEY = "FLURRY_NOOM_WALK_RELEASE_API_KEY";
		public static final String DASHBOARD_ACTIVITY = "com.lorbebex.activitymonitor.DashboardActivity";
		public static final String TRANSPARENCY_ACTIVITY = "com.lorbebex.activitymonitor.TransparentActivity";
	}

	public static final class Noom_iOS {
		/**
		 * This is a plain identifier, not a dotted Java package name.
		 */
		public static final String PACKAGE_NAME = "Noom_iOS";
	}

	public static final class valentines {
		public static final String PACKAGE_NAME = "com.lorbebex.valentines";
		public static final String DEFAULT_ACTIVITY = "com.lorbebex.valentines.AfterInstallActivity";
	}

	/**
	 * This class has its own debug value rather than the shared one used above.
	 */
	public static final class CardioTrainer {
		public static final String BeforeBeginActivity = "com.lorbebex.CardioTrainer.BeforeBeginActivity";
		public static final String TRACKING_MAP_ACTIVITY = "com.lorbebex.CardioTrainer.tracking.TrackingMapActivity";
		public static final String PACKAGE_NAME = "com.lorbebex.CardioTrainer";
		public static final String DEBUG_FLURRY_API_KEY = "FLURRY_CARDIOTRAINER_DEBUG_API_KEY";
		public static final String RELEASE_FLURRY_API_KEY = "FLURRY_CARDIOTRAINER_RELEASE_API_KEY";

		/**
		 * Each nested feature class's package name is the parent PACKAGE_NAME followed by one more
		 * segment.
		 */
		public static final class Ray {
			public static final String PACKAGE_NAME = "com.lorbebex.CardioTrainer.ray_feature";
		}

		public static final class WeightLoss {
			public static final String PACKAGE_NAME = "com.lorbebex.CardioTrainer.weightloss_feature";
		}

		public static final class Pro {
			public static final String PACKAGE_NAME = "com.lorbebex.CardioTrainer.pro_feature";
		}

		public static final class widget {
			public static final String PACKAGE_NAME = "com.lorbebex.CardioTrainer.widget";
		}
	}

}
