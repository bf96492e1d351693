/*
 * Shows another user's pet: the owner id comes from the "userId" extra, PetFriendPresenter loads
 * the data, and onGetPetData fills the views. Each result restarts one CountDownTimer from the
 * pet's seconds until the next feed; the timer writes progress back into the shared pet object and
 * into the PetInteractiveDialog if it is open. Tapping the pet opens that dialog, whose touch and
 * eat actions call the presenter and then reload everything through onPetPlay and onPetEat. Every
 * reload after the first posts a FriendPetFeedEvent, and onDestroy closes the dialog and cancels
 * the timer.
 */
package com.prilevio.activity.pet;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.prilevio.R;
import com.prilevio.activity.chat.ChatActivity;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.activity.pet.presenter.PetFriendPresenter;
import com.prilevio.activity.pet.view.PetFriendView;
import com.prilevio.base.IBaseActivity;
import com.prilevio.event.FriendPetFeedEvent;
import com.prilevio.models.PetInfoModel;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.DateTimeUtils;
import com.prilevio.utils.PetBgBGMUtils;
import com.prilevio.widget.dialog.PetInteractiveDialog;

import org.greenrobot.eventbus.EventBus;

public class PetFriendActivity extends IBaseActivity implements PetFriendView {


    @BindView(R.id.tv_pet_name)
    TextView tvPetName;
    @BindView(R.id.tv_pet_age)
    TextView tvPetAge;
    @BindView(R.id.iv_master)
    ImageView ivMaster;
    @BindView(R.id.tv_favorable_degree)
    TextView tvFavorableDegree;
    @BindView(R.id.iv_pet)
    ImageView ivPet;
    @BindView(R.id.rb_mood_value)
    RatingBar rbMoodValue;
    private PetFriendPresenter petFriendPresenter;
    /**
     * Last non-null owner from onGetPetData; the contact click does nothing while it is null.
     */
    private PetInfoModel.User user;
    /**
     * Last non-null pet, shared with the timer and the dialog; showPetInteractiveDialog returns
     * early while it is null.
     */
    private PetInfoModel.Pet pet;
    /**
     * Owner id from the launch intent; used by every reload and by the master-page click.
     */
    private String userId;
    private PetInteractiveDialog petInteractiveDialog;
    /**
     * At most one timer runs; each pet result cancels the old one before creating its replacement.
     */
    private CountDownTimer countDownTimer;
    /**
     * Cleared after the first pet result, so the feed event is posted only on reloads and not on
     * the initial load.
     */
    private boolean isFirst = true;

    @Override
    public int generateLayout() {
        return R.layout.activity_pet_friend;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        petFriendPresenter = new PetFriendPresenter();
        petFriendPresenter.setViewer(this);
        // getStringExtra returns null when the extra is absent, and that null is still passed to
        // the presenter.
        userId = getIntent().getStringExtra("userId");
        getPetData(userId);
    }

    public static void start(Context context, String otherUserId) {
        // A null context or an empty or null id opens nothing, so the screen is only launched with
        // an owner id.
        if (context == null || TextUtils.isEmpty(otherUserId)) {
            return;
        }
        Intent intent = new Intent(context, PetFriendActivity.class);
        intent.putExtra("userId", otherUserId);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PetBgBGMUtils.checkBgPlayer(getContext());
    }

    @Override
    public void getPetData(String userId) {
        petFriendPresenter.getPetData(userId);
    }

