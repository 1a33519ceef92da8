/*
 * Account accessor that never reports a Google account name, always returning null.
 */
package com.solveren.health;

import com.solveren.android.common.AndroidAccountAccessor;

public class NoAccessAndroidAccountAccessor implements AndroidAccountAccessor {
    @Override
    public String getGoogleAccountName() {
        return null;
    }
}
