/*
 * Lets the user pick a sex from two panels; a tap restyles both panels to mark the choice, sets
 * the sex on the user from the birthday screen, and goes straight on to the pet test, finishing
 * this screen. The female panel stores 1 and the male panel stores 0. Back asks before quitting,
 * as on the other test screens.
 */
package com.prilevio.activity.pet_test;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * 用户性别选择页
 */
public class PetUserSexActivity extends BaseActivity {

    private TextView tvFemale, tvMale;

    private ImageView imgFemale, imgMale, imgMaleOK, imgFemaleOK;

    private RelativeLayout layoutFemale, layoutMale;

    /**
     * Kept in step with the value set on the user; only the user object reaches the next screen.
     */
    private int sex = 1;

    /**
     * Replaced in onCreate by the user from the intent, which already carries the birthday.
     */
    private User user = new User();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.immersionStyle(activity);
        setContentView(R.layout.activity_pet_user_sex);
        // Views must be found before the listeners below refer to them.
        initView();
        user = (User) getIntent().getSerializableExtra("user");
        layoutFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The female panel turns solid green and the male panel reverts to a pink outline,
                // the mirror of the other listener's styling.
                layoutFemale.setBackgroundResource(R.drawable.bg_green_solid);
                tvFemale.setTextColor(getResources().getColor(R.color.white));
                imgFemale.setBackgroundResource(R.mipmap.ic_boy_2);
                imgFemaleOK.setVisibility(View.VISIBLE);

                layoutMale.setBackgroundResource(R.drawable.bg_pink_stroke);
                tvMale.setTextColor(getResources().getColor(R.color.pink));
                imgMale.setBackgroundResource(R.mipmap.ic_girl_2);
                imgMaleOK.setVisibility(View.GONE);
                sex = 1;
                user.setSex(1);
                // No position or answer extras are sent, so the test starts at question 2 with an
                // empty answer string.
                Intent intent = new Intent(PetUserSexActivity.this, PetTestActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
                finish();
            }
        });

        layoutMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The male panel turns solid pink and the female panel reverts to a green outline
                // before the user is stored with sex 0.
                layoutFemale.setBackgroundResource(R.drawable.bg_green_stroke);
                tvFemale.setTextColor(getResources().getColor(R.color.green));
                imgFemale.setBackgroundResource(R.mipmap.ic_boy);
                imgFemaleOK.setVisibility(View.GONE);

                layoutMale.setBackgroundResource(R.drawable.bg_pink_solid);
                tvMale.setTextColor(getResources().getColor(R.color.white));
                imgMale.setBackgroundResource(R.mipmap.ic_girl);
                imgMaleOK.setVisibility(View.VISIBLE);
                sex = 0;
                user.setSex(0);
                Intent intent = new Intent(PetUserSexActivity.this, PetTestActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        BGMUtils.restart();
    }

    /**
     * Each field here is used by both click listeners to restyle the two panels.
     */
    private void initView() {
        tvFemale = findViewById(R.id.tvFemale);
        tvMale = findViewById(R.id.tvMale);
        imgFemale = findViewById(R.id.imgFemale);
        imgMale = findViewById(R.id.imgMale);
        imgMaleOK = findViewById(R.id.imgMaleOK);
        imgFemaleOK = findViewById(R.id.imgFemaleOK);
        layoutFemale = findViewById(R.id.layoutFemale);
        layoutMale = findViewById(R.id.layoutMale);
    }

    /**
     * Back only shows the quit tip and returns false, so super never sees the key; confirming
     * broadcasts CONFLICT_LOGIN with an empty message and finishes.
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
