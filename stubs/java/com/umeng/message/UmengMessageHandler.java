// Stand-in for Umeng (com.umeng), which no registry serves: only the members this app calls.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Builds the notification for a push message. */
public class UmengMessageHandler {

    /** Null means the default notification style. */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
