/*
 * Plays one voice clip at a time through a single static MediaPlayer that is created on first use
 * and then reused. Each playAudio resets it, so a new clip cuts off the previous one.
 */
package com.prilevio.utils.recordUtils;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 语音播放：全局只有一个播放器，新的播放会替换正在播放的
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;

    /**
     * 播放本地文件或网络地址，异步准备好后开始
     */
    public static void playAudio(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            // 出错时重置，下次还能继续用
            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                mp.reset();
                return false;
            });
        } else {
            // reset returns the player to the idle state, the only state in which setDataSource is
            // allowed.
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            // prepareAsync returns at once, so playback starts from this callback.
            mMediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stop() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Nulled so the next playAudio builds a new player.
            mMediaPlayer = null;
        }
    }
}
