/*
 * Builds the groups server base URL by passing the groups server flag to APIServerUtils, which
 * adds package and version details.
 */
package com.solveren.android.groups;

import android.content.Context;

import com.solveren.common.utils.APIServerUtils;
import com.lorbebex.common.android.utils.ServerFlags;

public class APIUtilities {
    public static String getServerUrl(Context context) {
        return APIServerUtils.getServerUrlWithPackageAndVersion(context, ServerFlags.NOOM_GROUPS_SERVER_URL);
    }
}
