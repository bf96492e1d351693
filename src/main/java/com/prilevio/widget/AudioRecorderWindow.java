/*
 * Shows a popup for recording, playing back or deleting one voice clip. All state lives in static
 * fields, so the builder, the handler, the button listeners and the instance share one recorder,
 * one popup and one set of views. Builder.build inflates the layout, configures the PopupWindow,
 * can dim the activity and wires up the buttons. The recorder's wellPrepared callback starts a
 * counter thread, which posts a tick each second. A second tap on record, or the 300-second limit,
 * releases the recorder and hands the seconds and file path to the listener. dismiss restores the
 * window alpha, closes the popup, releases media and resets the flags.
 */
package com.prilevio.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.FloatRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilevio.R;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.Constant;
import com.prilevio.utils.recordUtils.MediaManager;
import com.prilevio.utils.recordUtils.MediaRecorderManager;

public class AudioRecorderWindow {
    /**
     * Static fields are shared across every instance, so building another window replaces the
     * recorder, popup and views for all of them.
     */
    private static MediaRecorderManager mMediaRecorderManager;
    private static PopupWindow mPopupWindow;
    private static View mContentView;
    /**
     * Volatile because the counter thread reads it while click handlers and the handler write it.
     */
    private static volatile boolean isRecording = false;
    private static boolean isPlaying = false;
    private static Builder mBuilder;
    private static Window mWindow;
    private static ImageView imgRecord, imgDel, imgPlay;
    private static TextView tvRestTime;
    /**
     * onFinish gets the elapsed seconds, the recorded file path, and a tip that is empty on a
     * manual stop and non-empty when the 300-second limit ended the recording.
     */
    public interface onAudioFinishRecorderListener {

        boolean checkPermission();

        void onFinish(int seconds, String filePath, String exceedTip);

    }
    /**
     * Static, so the listener set last applies to every window.
     */
    private static onAudioFinishRecorderListener mAudioFinishRecorderListener;
    public void setAudioFinishRecorderListener(AudioRecorderWindow.onAudioFinishRecorderListener audioFinishRecorderListener) {
        mAudioFinishRecorderListener = audioFinishRecorderListener;
    }

