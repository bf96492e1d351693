/*
 * Keeps one shared MediaPlayer for background music and short sounds, played from assets or raw
 * resources. playRing and playRawRing always release the current player first. playRawMessage
 * replaces the player only when nothing is playing, so a track that is still running is not cut
 * off. pause and restart act on whichever player is current, if there is one.
 */
package com.prilevio.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.blankj.utilcode.util.SPUtils;

import java.io.IOException;

public class BGMUtils {

    private static AssetManager assetManager;
    public static MediaPlayer bgmPlayer;

    public static void playRing(Context context, String dirPath, boolean isLoop) {
        try {
            // stop() stops and releases any earlier player, playing, paused or finished.
            BGMUtils.stop();
            bgmPlayer = new MediaPlayer();
            assetManager = context.getAssets();
            // openFd needs an asset stored uncompressed in the APK; otherwise it throws an
            // IOException, which is caught below and leaves no player playing.
            AssetFileDescriptor afd = assetManager.openFd(dirPath);
            // The start offset and length are needed because the asset lies inside the APK file,
            // not in a file of its own.
            bgmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            bgmPlayer.setLooping(isLoop);
            // Preparing synchronously blocks the calling thread until the player is ready.
            bgmPlayer.prepare();
            bgmPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void playRawRing(Context context, int resId, boolean isLoop) {
        try {
            BGMUtils.stop();
            // When the "STOP_BGM" preference is true, nothing new plays, and any earlier player
            // has already been released by stop.
            boolean isStopBgm = SPUtils.getInstance().getBoolean("STOP_BGM");
            if(!isStopBgm){
                // create returns a prepared player, or null on failure; a null leads to a
                // NullPointerException on the next line, which is caught below.
                bgmPlayer = MediaPlayer.create(context, resId);
                bgmPlayer.setLooping(isLoop);
                bgmPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MediaPlayer getBgmPlayer() {
        return bgmPlayer;
    }

    public static void stop() {
        if (null != bgmPlayer) {
            if (bgmPlayer.isPlaying()) {
                bgmPlayer.stop();
            }
            bgmPlayer.release();
            bgmPlayer = null;
        }
    }

    public static void pause() {
        if (null != bgmPlayer) {
            // Pausing keeps the player, so restart can resume it from the same position.
            bgmPlayer.pause();
        }
    }

    public static void restart() {
        boolean isPlaying = null != bgmPlayer && bgmPlayer.isPlaying();
        // restart resumes only a player that exists and is not already playing; with no player it
        // does nothing.
        if (null != bgmPlayer && !isPlaying) {
            bgmPlayer.start();
        }
    }

    public static void playRawMessage(Context context, int resId, boolean isLoop){

        try {
            boolean isPlaying = false;

            if (bgmPlayer != null) {
                isPlaying = bgmPlayer.isPlaying();
            }

            // Example: if a looping track is still playing, this call leaves it alone and plays
            // nothing new.
            if (bgmPlayer == null || !isPlaying) {
                // A paused or finished player is released before it is replaced.
                stop();
                bgmPlayer = MediaPlayer.create(context, resId);
                bgmPlayer.setLooping(isLoop);
                bgmPlayer.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
