/*
 * Fetches the current user's permission for this product from the data server and stores the end
 * date, the can-use flag and the validation time in ProgramPermissionSettings.
 * refreshProductPermissionData fires an asynchronous POST and stores the result only in its
 * success callback. refreshProductPermissionDataSynchronously issues a GET, returns the can-use
 * flag and throws CantRefreshProductPermission on a null response, a failed status or an I/O
 * error. Both calls build the same URL and go through the same storing method.
 */
package com.solveren.wlc.programpermission;

import android.content.Context;

import com.solveren.android.common.CallbackAdapter;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.android.CantRefreshProductPermission;
import com.solveren.common.android.ProductPermissionsDataRefresher;
import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.health.PermissionResponse;
import com.squareup.okhttp.Response;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.ServerFlags;

import java.io.IOException;
import java.util.Calendar;

public class HealthProductPermissionsDataRefresher implements ProductPermissionsDataRefresher {
	public static int SERVER_VALIDATION_INTERVAL_IN_HOURS = 24;

	private Context context;
	private final ProgramPermissionSettings settings;
	private final AccessCodeSettings accessCodeSettings;

	public HealthProductPermissionsDataRefresher(Context context) {
		this.context = context;
		settings = new ProgramPermissionSettings(context);
		accessCodeSettings = new AccessCodeSettings(context);
	}

	@Override
	public void refreshProductPermissionData() {
		CoachBaseApi.secure().asyncPost(getUrl(), new CallbackAdapter() {
			@Override
			protected void onSuccess(String responseBody) {
				storeProductPermissionInformation(responseBody);
			}
		});
	}

	@Override
	public boolean refreshProductPermissionDataSynchronously() throws CantRefreshProductPermission {
		try {
			Response response = CoachBaseApi.secure().get(getUrl());
			// A response that is not successful has its body closed before the exception is
			// thrown, which releases the connection.
			if (response != null && response.isSuccessful()) {
				return storeProductPermissionInformation(response.body().string());
			} else {
				if (response != null) {
					response.body().close();
				}
				throw new CantRefreshProductPermission();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new CantRefreshProductPermission(e);
		}
	}

	private String getUrl() {
		String serverBaseUrl = (String) ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value();
		String userName = accessCodeSettings.getAccessCode();
		String appId = AppConfiguration.get().getProduct().name();

		// Example: access code "abc" and product name "P" give the base URL followed by
		// "/users/abc/P/permission".
		return serverBaseUrl + "/users/" + userName + "/" + appId + "/permission";
	}

	private boolean storeProductPermissionInformation(String response) {
		// The validation time is written before parsing, so it is updated even when the body later
		// fails to parse.
		settings.setLastTimeProductPermissionWasValidated(Calendar.getInstance());

		PermissionResponse permissionResponse = JsonUtils.fromJson(response, PermissionResponse.class);
		Calendar productPermissionExpirationDate = permissionResponse.getEndDate();
		// The server's end date replaces any previously stored one.
		settings.setProductPermissionExpirationDate(productPermissionExpirationDate);
		settings.setProductCanUse(permissionResponse.isCanUse());
		return permissionResponse.isCanUse();
	}
}
