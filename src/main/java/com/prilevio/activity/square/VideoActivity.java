/*
 * Plays the video named by the "videoUrl" extra, starting from the "progress" extra (0 if absent).
 * The player's back button, its fullscreen button and the system back key each store true under
 * "fromVideo" in shared preferences before closing.
 */
package com.prilevio.activity.square;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.blankj.utilcode.util.SPUtils;
import com.prilevio.R;
import com.prilevio.activity.base.BaseActivity;

public class VideoActivity extends BaseActivity {
    private JzvdStd video;
    private String url;
    private long progress;
    private LinearLayout layoutReturn;
    private TextView tvTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        url = getIntent().getStringExtra("videoUrl");
        progress = getIntent().getLongExtra("progress", 0);
        video = findViewById(R.id.video);
        layoutReturn = findViewById(R.id.layoutReturn);
        tvTitle = findViewById(R.id.tvTitle);

        video.setUp(url, "", 2);
        video.startVideo();
        video.seekToInAdvance = progress;
        video.backButton.setOnClickListener(v -> {
            SPUtils.getInstance().put("fromVideo", true);
            finish();
        });
        video.fullscreenButton.setOnClickListener(v -> {
            SPUtils.getInstance().put("fromVideo", true);
            finish();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing releases all players, so playback does not go on once the screen is covered or
        // closed.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        SPUtils.getInstance().put("fromVideo", true);
        // The slide animation is set before super.onBackPressed finishes the activity.
        overridePendingTransition(R.anim.slide_bottom_out, R.anim.slide_bottom_in);
        super.onBackPressed();
    }
}
