// Stand-in for the Samsung Health tracker SDK's Shealth (a device SDK, absent here): this device has no
// Samsung Health, so initialize always reports the SDK unsupported.
package com.samsung.android.sdk.shealth;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Shealth {
    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung Health is not installed on this device");
    }
}
