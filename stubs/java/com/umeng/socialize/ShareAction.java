// Stand-in for Umeng (com.umeng), which no registry serves: only the members this app calls.
// Sharing is not rebuilt: open() picks the first platform of the display list as if it were tapped on
// the board, and share() reports start and success to the listener, but the content goes nowhere.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList;
    private ShareBoardlistener boardListener;
    private UMWeb media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    /** Offers the board: the first platform of the display list is taken. */
    public void open() {
        boardListener.onclick(new SnsPlatform(displayList[0]), displayList[0]);
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Reports the share as started and done on the chosen platform. */
    public void share() {
        callback.onStart(platform);
        callback.onResult(platform);
    }
}
