/*
 * Shows the entry screen of the pet adoption flow. It starts the adoption background track on
 * creation and resumes it each time the screen returns. The start button opens
 * PetUserBirthdayActivity, and the back key asks for confirmation before quitting.
 */
package com.prilevio.activity.pet_test;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prilevio.R;
import com.prilevio.activity.base.BaseActivity;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.BGMUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.UIUtils;

public class PetHintActivity extends BaseActivity {

    private TextView tvStartTest;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.immersionStyle(activity);
        setContentView(R.layout.activity_pet_hint);
        // Starts the adoption track with the flag true; PetNameActivity passes false when it plays
        // the success sound.
        BGMUtils.playRawRing(activity,Constant.AUDIO_ADOPET_PET_BGN,true);
        tvStartTest = (TextView)findViewById(R.id.tvStartTest);
        tvStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,PetUserBirthdayActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each screen of this flow calls restart in onResume, so the shared track carries on when
        // the user comes back here.
        BGMUtils.restart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Confirming the quit tip broadcasts CONFLICT_LOGIN and finishes; the empty
                // negative callback only closes the dialog, and back returns false so super never
                // sees it.
                showTipDialog(activity, R.string.quit_tip, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        BroadcastCenter.sendBroadcastMsg(activity,"", Constant.CONFLICT_LOGIN);
                        finish();
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                });
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
