// Plain stand-in for the Umeng analytics SDK's UMConfigure (not served by any registry), keeping
// only the members the app calls. It does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType,
            String pushSecret) {
    }
}
