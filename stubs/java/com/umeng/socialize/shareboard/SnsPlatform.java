// Stand-in for Umeng (com.umeng), which no registry serves: only the members this app calls.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** A platform as shown on the share board. */
public class SnsPlatform {

    public SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        this.mPlatform = platform;
    }
}
