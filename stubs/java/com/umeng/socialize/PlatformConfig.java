// Stand-in for Umeng (com.umeng), which no registry serves: only the members this app calls.
// Sharing is not rebuilt: the platform keys are not used.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
