/*
 * Collects the user's birthday through a date-picker dialog that opens at start and again whenever
 * the birthday row is tapped. When the dialog reports done, the row turns green, the confirm
 * button is shown and the chosen date is written as text. Confirm stores that text as the user's
 * birthday, opens the sex screen with the user and finishes this one. Back asks before quitting,
 * as on the other test screens.
 */
package com.prilevio.activity.pet_test;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prilevio.R;
import com.prilevio.activity.base.BaseActivity;
import com.prilevio.models.User;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.BGMUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.UIUtils;
import com.prilevio.widget.dialog.ActionListener;
import com.prilevio.widget.dialog.BaseDialogFragment;
import com.prilevio.widget.dialog.DatePickerDialog;

import java.util.Calendar;
import java.util.Locale;

/**
 * 用户生日选择页
 */
public class PetUserBirthdayActivity extends BaseActivity {

    private LinearLayout layoutBirthday;
    private TextView tvBirthday, tvConfirm;

    /**
     * A fresh user, not read from the intent; this screen starts the object that the later screens
     * fill and pass along.
     */
    private User user = new User();

    /**
     * Shared by every picker shown here; cancel leaves the screen as it is, and done acts only
     * when the sender is a DatePickerDialog.
     */
    ActionListener actionListener = new ActionListener() {
        @Override
        public void onCancelClick(BaseDialogFragment dialog) {

        }

        @Override
        public void onDoneClick(BaseDialogFragment dialog) {
            if (dialog instanceof DatePickerDialog) {
                layoutBirthday.setBackground(getResources().getDrawable(R.drawable.bg_green_solid));
                tvConfirm.setVisibility(View.VISIBLE);
                tvBirthday.setText(getDateString(((DatePickerDialog) dialog).getSelectedDate()));
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.immersionStyle(activity);
        setContentView(R.layout.activity_pet_user_birthday);
        layoutBirthday = findViewById(R.id.layoutBirthday);
        tvBirthday = findViewById(R.id.tvBirthday);
        tvConfirm = findViewById(R.id.tvConfirm);

        // The picker opens right away, so the row shows no date until the user presses done.
        DatePickerDialog.newInstance(0, actionListener).show(getSupportFragmentManager(), "dialog");

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PetUserBirthdayActivity.this, PetUserSexActivity.class);
                // The birthday is saved as the displayed text, in the year-month-day form built by
                // getDateString, not as a Calendar.
                user.setBirthday(tvBirthday.getText().toString());
                intent.putExtra("user", user);
                startActivity(intent);
                finish();
            }
        });

        layoutBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row opens a new picker with the same listener and tag, so a later
                // done overwrites the shown date.
                DatePickerDialog.newInstance(0, actionListener).show(getSupportFragmentManager(), "dialog");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        BGMUtils.restart();
    }

    /**
     * Calendar.MONTH counts from 0, hence m + 1; a MONTH of 2 and DATE of 7 print as "03月07日"
     * because of the %02d padding.
     */
    private String getDateString(Calendar date) {
        int y = date.get(Calendar.YEAR);
        int m = date.get(Calendar.MONTH);
        int d = date.get(Calendar.DATE);
        return String.format(Locale.getDefault(), "%d年%02d月%02d日",
                y, m + 1, d);
    }

    /**
     * Back only shows the quit tip and returns false, so the key never reaches super; confirming
     * broadcasts CONFLICT_LOGIN and finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returns;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showTipDialog(activity, R.string.quit_tip, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        BroadcastCenter.sendBroadcastMsg(activity, "", Constant.CONFLICT_LOGIN);
                        finish();
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                });
                returns = false;
                break;
            default:
                returns = super.onKeyDown(keyCode, event);
                break;
        }
        return returns;
    }
}
