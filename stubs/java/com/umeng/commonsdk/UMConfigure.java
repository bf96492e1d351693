// Stand-in for Umeng (com.umeng), which no registry serves: only the members this app calls.
// Umeng analytics is not rebuilt: init does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