    /**
     * Seconds counted by the counter thread and shown by the handler; resetWindow sets it back to
     * 0.
     */
    private static volatile int recordTime;
    /**
     * The counter thread of the latest recording; an earlier one ends without counting on.
     */
    private static volatile Thread recordTimeThread;
    /**
     * Counts whole seconds while isRecording is true and this is the latest counter; otherwise
     * the loop ends after the current one-second sleep without counting. Each tick asks the
     * handler to refresh the label.
     */
    private static Runnable getRecordTimeRunnable = new Runnable() {
        @Override
        public void run() {
            while (isRecording && recordTimeThread == Thread.currentThread()) {
                try {
                    Thread.sleep(1000);
                    // Checked again after the sleep, so a stop during the sleep adds no extra
                    // second.
                    if (isRecording && recordTimeThread == Thread.currentThread()) {
                        recordTime ++;
                        mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop then rechecks its conditions.
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * What codes handled by mHandler: "prepared" starts the counter, "voice changed" is one
     * counter tick.
     */
    private static final int MSG_RECORDER_PREPARED = 100;

    private static final int MSG_VOICE_CHANGED = 101;

    private static final int MSG_DIALOG_DIMISS = 102;


    /**
     * A Handler built without a Looper binds to the thread that first loads this class. The view
     * updates below run there, so that thread must be the UI thread.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_RECORDER_PREPARED:
                    // Each prepare starts a new counter and makes it the latest, so an earlier
                    // counter exits.
                    recordTimeThread = new Thread(getRecordTimeRunnable);
                    recordTimeThread.start();
                    break;
                case MSG_VOICE_CHANGED:
                    if (isRecording) {
                        // Ticks up to 299 only update the label. On the tick that reaches 300 the
                        // recording is stopped and reported with the limit tip.
                        if (recordTime <= 299) {
                            tvRestTime.setText("正在录音 " + recordTime + "s");
                        } else {
                            imgDel.setVisibility(View.VISIBLE);
                            imgPlay.setVisibility(View.VISIBLE);
                            mMediaRecorderManager.release();
                            tvRestTime.setText("录音完成 " + recordTime + "s");
                            if (mAudioFinishRecorderListener != null)
                                mAudioFinishRecorderListener.onFinish(recordTime, mMediaRecorderManager.getCurrentFilePath(), "录音不可超过300秒哦");
                            // Runs after onFinish has received recordTime. Clearing isRecording
                            // also ends the counter loop.
                            resetWindow();
                            imgRecord.setBackgroundResource(R.mipmap.ic_record);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Creating a window also installs a fresh Builder. After build, newBuilder therefore hands out
     * default settings and not the ones just used.
     */
    private AudioRecorderWindow() {
        mBuilder = new Builder();
    }

    /**
     * Returns the shared builder, creating it only when none exists yet.
     */
    public static Builder newBuilder() {
        if (mBuilder == null) {
            mBuilder = new Builder();
        }
        return mBuilder;
    }

    public PopupWindow getmPopupWindow() {
        return mPopupWindow;
    }

    public void setmPopupWindow(PopupWindow mPopupWindow) {
        this.mPopupWindow = mPopupWindow;
    }

    /**
     * Returns 0 until a popup exists; otherwise the content view's last measured width.
     */
    public int getWidth() {
        return mPopupWindow != null ? mContentView.getMeasuredWidth() : 0;
    }

    public boolean isIsRecording() {
        return isRecording;
    }

    public void setIsRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    public int getHeight() {
        return mPopupWindow != null ? mContentView.getMeasuredHeight() : 0;
    }

    /**
     * With a GONE anchor the popup goes to the top-left corner. Otherwise its bottom edge sits at
     * the anchor's top: an anchor at y=1200 with a 300-pixel-high popup and yoffset 0 places it at
     * y=900.
     */
    public AudioRecorderWindow showAsUp(View view, int xoffset, int yoffset) {
        if (view.getVisibility() == View.GONE){
            mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY,0,0);
        }else {

            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // measure(0, 0) passes UNSPECIFIED specs, so the height is the content's own desired
            // height.
            mPopupWindow.getContentView().measure(0, 0);
            int h = mPopupWindow.getContentView().getMeasuredHeight();
            if (mPopupWindow != null) {
                mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + xoffset, location[1] - h + yoffset);
            }
        }


        return this;
    }

    /**
     * Restores full window opacity only when dimming saved mWindow. The recorder and player are
     * released only if a recorder was ever created. The label text is not cleared.
     */
    public void dismiss() {
        if (mWindow != null) {
            WindowManager.LayoutParams params = mWindow.getAttributes();
            params.alpha = 1.0f;
            mWindow.setAttributes(params);
        }
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        if (mMediaRecorderManager != null){
            mMediaRecorderManager.release();
            MediaManager.release();
        }
        resetWindow();
      }

    /**
     * Clearing isRecording stops the counter thread. Clearing isPlaying makes the next play tap
     * start playback.
     */
    private static void resetWindow(){
        recordTime = 0;
        isRecording = false;
        isPlaying = false;
    }

    /**
     * Width and height of 0 mean "not set": the popup fills its parent and the measured content
     * size is stored back. An mAnimationStyle left at 0 is still applied, since only -1 is
     * skipped.
     */
    public static class Builder {

        private Context mContext;
        private int width;
        private int height;
        private boolean touchable;
        private Drawable drawable;
        private boolean outsideTouchable;
        private boolean focusable;
        private boolean mBackgroundDarkEnable = false;
        private int mAnimationStyle;
        private int mLayoutResId;
        private float mDarkAlpha = 1.0f;


        public Builder() {
        }


        /**
         * The context must be an Activity, because init casts it when dimming is checked.
         */
        public AudioRecorderWindow build(Context context) {
            AudioRecorderWindow mPopup = new AudioRecorderWindow();
            this.mContext = context;
            init();
            return mPopup;
        }

        private void init() {
            mContentView = LayoutInflater.from(mContext).inflate(R.layout.popup_publish_record, null);
            imgRecord = (ImageView) mContentView.findViewById(R.id.imgRecord);
            imgDel = (ImageView) mContentView.findViewById(R.id.imgDel);
            imgPlay = (ImageView) mContentView.findViewById(R.id.imgPlay);
            tvRestTime = (TextView) mContentView.findViewById(R.id.tvRestTime);

            // An explicit size is used only when both width and height are non-zero.
            if (width != 0 && height != 0) {
                mPopupWindow = new PopupWindow(mContentView, width, height);
            } else {
                mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }

            mPopupWindow.setTouchable(touchable);
            mPopupWindow.setFocusable(focusable);
            mPopupWindow.setOutsideTouchable(outsideTouchable);

            if (drawable != null) {
                mPopupWindow.setBackgroundDrawable(drawable);
            } else {
                // With no drawable given, an empty ColorDrawable, which is transparent, becomes
                // the background.
                mPopupWindow.setBackgroundDrawable(new ColorDrawable());
            }

            if (mAnimationStyle != -1) {
                mPopupWindow.setAnimationStyle(mAnimationStyle);
            }

            // The measured size is written into the builder's own fields.
            if(width == 0 || height == 0) {
                measureWidthAndHeight(mContentView);

                width = mPopupWindow.getContentView().getMeasuredWidth();
                height = mPopupWindow.getContentView().getMeasuredHeight();
            }

            Activity activity = (Activity) mContext;
            if (activity != null && mBackgroundDarkEnable) {
                // An alpha outside 0 to 1 falls back to 0.7. For example, 1.5 becomes 0.7 and 0.4
                // stays 0.4.
                float alpha = mDarkAlpha >= 0 && mDarkAlpha <= 1 ? mDarkAlpha : 0.7f;

                // Saved so dismiss can restore opacity; it stays unset when dimming is off.
                mWindow = activity.getWindow();
                WindowManager.LayoutParams params = mWindow.getAttributes();
                params.alpha = alpha;
                mWindow.setAttributes(params);
            }
            mPopupWindow.update();

            initMediaRecorder();

        }

        private void initMediaRecorder(){
            // Recordings go under this directory on external storage.
            String dir = Environment.getExternalStorageDirectory() + "/" + Constant.STORE_PATH;
            mMediaRecorderManager = MediaRecorderManager.getInstance(dir);
            // The counter starts only once the recorder reports it is ready, and it starts on the
            // handler's thread.
            mMediaRecorderManager.setIRecorderStateListener(new MediaRecorderManager.IRecorderStateListener() {
                @Override
                public void wellPrepared() {
                    mHandler.sendEmptyMessage(MSG_RECORDER_PREPARED);
                }
            });

            //录音
            imgRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One button toggles between start and stop; isRecording decides which.
                    if (!isRecording) {
                        tvRestTime.setText("正在录音...");
                        imgDel.setVisibility(View.INVISIBLE);
                        imgPlay.setVisibility(View.INVISIBLE);
                        mMediaRecorderManager.prepareRecorder();
                        imgRecord.setBackgroundResource(R.mipmap.ic_stop_audio);
                        isRecording = true;
                    } else {
                        imgDel.setVisibility(View.VISIBLE);
                        imgPlay.setVisibility(View.VISIBLE);
                        // Releases the recorder before reporting its file path. resetWindow runs
                        // afterwards, so onFinish still gets the real seconds.
                        mMediaRecorderManager.release();
                        tvRestTime.setText("录音完成 " + recordTime + "s");
                            if (mAudioFinishRecorderListener != null)
                                mAudioFinishRecorderListener.onFinish(recordTime, mMediaRecorderManager.getCurrentFilePath(), "");



                        resetWindow();
                        imgRecord.setBackgroundResource(R.mipmap.ic_record);
                    }
                }
            });
            //删除录音
            imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgDel.setVisibility(View.INVISIBLE);
                    imgPlay.setVisibility(View.INVISIBLE);
                    // Cancels the recording, tells listeners to drop the clip with an empty
                    // REMOVE_AUDIO broadcast, and clears the label.
                    mMediaRecorderManager.cancel();
                    imgRecord.setBackgroundResource(R.mipmap.ic_record);
                    BroadcastCenter.sendBroadcastMsg(mContext, "", Constant.REMOVE_AUDIO);
                    resetWindow();
                    tvRestTime.setText("");
                }
            });
            //播放录音
            imgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting playback releases the recorder and resets the record icon first.
                    // The completion callback restores the play icon and flag.
                    if (!isPlaying) {
                        imgPlay.setBackgroundResource(R.mipmap.ic_stop_voice);
                        isPlaying = true;

                        imgRecord.setBackgroundResource(R.mipmap.ic_record);
                        mMediaRecorderManager.release();

                        tvRestTime.setText("正在播放...");
                        MediaManager.playAudio(mMediaRecorderManager.getCurrentFilePath(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                tvRestTime.setText("播放完成");
                                imgPlay.setBackgroundResource(R.mipmap.ic_play_audio);
                                isPlaying = false;
                            }
                        });
                    } else {
                        tvRestTime.setText("播放停止");
                        MediaManager.stop();
                        imgPlay.setBackgroundResource(R.mipmap.ic_play_audio);
                        isPlaying = false;
                    }
                }
            });


        }


        private void measureWidthAndHeight(View mContentView) {
            // (1 << 30) - 1 = 1073741823 is the largest size a MeasureSpec holds. With AT_MOST,
            // the content takes its natural size.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            mContentView.measure(widthMeasureSpec, heightMeasureSpec);
        }


        public Builder setView(@LayoutRes int layoutResId) {
            mContentView = null;
            mLayoutResId = layoutResId;
            return this;
        }


        /**
         * Ignored unless both values are non-zero.
         */
        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }


        public Builder setBackgroundDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }


        public Builder setBackgroundDarkEnable(boolean darkEnable) {
            mBackgroundDarkEnable = darkEnable;
            return this;
        }


        /**
         * An out-of-range value is not rejected here; init replaces it with 0.7.
         */
        public Builder setBackgroundAlpha(@FloatRange(from = 0.0, to = 1.0) float dackAlpha) {

            mDarkAlpha = dackAlpha;
            return this;
        }


        public Builder setOutsideTouchable(boolean touchable) {
            outsideTouchable = touchable;
            return this;
        }

        public Builder setTouchable(boolean touchable) {
            this.touchable = touchable;
            return this;
        }


        public Builder setAnimationStyle(@StyleRes int animationStyle) {

            mAnimationStyle = animationStyle;
            return this;
        }

        public Builder setFocusable(boolean focusable) {

            this.focusable = focusable;
            return this;
        }
    }

}
