/*
 * Shows a full-screen dialog whose action panel sits a fixed distance above a pet's top edge, with
 * a touch button and a feed button. Each button is enabled or greyed out from the pet's flags, and
 * when feeding is not yet allowed the panel shows the time left. While the dialog is showing,
 * callers keep that countdown current through setTimerCounter. Clicking an enabled action plays a
 * sound, informs the listener and dismisses the dialog, and tapping the backdrop dismisses it as
 * well.
 */
package com.prilevio.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.prilevio.R;
import com.prilevio.models.PetInfoModel;
import com.prilevio.utils.BGMUtils;
import com.prilevio.utils.DateTimeUtils;

public class PetInteractiveDialog extends Dialog {
    private ImageView ivTouch;
    private TextView tvNextEat;
    private ImageView ivEat;
    /**
     * Uses the Dialog_PetInteractive theme and otherwise behaves exactly like the full
     * constructor.
     */
    public PetInteractiveDialog(@NonNull Context context, int petTop, PetInfoModel.Pet pet, OperateClickListener operateClickListener) {
        this(context, R.style.Dialog_PetInteractive, petTop, pet, operateClickListener);
    }

    public PetInteractiveDialog(@NonNull Context context, int themeResId, int petTop, PetInfoModel.Pet pet, OperateClickListener operateClickListener) {
        super(context, themeResId);
        setContentView(R.layout.dialog_pet_interactive);
        // petTop is in pixels and 60dp is converted to match. For example, petTop 500 on a
        // density-3 screen gives 500 - 180 = 320px of top margin.
        int topMargin = (petTop - SizeUtils.dp2px(60));
        RelativeLayout rlLayout = (RelativeLayout) findViewById(R.id.rl_layout);
        RelativeLayout rlInteractive = (RelativeLayout) findViewById(R.id.rl_interactive);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlInteractive.getLayoutParams();
        // Fallback when the panel has no layout params yet: 290dp wide and wrapping its content
        // height.
        if(layoutParams == null){
            layoutParams = new RelativeLayout.LayoutParams(SizeUtils.dp2px(290), RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.setMargins(0, topMargin, 0, 0);
        rlInteractive.setLayoutParams(layoutParams);
        ivTouch = (ImageView) findViewById(R.id.iv_touch);
        tvNextEat = (TextView) findViewById(R.id.tv_next_eat);
        ivEat = (ImageView) findViewById(R.id.iv_eat);
        // A disabled ImageView ignores clicks, so the touch listener below only fires when the pet
        // can play.
        if(pet.getCanPlay()) {
            ivTouch.setImageResource(R.mipmap.icon_touch);
            ivTouch.setEnabled(true);
        } else {
            ivTouch.setImageResource(R.mipmap.icon_touch_disabled);
            ivTouch.setEnabled(false);
        }

        if(pet.getCanFeed()) {
            ivEat.setImageResource(R.mipmap.icon_eat);
            setInitTimerCounter(true, null);
        } else {
            // The seconds are multiplied by 1000L so the product is computed as a long, which
            // keeps large gaps from overflowing an int before they are formatted.
            setInitTimerCounter(false, DateTimeUtils.generateToMin(pet.getNextFeedTimeDiffSeconds() * 1000L));
        }

        // rl_layout is the full-screen root, so a tap anywhere outside the buttons closes the
        // dialog.
        rlLayout.setOnClickListener(v -> PetInteractiveDialog.this.dismiss());

        ivTouch.setOnClickListener(v -> {
            BGMUtils.playRawRing(context,R.raw.pet_interaction,false);
            // The listener may be null; the sound still plays and the dialog still closes.
            if(operateClickListener != null) {
                operateClickListener.touch();
            }
            dismiss();
        });

        ivEat.setOnClickListener(v -> {
            BGMUtils.playRawRing(context,R.raw.pet_interaction,false);
            if(operateClickListener != null) {
                operateClickListener.eat();
            }
            dismiss();
        });

        setCanceledOnTouchOutside(true);
    }

    /**
     * Updates are dropped while the dialog is hidden. Passing isFinish true re-enables feeding;
     * passing false shows the given time text.
     */
    public void setTimerCounter(boolean isFinish, String time) {
        if(this.isShowing()) {
            setInitTimerCounter(isFinish, time);
        }
    }

    private void setInitTimerCounter(boolean isFinish, String time) {
        if(isFinish) {
            ivEat.setImageResource(R.mipmap.icon_eat);
            // INVISIBLE rather than GONE keeps the text's space, so the layout does not shift when
            // the countdown ends.
            tvNextEat.setVisibility(View.INVISIBLE);
            ivEat.setEnabled(true);
        } else {
            ivEat.setImageResource(R.mipmap.icon_eat_disabled);
            tvNextEat.setVisibility(View.VISIBLE);
            tvNextEat.setText(time);
            ivEat.setEnabled(false);
        }
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show() so that the dialog is stretched to
        // the whole screen once its window is showing.
        super.show();
        if (getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * touch() and eat() are called before the dialog dismisses itself.
     */
    public interface OperateClickListener {
        void touch();
        void eat();
    }
}