    @Override
    public void onGetPetData(PetInfoModel petInfoModel) {
        // User and pet are handled independently, so either one can render while the other is
        // null.
        final PetInfoModel.Pet pet = petInfoModel.getPet();
        PetInfoModel.User user = petInfoModel.getUser();
        if (user != null) {
            this.user = user;
            // The head image is a whole URL.
            Glide.with(this).load(user.getHeadImg()).into(ivMaster);
            // Runs on every user result, so each reload after play or eat repeats this call.
            loginPetPage(user.getUserId(), user.getPetId());
        }
        if (pet != null) {
            this.pet = pet;
            tvPetName.setText(pet.getPetName());
            Drawable drawable;
            // Sex "1" picks the boy icon; any other value, null included, picks the girl icon.
            if ("1".equals(pet.getSex())) {
                drawable = getContext().getResources().getDrawable(R.mipmap.ic_boy);
            } else {
                drawable = getContext().getResources().getDrawable(R.mipmap.ic_girl);
            }
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            Glide.with(getContext()).load(Constant.BASE_URL + pet.getPetWholeImg()).into(ivPet);
            tvPetName.setCompoundDrawables(null, null, drawable, null);
            tvPetAge.setText(pet.getPetAgeDesc());
            tvFavorableDegree.setText(String.valueOf(pet.getFavor()));
            rbMoodValue.setRating(CommonUtils.getMoodValue(pet.getMoodValue()));
            // Without this cancel, the previous timer would keep ticking on the replaced pet
            // object.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Counts down from the server's seconds with one-minute ticks; e.g. 150 s becomes
            // 150000 ms, with ticks at about 150, 90 and 30 s left and then onFinish. Zero or
            // negative seconds finish at once and mark the pet feedable.
            countDownTimer = new CountDownTimer(pet.getNextFeedTimeDiffSeconds() * 1000L, 1000 * 60) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Keeps the pet's remaining seconds current, so a later feed event or dialog
                    // reads up-to-date values.
                    pet.setNextFeedTimeDiffSeconds(millisUntilFinished / 1000);
                    if (petInteractiveDialog != null && petInteractiveDialog.isShowing()) {
                        petInteractiveDialog.setTimerCounter(false, DateTimeUtils.generateToMin(millisUntilFinished));
                    }
                }

                @Override
                public void onFinish() {
                    // Marks the pet feedable locally; the next getPetData result replaces this
                    // object.
                    pet.setCanFeed(true);
                    if (petInteractiveDialog != null && petInteractiveDialog.isShowing()) {
                        petInteractiveDialog.setTimerCounter(true, null);
                    }
                }
            };
            countDownTimer.start();
            if (!isFirst) {
                // Lets subscribers such as the friends list update this pet's feed state after
                // play or eat.
                EventBus.getDefault().post(new FriendPetFeedEvent(pet.getPetId(), pet.getCanFeed(), pet.getNextFeedTimeDiffSeconds()));
            }
            isFirst = false;
        }
    }

    @OnClick({R.id.iv_back, R.id.iv_contact_master, R.id.iv_master, R.id.iv_pet})
    public void onClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_contact_master:
                // Ignored until the first result has set user.
                if (user != null) {
                    Intent intent = new Intent(activity, ChatActivity.class);
                    intent.putExtra("remark", user.getRemark());
                    intent.putExtra("userName", user.getUserName());
                    intent.putExtra("userId", user.getUserId());
                    intent.putExtra("userJid", CommonUtils.getJid(user.getUserId()));
                    intent.putExtra("userHead", user.getHeadImg());
                    startActivity(intent);
                }
                break;
            case R.id.iv_master:
                // Uses the intent's id rather than user, so this works even before any data
                // arrives.
                if (!TextUtils.isEmpty(userId)) {
                    Intent intent = new Intent(this, MainPageActivity.class);
                    intent.putExtra("otherId", userId);
                    startActivity(intent);
                }
                break;
            case R.id.iv_pet:
                showPetInteractiveDialog();
                break;
        }
    }

    /**
     * 显示宠物互动dialog
     */
    public void showPetInteractiveDialog() {
        if (ivPet == null || pet == null) {
            return;
        }
        // The dismiss method always clears the field, so every tap builds a new dialog from the
        // current pet and ivPet position.
        dismissPetInteractiveDialog();
        if (petInteractiveDialog == null) {
            int[] location = new int[2];
            // location[1] is the pet image's top y on screen, passed to the dialog's constructor.
            ivPet.getLocationOnScreen(location);
            petInteractiveDialog = new PetInteractiveDialog(this, location[1], pet, new PetInteractiveDialog.OperateClickListener() {
                @Override
                public void touch() {
                    // The listener reads the pet field when tapped, so it uses whichever pet the
                    // latest reload stored.
                    petPlay(pet.getPetId());
                }

                @Override
                public void eat() {
                    petEat(pet.getPetId());
                }
            });

        }
        petInteractiveDialog.show();
    }

    /**
     * 取消宠物互动dialog
     */
    public void dismissPetInteractiveDialog() {
        if (petInteractiveDialog != null && petInteractiveDialog.isShowing()) {
            petInteractiveDialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so the next tap always builds a fresh
        // instance.
        petInteractiveDialog = null;
    }

    @Override
    public void petPlay(String petId) {
        petFriendPresenter.petPlay(petId);
    }

    @Override
    public void onPetPlay() {
        // A full reload restarts the timer and, being past the first load, posts the feed event.
        getPetData(userId);
    }

    @Override
    public void petEat(String petId) {
        petFriendPresenter.petEat(petId);
    }

    @Override
    public void onPetEat() {
        getPetData(userId);
    }

    @Override
    public void loginPetPage(String master_user_id, String msaterPetId) {
        petFriendPresenter.loginPetPage(master_user_id, msaterPetId);
    }

    @Override
    public void onLoginPetPage() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog and stops the timer so neither keeps running after the activity is
        // gone.
        dismissPetInteractiveDialog();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void showLoadingDialog() {

    }

    @Override
    public void dismissLoadingDialog() {

    }
}
