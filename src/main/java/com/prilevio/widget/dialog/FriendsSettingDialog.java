/*
 * Bottom-anchored dialog for picking a friend filter: a gender choice among three tabs and an age
 * range on a RangeSeekBar from 12 to 51, where 51 is shown as 50+. The constructor wires the views
 * and seeds them from an existing PetFriendSettingModel or from defaults. The range listener turns
 * rounded thumb values into the label and into selectMinAge/selectMaxAge. Save builds a new model
 * from those fields, hands it to SaveClickListener and dismisses the dialog.
 */
package com.prilevio.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.prilevio.R;
import com.prilevio.models.PetFriendSettingModel;

import java.math.BigDecimal;

/**
 * 功能描述：宠友选项设置
 */

public class FriendsSettingDialog extends Dialog {
    private TextView tvBoy;
    private TextView tvNotLimit;
    private TextView tvGirl;
    private TextView tvAgeRange;
    private View vLeftLine;
    private View vRightLine;
    private TextView tvSave;
    /**
     * 0 means boy tab, 1 means no limit, 2 means girl tab, as set by select.
     */
    private int selectGender;
    /**
     * A null value means no bound in that direction.
     */
    private Integer selectMinAge;
    private Integer selectMaxAge;
    /**
     * Seek bar ends; the top stop, 51, is labelled 50+ and saved as no upper limit.
     */
    private static final float MINVALUE = 12;
    private static final float MAXVALUE = 51;

    public FriendsSettingDialog(@NonNull Context context, PetFriendSettingModel petFriendSettingModel, SaveClickListener saveClickListener) {
        this(context, R.style.Dialog_PetInteractive, petFriendSettingModel, saveClickListener);
    }

    public FriendsSettingDialog(@NonNull Context context, int themeResId, PetFriendSettingModel petFriendSettingModel, SaveClickListener saveClickListener) {
        super(context, themeResId);
        setContentView(R.layout.dialog_friends_setting);
        tvBoy = (TextView) findViewById(R.id.tv_boy);
        tvNotLimit = (TextView) findViewById(R.id.tv_not_limit);
        tvGirl = (TextView) findViewById(R.id.tv_girl);
        tvAgeRange = (TextView) findViewById(R.id.tv_age_range);
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);
        vLeftLine = findViewById(R.id.v_left_line);
        vRightLine = findViewById(R.id.v_right_line);
        RangeSeekBar rsbProgress = (RangeSeekBar) findViewById(R.id.rsb_progress);
        tvSave = (TextView) findViewById(R.id.tv_save);

        ivClose.setOnClickListener(v -> dismiss());
        tvBoy.setOnClickListener(v -> select(0));
        tvNotLimit.setOnClickListener(v -> select(1));
        tvGirl.setOnClickListener(v -> select(2));
        rsbProgress.setRange(MINVALUE, MAXVALUE);
        rsbProgress.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Thumb values are rounded half up to whole ages, so 23.5 becomes 24 and 23.4
                // becomes 23.
                BigDecimal minValue = new BigDecimal(min).setScale(0,BigDecimal.ROUND_HALF_UP);

                BigDecimal maxValue = new BigDecimal(max).setScale(0,BigDecimal.ROUND_HALF_UP);
                float minV = minValue.floatValue();
                float maxV = maxValue.floatValue();

