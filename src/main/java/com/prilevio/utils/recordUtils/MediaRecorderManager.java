/*
 * Records microphone audio as AMR-NB into a new, randomly named file for each recording, through
 * one shared instance whose directory is fixed by the first getInstance call. prepareRecorder
 * stops any earlier recording, starts a new one and tells the listener. While it runs,
 * getVoiceLevel can be polled. A recording ends either by release, which keeps the file, or by
 * cancel, which deletes it.
 */
package com.prilevio.utils.recordUtils;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

/**
 * 录音（AMR），录音文件放在指定目录
 */
public class MediaRecorderManager {

    private static MediaRecorderManager mInstance;

    private MediaRecorder mMediaRecorder;
    private String mDir;
    private String mCurrentFilePath;
    private boolean isPrepared;
    private IRecorderStateListener mListener;

    /**
     * 录音准备好的回调
     */
    public interface IRecorderStateListener {
        void wellPrepared();
    }

    private MediaRecorderManager(String dir) {
        mDir = dir;
    }

    public static synchronized MediaRecorderManager getInstance(String dir) {
        if (mInstance == null) {
            mInstance = new MediaRecorderManager(dir);
        }
        return mInstance;
    }

    public void setIRecorderStateListener(IRecorderStateListener listener) {
        mListener = listener;
    }

    /**
     * 新建录音文件并开始录音，成功后回调wellPrepared
     */
    public void prepareRecorder() {
        // Stops and frees any recorder still running before a new file is made; that earlier file
        // is kept.
        release();
        try {
            // Stays false if any later step throws, so getVoiceLevel then returns 1 and
            // wellPrepared is not called.
            isPrepared = false;
            File dir = new File(mDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, UUID.randomUUID().toString() + ".amr");
            mCurrentFilePath = file.getAbsolutePath();

            mMediaRecorder = new MediaRecorder();
            // MediaRecorder needs the source, output format, encoder and output file set in this
            // order before prepare and start.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(mCurrentFilePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isPrepared = true;
            if (mListener != null) {
                mListener.wellPrepared();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前音量等级 1..maxLevel
     */
    public int getVoiceLevel(int maxLevel) {
        if (isPrepared && mMediaRecorder != null) {
            try {
                // getMaxAmplitude 范围 1-32767
                return maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * 停止录音，保留录音文件
     */
    public void release() {
        isPrepared = false;
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // 刚开始就停止时没有有效数据
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * 停止录音并删除录音文件
     */
    public void cancel() {
        release();
        // The path is cleared after deleting, so a second cancel touches no file and
        // getCurrentFilePath returns null.
        if (mCurrentFilePath != null) {
            File file = new File(mCurrentFilePath);
            file.delete();
            mCurrentFilePath = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }
}
