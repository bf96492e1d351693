/*
 * Hold-to-record voice button that drives a recorder manager and a recording dialog. A long press
 * sets mReady and prepares the recorder. The recorder's wellPrepared callback goes through
 * mHandler, which shows the dialog, marks recording and starts a thread that adds 0.1 s to mTime
 * every 100 ms and posts level updates. Touch moves switch between the recording and want-cancel
 * states. Release either reports the file to the listener, cancels it, or shows a too-short hint.
 * The current state is a static field, so every instance shares it.
 */
package com.prilevio.widget;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.prilevio.R;
import com.prilevio.utils.Constant;
import com.prilevio.utils.ToastUtils;
import com.prilevio.utils.recordUtils.DialogManager;
import com.prilevio.utils.recordUtils.MediaRecorderManager;

public class TouchAudioRecorderButton extends Button implements MediaRecorderManager.IRecorderStateListener{

    /**
     * Touch states: idle, finger held on the button while recording, and finger dragged away to
     * cancel.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_CANCEL = 3;

    // 实现状态改变
    private static int mCurState = STATE_NORMAL;

    /**
     * Loop condition for the polling thread. It is set on touch down and on recorder ready, and
     * only reset clears it.
     */
    private boolean isRecording = false;
    private DialogManager mDialogManager;
    private MediaRecorderManager mMediaRecorderManager;
    /**
     * Seconds recorded so far. The polling thread advances it; the handler and the release path
     * read it.
     */
    private float mTime;
    // 是否触发onlongclick
    private boolean mReady;
    /**
     * Pixels the finger may move above the top edge or below the bottom edge before a release
     * counts as cancel.
     */
    private int DISTANCE_Y_CAL = 80;
    private Context context;
    private boolean mChangeBg = true;
    /**
     * Recording limit in seconds; 0 disables the limit check in the handler.
     */
    private float maxRecordTime=0;
    private onAudioFinishRecorderListener mAudioFinishRecorderListener;
    /**
     * Custom drawables for the cancel, recording and idle states. A value of 0 means bg_audio plus
     * the default state text is used instead.
     */
    private int backgroundResource;
    private int touchBackgroundResource;
    private int normalBackgroundResource;

    /**
     * The recorder manager calls this once prepareRecorder is ready. Posting to mHandler moves the
     * dialog display and the thread start onto the handler's thread.
     */
    @Override
    public void wellPrepared() {
        mHandler.sendEmptyMessage(MSG_RECORDER_PREPARED);
    }

    public void setAudioFinishRecorderListener(onAudioFinishRecorderListener mAudioFinishRecorderListener) {
        this.mAudioFinishRecorderListener = mAudioFinishRecorderListener;
    }
    /**
     * checkRecordPermission gates all touch handling; onFinish receives the recorded length in
     * seconds and the saved file path.
     */
    public interface onAudioFinishRecorderListener {

        void onFinish(float seconds, String filePath);
        boolean checkRecordPermission();
    }
    public TouchAudioRecorderButton(Context context) {
        this(context, null);
        this.context=context;
    }

