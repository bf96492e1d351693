// Stand-in for Umeng (com.umeng), which no registry serves: only the members this app calls.
package com.umeng.socialize.media;

import android.content.Context;

/** A picture to share, here a drawable resource. */
public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