                // User drags only snap the thumbs to whole numbers. The label and the selected
                // ages change only on callbacks that report isFromUser as false.
                if (isFromUser) {
                    view.setValue(minV, maxV);
                } else {
                    StringBuffer stringBuffer = new StringBuffer();
                    // At the top stop the upper bound is cleared. For example, 30 to 51 shows "30
                    // - 50+", and 51 to 51 shows "50+" with selectMinAge 51.
                    if (maxV == MAXVALUE){
                        selectMaxAge = null;
                        if (minV == maxV) {
                            stringBuffer = stringBuffer.append("50+");
                            selectMinAge = minValue.intValue();
                        } else {
                            stringBuffer = stringBuffer.append(minValue.intValue()).append(" - ").append("50+");
                            selectMinAge = minValue.intValue();
                        }
                    } else {
                        // Below the top stop both bounds are stored. For example, 25 to 25 shows
                        // "25" with both ages 25, and 20 to 35 shows "20 - 35".
                        if (minV == maxV) {
                            stringBuffer = stringBuffer.append(minValue.intValue());
                            selectMinAge = selectMaxAge = minValue.intValue();
                        } else {
                            stringBuffer = stringBuffer.append(minValue.intValue()).append(" - ").append(maxValue.intValue());
                            selectMinAge = minValue.intValue();
                            selectMaxAge = maxValue.intValue();
                        }
                    }
                    tvAgeRange.setText(stringBuffer.toString());
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        tvSave.setOnClickListener(v -> {
            PetFriendSettingModel setting = new PetFriendSettingModel();
            // Tab 0 saves sex "1" and tab 2 saves "0"; the no-limit tab leaves sex unset.
            if (selectGender == 0){
                setting.setFriendsSex("1");
            } else if (selectGender == 2){
                setting.setFriendsSex("0");
            }
            // An upper bound of null or at least 51 is saved as null.
            if (selectMaxAge == null || selectMaxAge>=MAXVALUE){
                setting.setAgeMax(null);
            }else {
                setting.setAgeMax(selectMaxAge);
            }
            // A lower bound at the bottom stop 12 or below, or at 51 or above, is saved as null.
            // So 12 means no lower limit, while 13 is saved as 13.
            if (selectMinAge == null || selectMinAge >= MAXVALUE || selectMinAge <= MINVALUE){
                setting.setAgeMin(null);
            }else {
                setting.setAgeMin(selectMinAge);
            }
            if (saveClickListener!=null){
                saveClickListener.settingOption(setting);
            }
            dismiss();
        });
        // With no saved settings, the dialog starts on the no-limit tab with the full 12 to 51
        // range.
        if (petFriendSettingModel == null){
            select(1);
            rsbProgress.setValue(MINVALUE,MAXVALUE);
        }else {
            // Sex null maps to no limit, "1" maps to the boy tab, and any other value maps to the
            // girl tab.
            if (petFriendSettingModel.getFriendsSex() == null){
                select(1);
            }else if ("1".equals(petFriendSettingModel.getFriendsSex())){
                select(0);
            }else {
                select(2);
            }
            float minAge;
            // Saved ages above 51 fall back to the end stops. The select fields are seeded only
            // from values that were used.
            if (petFriendSettingModel.getAgeMin()==null ||petFriendSettingModel.getAgeMin()>MAXVALUE){
                minAge = MINVALUE;
            }else {
                minAge = petFriendSettingModel.getAgeMin();
                selectMinAge = petFriendSettingModel.getAgeMin();
            }
            float maxAge;
            if (petFriendSettingModel.getAgeMax()==null ||petFriendSettingModel.getAgeMax()>MAXVALUE){
                maxAge = MAXVALUE;
            }else {
                maxAge = petFriendSettingModel.getAgeMax();
                selectMaxAge = petFriendSettingModel.getAgeMax();
            }
            rsbProgress.setValue(minAge,maxAge);
        }
    }

    /**
     * Highlights the chosen tab. The left divider shows only for girl and the right divider only
     * for boy; both stay hidden for no limit. Other values just store selectGender.
     */
    public void select(int gender) {
        selectGender = gender;
        switch (gender) {
            case 0:
                tvBoy.setSelected(true);
                tvNotLimit.setSelected(false);
                tvGirl.setSelected(false);
                vLeftLine.setVisibility(View.INVISIBLE);
                vRightLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                tvBoy.setSelected(false);
                tvNotLimit.setSelected(true);
                tvGirl.setSelected(false);
                vLeftLine.setVisibility(View.INVISIBLE);
                vRightLine.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tvBoy.setSelected(false);
                tvNotLimit.setSelected(false);
                tvGirl.setSelected(true);
                vLeftLine.setVisibility(View.VISIBLE);
                vRightLine.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // After showing, the window is pinned to the bottom at full width and height with its
        // decor padding removed.
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(params);
        }
    }
    /**
     * Receives a newly built model on save; the dialog dismisses itself right after the call.
     */
    public interface SaveClickListener{
        void settingOption(PetFriendSettingModel model);
    }
}