    /**
     * The one-argument constructor delegates here with null attrs, so init runs for both
     * constructors.
     */
    public TouchAudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init(context);
    }

    private void init(Context context) {
        mDialogManager = new DialogManager(context);
        // 初始化MediaRecorderManager  设置音频保存路径
        String dir = Environment.getExternalStorageDirectory()+"/"+Constant.STORE_PATH;
        // The manager comes from getInstance, and this button registers as its state listener, so
        // readiness arrives through wellPrepared.
        mMediaRecorderManager = MediaRecorderManager.getInstance(dir);
        mMediaRecorderManager.setIRecorderStateListener(this);
        this.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // mReady marks that a long press happened; a release without it is treated as a
                // plain tap and only resets.
                mReady = true;
                //每次长按都重新录音
                mMediaRecorderManager.prepareRecorder();
                return false;
            }
        });
    }

    private static final int MSG_RECORDER_PREPARED = 100;
    private static final int MSG_VOICE_CHANGED = 101;
    private static final int MSG_DIALOG_DIMISS = 102;

    private static final int MAX_VOICE_LEVEL = 7;

    // 获取音量大小的runnable
    private Runnable mGetVoiceLevelRunable = new Runnable() {
        @Override
        public void run() {
            // Runs on its own thread until isRecording is cleared. Each 100 ms sleep adds 0.1 to
            // mTime, so after about 2 s mTime is near 2.0. An interrupt skips that tick's
            // increment and message but keeps looping.
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    mTime += 0.1f;
                    //while 循环里，线程等待，然后子线程通过handler发送消息给主线程，主线程图片做相应变化
                    mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that creates the button. This is how the polling thread's ticks reach the dialog.
     */
    private Handler mHandler= new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORDER_PREPARED:
                    mDialogManager.showRecordingDialog();
                    // isRecording must be true before the thread starts, or its while loop exits
                    // immediately.
                    isRecording = true;
                    // 开启一个线程去获取音量大小
                    new Thread(mGetVoiceLevelRunable).start();
                    break;
                case MSG_VOICE_CHANGED:
                    // Once mTime reaches a non-zero limit, the toast shows and the recording ends
                    // there as a release would end it: finished, or dropped while cancelling.
                    if (maxRecordTime!=0&&mTime>=maxRecordTime){
                        ToastUtils.showShort(context,context.getResources().getString(R.string.hint_hi_max_record));
                        mDialogManager.dimissDialog();
                        if (mCurState == STATE_RECORDING) {
                            mMediaRecorderManager.release();
                            if (mAudioFinishRecorderListener != null) {
                                mAudioFinishRecorderListener.onFinish(mTime, mMediaRecorderManager.getCurrentFilePath());
                            }
                        } else {
                            mMediaRecorderManager.cancel();
                        }
                        reset();
                    }else {
                        // Below the limit, each tick just refreshes the dialog's level, passing
                        // MAX_VOICE_LEVEL as the top of the scale.
                        mDialogManager.updateVoiceLevel(mMediaRecorderManager.getVoiceLevel(MAX_VOICE_LEVEL));
                    }
                    break;
                case MSG_DIALOG_DIMISS:
                    mDialogManager.dimissDialog();
                    break;

            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Without a listener, or with permission refused, no recording logic runs and the event
        // goes straight to Button.
        boolean flag = mAudioFinishRecorderListener != null && mAudioFinishRecorderListener.checkRecordPermission();
        if (flag) {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (mAudioFinishRecorderListener!=null){
                        // Down only arms the state and the button's look; the recorder itself is
                        // started by the long-click listener.
                        isRecording = true;
                        changeState(STATE_RECORDING);
                    }
                    break;
                case MotionEvent.ACTION_MOVE :
                    // Dragging matters only while recording. Crossing the cancel boundary flips
                    // between the two states, and changeState ignores repeats.
                    if (isRecording) {
                        if (wantToCancel(x, y)) {
                            changeState(STATE_WANT_CANCEL);
                        } else {
                            changeState(STATE_RECORDING);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP :
                    // A release with no long press is a tap, so the button resets and Button
                    // handles the event.
                    if (!mReady){
                        reset();
                        return super.onTouchEvent(event);
                    }
                    // A release before recording was marked, or with under 0.6 s recorded (about
                    // six ticks), discards the file and shows the too-short hint.
                    // MSG_DIALOG_DIMISS closes that hint 1.3 s later.
                    if (!isRecording||mTime<0.6f){
                        mDialogManager.tooShort();
                        mMediaRecorderManager.cancel();
                        // 延迟
                        mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS,1300);
                    }else if (mCurState == STATE_RECORDING) { // 正常录制结束
                        mDialogManager.dimissDialog();
                        mMediaRecorderManager.release();
                        // 回调录制结果
                        if (mAudioFinishRecorderListener != null) {
                            mAudioFinishRecorderListener.onFinish(mTime, mMediaRecorderManager.getCurrentFilePath());
                        }
                    }else if (mCurState == STATE_WANT_CANCEL) {
                        mDialogManager.dimissDialog();
                        mMediaRecorderManager.cancel();
                    }
                    // Every release path ends in reset, which also stops the polling thread.
                    reset();
                    Log.e("TAG", ""+isRecording);
                    break;
            }

        }

        // Passing events to Button keeps its long-press detection working, and that detection is
        // what fires onLongClick and starts the recorder.
        return super.onTouchEvent(event);
    }

    /**
     * Clearing isRecording ends the polling loop; mTime and mReady return to 0 and false for the
     * next press.
     */
    private void reset() {
        isRecording = false;
        mTime = 0f;
        mReady = false;
        changeState(STATE_NORMAL);
    }

    /**
     * The cancel zone is any x outside the button's width, or any y more than DISTANCE_Y_CAL
     * beyond the top or bottom. With height 100, both y = -81 and y = 181 (since 181 - 80 > 100)
     * count.
     */
    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > getWidth()) {
            return true;
        }
        // 超过按钮的上下边缘
        if (y < -DISTANCE_Y_CAL || y- DISTANCE_Y_CAL > getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Acts only when the shared static mCurState really changes. A custom drawable replaces only
     * the look, while the default drawable also sets the state text. The dialog mode changes only
     * while recording.
     */
    private void changeState(int state) {
        if (mCurState != state) {
            mCurState = state;

            switch (state) {
                case STATE_WANT_CANCEL:
                    if (mChangeBg){
                        if (backgroundResource!=0){
                            setBackgroundResource(backgroundResource);
                        }else{
                            setBackgroundResource(R.drawable.bg_audio);
                            setText(R.string.recorder_want_cancel);
                        }
                    }
                    if (isRecording) {
                        mDialogManager.wantToCancel();
                    }
                    break;
                case STATE_RECORDING:
                    if (mChangeBg){
                        if (touchBackgroundResource!=0){
                            setBackgroundResource(touchBackgroundResource);
                        } else {
                            setBackgroundResource(R.drawable.bg_audio);
                            setText(R.string.recorder_recording);
                        }

                    }
                    if (isRecording) {
                        mDialogManager.recording();
                    }
                    break;
                case STATE_NORMAL:
                    if (mChangeBg){
                        if (normalBackgroundResource!=0){
                            setBackgroundResource(normalBackgroundResource);
                        } else {
                            setBackgroundResource(R.drawable.bg_audio);
                            setText(R.string.recorder_normal);
                        }
                    }
                    break;
            }
        }
    }

    public boolean ismChangeBg() {
        return mChangeBg;
    }

    public void setmChangeBg(boolean mChangeBg) {
        this.mChangeBg = mChangeBg;
    }

    public float getMaxRecordTime() {
        return maxRecordTime;
    }

    public void setMaxRecordTime(float maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }

    public void setMyBackgroundResource(int backgroundResource) {
        this.backgroundResource = backgroundResource;
    }


    public int getTouchBackgroundResource() {
        return touchBackgroundResource;
    }

    public void setTouchBackgroundResource(int touchBackgroundResource) {
        this.touchBackgroundResource = touchBackgroundResource;
    }

    public int getNormalBackgroundResource() {
        return normalBackgroundResource;
    }

    public void setNormalBackgroundResource(int normalBackgroundResource) {
        this.normalBackgroundResource = normalBackgroundResource;
    }

}
