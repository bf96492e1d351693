/*
 * Plays a raw sound resource through one static MediaPlayer, starting it only when the STOP_BGM
 * preference is false and is_start_pet_bg is true. playRawRing always stops and releases any
 * current player first, so at most one player exists at a time.
 */
package com.prilevio.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.prilevio.R;

public class PetBgBGMUtils {

    public static MediaPlayer petBgmPlayer;

    public static void playRawRing(Context context, int rawPath, boolean isLooping) {
        try {
            stop();
            // Missing keys read as false, so playback needs is_start_pet_bg to have been set to
            // true.
            boolean STOP_BGM = com.blankj.utilcode.util.SPUtils.getInstance().getBoolean("STOP_BGM");
            if (!STOP_BGM) {
                boolean is_open =  com.blankj.utilcode.util.SPUtils.getInstance().getBoolean("is_start_pet_bg");
                if(is_open){
                    petBgmPlayer = MediaPlayer.create(context, rawPath);
                    petBgmPlayer.setLooping(isLooping);
                    petBgmPlayer.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void stop() {
        if (petBgmPlayer != null) {
            petBgmPlayer.stop();
            petBgmPlayer.release();
            petBgmPlayer = null;
        }
    }

    public static boolean isPlaying() {
        return petBgmPlayer == null ? false : petBgmPlayer.isPlaying();
    }

    /**
     * Starts the looping pet_bg_light sound only when nothing is playing, so repeated calls leave
     * a running track alone.
     */
    public static void checkBgPlayer(Context context) {
        if (context != null && !isPlaying()) {
            if (com.blankj.utilcode.util.SPUtils.getInstance().getBoolean("is_start_pet_bg", false)) {
                playRawRing(context, R.raw.pet_bg_light, true);
            }
        }

    }

}
