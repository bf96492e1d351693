/*
 * Shows the floating prompt used while a voice message is recorded and switches its look between
 * three states. showRecordingDialog builds a fresh Dialog with an icon, a volume bar and a label,
 * shows it and puts it in the recording state. recording, wantToCancel, tooShort and
 * updateVoiceLevel then only change those views, and dimissDialog closes it. Each of these checks
 * isShowing, so calls made before the dialog is shown or after it is dismissed do nothing.
 */
package com.prilevio.utils.recordUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilevio.R;
import com.prilevio.utils.UIUtils;

/**
 * 按住说话时的录音提示框：录音中（图标+音量）、上滑取消、时间太短
 */
public class DialogManager {

    // 与录音按钮的音量等级一致
    private static final int MAX_VOICE_LEVEL = 7;

    private Context mContext;
    private Dialog mDialog;
    private ImageView mIcon;
    private ProgressBar mVoice;
    private TextView mLabel;

    public DialogManager(Context context) {
        mContext = context;
    }

    public void showRecordingDialog() {
        mDialog = new Dialog(mContext);
        // The title feature has to be requested before setContentView; Window refuses feature
        // requests once content is set.
        mDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        int padding = UIUtils.dip2px(mContext, 16);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(UIUtils.dip2px(mContext, 8));
        layout.setBackground(background);

        mIcon = new ImageView(mContext);
        int iconSize = UIUtils.dip2px(mContext, 64);
        layout.addView(mIcon, new LinearLayout.LayoutParams(iconSize, iconSize));

        mVoice = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        // With the max at 7, level 1 fills one seventh of the bar and level 7 fills all of it.
        mVoice.setMax(MAX_VOICE_LEVEL);
        LinearLayout.LayoutParams voiceParams = new LinearLayout.LayoutParams(UIUtils.dip2px(mContext, 100),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        voiceParams.topMargin = UIUtils.dip2px(mContext, 8);
        layout.addView(mVoice, voiceParams);

        mLabel = new TextView(mContext);
        mLabel.setTextColor(Color.WHITE);
        mLabel.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = UIUtils.dip2px(mContext, 8);
        layout.addView(mLabel, labelParams);

        mDialog.setContentView(layout);
        if (mDialog.getWindow() != null) {
            // The window background is cleared so only the layout's rounded background shows, not
            // the dialog's default frame.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mDialog.show();
        // Called only after show(), because recording() does nothing while isShowing is still
        // false.
        recording();
    }

    public void recording() {
        if (isShowing()) {
            mIcon.setImageResource(R.mipmap.ic_voice);
            mVoice.setVisibility(View.VISIBLE);
            mLabel.setText("手指上滑，取消发送");
        }
    }

    public void wantToCancel() {
        if (isShowing()) {
            mIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            mVoice.setVisibility(View.GONE);
            mLabel.setText("松开手指，取消发送");
        }
    }

    public void tooShort() {
        if (isShowing()) {
            mIcon.setImageResource(android.R.drawable.ic_dialog_alert);
            mVoice.setVisibility(View.GONE);
            mLabel.setText("录音时间过短");
        }
    }

    public void dimissDialog() {
        if (isShowing()) {
            mDialog.dismiss();
            // Nulled so isShowing stays false and the state methods ignore calls until the next
            // showRecordingDialog.
            mDialog = null;
        }
    }

    /**
     * 音量等级 1..7
     */
    public void updateVoiceLevel(int level) {
        if (isShowing()) {
            // ProgressBar clamps values outside its range, so a level above 7 just shows a full
            // bar.
            mVoice.setProgress(level);
        }
    }

    private boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
