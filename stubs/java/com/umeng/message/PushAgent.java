// Stand-in for Umeng (com.umeng), which no registry serves: only the members this app calls.
// There is no push service here: register answers onFailure, and no message ever reaches the handlers.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onFailure("-1", "no push service");
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
    }
}
