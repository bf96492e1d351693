/*
 * Drives the pet home screen through a presenter. Each request method forwards to the PetPresenter
 * created in onActivityCreated, and the matching on* callback updates the views. Those forwarding
 * methods dereference petPresenter without a check, so none of them may run before
 * onActivityCreated. Whenever the fragment becomes visible it reloads the pet, starts a per-minute
 * online-time report and syncs the music icon with the "is_start_pet_bg" preference. The click
 * handler also reads and writes that preference. Dialogs and the say-hi popup are kept in fields
 * so they can be replaced, refreshed or dismissed. Two CountDownTimers run independently: one
 * counts down to the next feeding and one reports time online.
 */
package com.prilevio.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.prilevio.R;
import com.prilevio.activity.pet.PetFriendsActivity;
import com.prilevio.activity.pet.VisitRecordActivity;
import com.prilevio.activity.square.WebActivity;
import com.prilevio.base.BaseLazyFragment;
import com.prilevio.event.NewPetFriendEvent;
import com.prilevio.fragment.presenter.PetPresenter;
import com.prilevio.fragment.view.PetView;
import com.prilevio.models.AmrRecordModel;
import com.prilevio.models.PetFriendSettingModel;
import com.prilevio.models.PetInfoModel;
import com.prilevio.models.PetMailBoxModel;
import com.prilevio.utils.BGMUtils;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.DateTimeUtils;
import com.prilevio.utils.NotchScreenUtils;
import com.prilevio.utils.PetBgBGMUtils;
import com.prilevio.utils.UIUtils;
import com.prilevio.widget.GuideView;
import com.prilevio.widget.PopupSayHiWindow;
import com.prilevio.widget.dialog.FriendsSettingDialog;
import com.prilevio.widget.dialog.PetInteractiveDialog;
import com.prilevio.widget.dialog.SelectNewPetFriendsDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PetFragment extends BaseLazyFragment implements PetView {

    @BindView(R.id.rl_visit_record)
    RelativeLayout rlVisitRecord;
    @BindView(R.id.iv_visit_record)
    ImageView ivVisitRecord;
    @BindView(R.id.btnSayMorning)
    Button btnSayMorning;
    @BindView(R.id.btnSayNight)
    Button btnSayNight;
    @BindView(R.id.tv_friends_list)
    TextView tvFriendsList;
    @BindView(R.id.ll_new_friends)
    ImageView btnNewFriends;
    @BindView(R.id.iv_has_new)
    ImageView ivHasNew;
    @BindView(R.id.tv_pet_name)
    TextView tvPetName;
    @BindView(R.id.tv_pet_age)
    TextView tvPetAge;
    @BindView(R.id.rb_mood_value)
    RatingBar rbMoodValue;
    @BindView(R.id.tv_intimacy)
    TextView tvIntimacy;
    @BindView(R.id.iv_pet)
    ImageView ivPet;
    @BindView(R.id.iv_music_switch)
    ImageView ivMusicSwitch;
    @BindView(R.id.layoutHow)
    RelativeLayout layoutHow;
    @BindView(R.id.imgHow)
    ImageView imgHow;
    @BindView(R.id.v_line)
    View vLine;

    private FriendsSettingDialog friendsSettingDialog;//好友设置
    private PetInteractiveDialog petInteractiveDialog;//与宠物互动
    private SelectNewPetFriendsDialog selectNewPetFriendsDialog;//邮箱

    /**
     * While this is non-null, new hi data refreshes the existing popup. When it is null, new hi
     * data opens a fresh popup anchored to a greeting button.
     */
    private PopupSayHiWindow popupSayHiWindow;

    private GuideView guideView;

    //宠物实体类
    private PetInfoModel.Pet pet;

    /**
     * Counts down to the next allowed feeding. It is replaced each time pet data arrives and
     * cancelled in onDestroyView.
     */
    private CountDownTimer countDownTimer;

    /**
     * Online-time reporter. It is null whenever no report session is running, which
     * cancelRecordOnlineTimer relies on.
     */
    private CountDownTimer recordOnline;

    private PetPresenter petPresenter;


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_pet);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //刘海屏时设置顶部占位view的宽高
        if (NotchScreenUtils.hasNotchScreen(getActivity())) {
            // The cast assumes vLine's parent is a LinearLayout. On notched screens the spacer is
            // forced to full width and 20dp height, whether or not the layout already gave it
            // params.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vLine.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(20));
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = SizeUtils.dp2px(20);
            }
            vLine.setLayoutParams(layoutParams);
        }


        petPresenter = new PetPresenter();
        petPresenter.setViewer(this);


        // The stop icon shows only when the stored preference is false and the player is not
        // playing. In every other case the preference is rewritten as true, so a player that is
        // already playing overrides a stored false.
        if (!SPUtils.getInstance().getBoolean("is_start_pet_bg", true) && !PetBgBGMUtils.isPlaying()) {
            ivMusicSwitch.setImageResource(R.drawable.icon_music_stop);
            SPUtils.getInstance().put("is_start_pet_bg", false);
        } else {
            ivMusicSwitch.setImageResource(R.drawable.icon_music_play);
            SPUtils.getInstance().put("is_start_pet_bg", true);
        }

        PetBgBGMUtils.checkBgPlayer(getContext());

    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            // Logs only whether a login token is stored, never the token itself.
            LogUtils.i("token set: " + !"".equals(spUtils.getSharedPreference(Constant.LOGIN_TOKEN, "")));
            getPetData();

            //开启统计在线时长
            startRecordOnlineTimer();

            if (SPUtils.getInstance().getBoolean("is_start_pet_bg", true)) {
                ivMusicSwitch.setImageResource(R.drawable.icon_music_play);
                SPUtils.getInstance().put("is_start_pet_bg", true);
            } else {
                ivMusicSwitch.setImageResource(R.drawable.icon_music_stop);
                SPUtils.getInstance().put("is_start_pet_bg", false);
            }

            // Background music stays stopped while the say-hi popup is open. This matches
            // onGetHiData, which stops the music when greeting data arrives.
            if (popupSayHiWindow != null && popupSayHiWindow.isShowing()) {
                PetBgBGMUtils.stop();
            } else {
                PetBgBGMUtils.checkBgPlayer(getContext());
            }

        } else {
            // Hiding the fragment ends the online session, which reports "3" if a timer was
            // running.
            cancelRecordOnlineTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void startRecordOnlineTimer() {
        // Cancelling first keeps a single timer alive. When the fragment becomes visible again,
        // the old session is closed with "3" before the new one reports "1".
        cancelRecordOnlineTimer();
        // A duration of Long.MAX_VALUE makes the timer effectively endless, with ticks one minute
        // apart. The first tick reports "1" and later ticks report "2".
        recordOnline = new CountDownTimer(Long.MAX_VALUE, 1000 * 60) {
            private boolean isFirst = true;

            @Override
            public void onTick(long millisUntilFinished) {
                if (isFirst) {
                    if (petPresenter != null) {
                        petPresenter.recordOnline("1");
                    }
                    isFirst = false;
                } else {
                    if (petPresenter != null && millisUntilFinished != Long.MAX_VALUE) {
                        petPresenter.recordOnline("2");
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        };
        recordOnline.start();
    }

    /**
     * Reports "3" only when a timer actually existed. Because the field is nulled, a hide followed
     * by onDestroy sends a single "3".
     */
    private void cancelRecordOnlineTimer() {
        if (recordOnline != null) {
            recordOnline.cancel();
            recordOnline = null;
            if (petPresenter != null) {
                petPresenter.recordOnline("3");
            }
        }
    }


    @Override
    public void showLoadingDialog() {
    }

    @Override
    public void dismissLoadingDialog() {
    }

    @OnClick({R.id.layoutHow, R.id.btnSayMorning, R.id.btnSayNight, R.id.tv_friends_list, R.id.ll_friends_setting, R.id.ll_new_friends, R.id.iv_pet, R.id.rl_visit_record,R.id.iv_music_switch})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layoutHow://使用说明
                Intent intent=new Intent(activity, WebActivity.class);
                intent.putExtra("url",Constant.FRONT_BASE_URL+"/Explain");
                startActivity(intent);
                break;
            case R.id.rl_visit_record: //点击访客
                VisitRecordActivity.start(getContext());
                break;
            case R.id.btnSayMorning:
            case R.id.btnSayNight:
                // Clearing the popup field makes onGetHiData open a new popup rather than refresh
                // an old one. Both greeting buttons share this path.
                popupSayHiWindow = null;
                getHiData(null);
                break;
            case R.id.iv_music_switch:
                // Toggles the icon, the stored preference and the player together, so all three
                // stay in agreement.
                boolean is_open = SPUtils.getInstance().getBoolean("is_start_pet_bg", false);
                if (is_open) {
                    ivMusicSwitch.setImageResource(R.drawable.icon_music_stop);
                    SPUtils.getInstance().put("is_start_pet_bg", false);
                    PetBgBGMUtils.stop();
                } else {
                    ivMusicSwitch.setImageResource(R.drawable.icon_music_play);
                    SPUtils.getInstance().put("is_start_pet_bg", true);
                    PetBgBGMUtils.checkBgPlayer(getContext());
                }

                break;
            case R.id.tv_friends_list: //好友列表
                PetFriendsActivity.start(getContext());
                break;
            // The result arrives in onGetFriendsSetting, which opens the settings dialog.
            case R.id.ll_friends_setting://宠物设置
                getFriendsSetting();
                break;
            case R.id.iv_pet: //宠物互动

                showPetInteractiveDialog();
                break;
            // The mailbox contents arrive in onGetNewFriends, which forwards them to
            // showSelectNewPetFriendsDialog.
            case R.id.ll_new_friends: //宠物好友邮箱
                getNewFriends();
                //弹出邮箱弹框
                break;
        }
    }

    /**
     * 弹出说你好弹框
     *
     * @param view
     */
    private void showSayHiPopup(View view, int yGravity, int xGravity, int xoffset, int yoffset, AmrRecordModel amrRecordModel) {
        // Creates the popup bound to this fragment and the given greeting data, then positions it
        // relative to the anchor button using the gravity and offset arguments.
        popupSayHiWindow = PopupSayHiWindow.create(this, activity, amrRecordModel).apply();
        popupSayHiWindow.showAtAnchorView(view, yGravity, xGravity, xoffset, yoffset);
    }

    /**
     * 好友设置
     */
    public void showSettingFriendsDialog(PetFriendSettingModel petFriendSettingModel) {
        // Skipped while the fragment is detached. Any open settings dialog is closed first so only
        // one exists. The setting chosen in the dialog goes to updateFriendsSetting, and a
        // successful save shows a toast in onUpdateFriendsSetting.
        if (getActivity() != null) {
            dismissSettingFriendsDialog();
            friendsSettingDialog = new FriendsSettingDialog(getActivity(),
                    petFriendSettingModel, (chosenSetting) -> updateFriendsSetting(chosenSetting));
            friendsSettingDialog.show();
        }
    }

    public void dismissSettingFriendsDialog() {
        if (friendsSettingDialog != null && friendsSettingDialog.isShowing()) {
            friendsSettingDialog.dismiss();
        }

        friendsSettingDialog = null;
    }

    /**
     * 宠物互动
     */
    public void showPetInteractiveDialog() {
        // The pet must already be loaded by onGetPetData, because the dialog and its play and feed
        // actions use it.
        if (getActivity() == null || ivPet == null || pet == null) {
            return;
        }
        dismissPetInteractiveDialog();


        if (petInteractiveDialog == null) {
            // The dialog is given the pet image's top edge on screen, taken from location[1], so
            // it can position itself relative to the pet.
            int[] location = new int[2];
            ivPet.getLocationOnScreen(location);
            petInteractiveDialog = new PetInteractiveDialog(getActivity(), location[1], pet,
                    new PetInteractiveDialog.OperateClickListener() {
                        @Override
                        public void touch() {//玩耍
                            // Play and feed both send the current pet id to the presenter. Their
                            // callbacks, onPetPlay and onPetEat, reload the pet data so the screen
                            // reflects the change.
                            petPlay(pet.getPetId());
                        }

                        @Override
                        public void eat() {//喂食
                            petEat(pet.getPetId());
                        }
                    });
        }
        petInteractiveDialog.show();
    }

    public void dismissPetInteractiveDialog() {
        if (petInteractiveDialog != null && petInteractiveDialog.isShowing()) {
            petInteractiveDialog.dismiss();
        }
        petInteractiveDialog = null;
    }

    /**
     * 新宠友邮箱
     *
     * @param petMailBoxModel
     */
    public void showSelectNewPetFriendsDialog(PetMailBoxModel petMailBoxModel) {
        if (getActivity() == null || pet == null) {
            return;
        }
        // A null or empty mailbox shows a "no new friend" toast instead of a dialog.
        if (petMailBoxModel == null || petMailBoxModel.getList() == null || petMailBoxModel.getList().size() == 0) {
            showToast(getString(R.string.not_new_friend));
            return;
        }

        if (selectNewPetFriendsDialog != null) {
            selectNewPetFriendsDialog.dismiss();
            selectNewPetFriendsDialog = null;
        }
        // Picking an entry deletes that user's mail. Right after the dialog is shown, the first
        // entry's mail is also deleted.
        selectNewPetFriendsDialog = new SelectNewPetFriendsDialog(getActivity(), pet.getPetName(), petMailBoxModel.getList(),
                petMailBoxModelInfo -> removeNewFriends(petMailBoxModelInfo.getUserId()));

        // Closing the dialog reloads the pet so the mailbox icon and new-card count update.
        selectNewPetFriendsDialog.setOnDismissListener(dialog -> getPetData());
        selectNewPetFriendsDialog.show();

        //删除邮件
        removeNewFriends(petMailBoxModel.getList().get(0).getUserId());
    }

    public void dismissSelectNewPetFriendsDialog() {
        if (selectNewPetFriendsDialog != null && selectNewPetFriendsDialog.isShowing()) {
            selectNewPetFriendsDialog.dismiss();
        }
        selectNewPetFriendsDialog = null;
    }

    @Override
    public void onDestroyView() {
        // Dialogs and the feeding countdown are tied to the view. The online timer is instead
        // stopped on hide and in onDestroy.
        super.onDestroyView();
        dismissPetInteractiveDialog();
        dismissSelectNewPetFriendsDialog();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Sends the same request as getHiData with the given ids. The result reaches onGetHiData,
     * which refreshes the open popup if there is one.
     */
    public void refreshHiData(List<String> ids) {
        petPresenter.getHiData(ids);
    }

    @Override
    public void getHiData(List<String> ids) {
        petPresenter.getHiData(ids);
    }

    @Override
    public void onGetHiData(AmrRecordModel amrRecordModel) {
        // Background music is stopped before any greeting popup is shown or refreshed.
        PetBgBGMUtils.stop();
        // An existing popup is refreshed first. Otherwise a popup is anchored to the visible
        // greeting button, checking the morning button before the night button, with the popup 5dp
        // above the anchor. If neither button is visible, nothing is shown.
        if (popupSayHiWindow != null) {
            popupSayHiWindow.refreshData(amrRecordModel);
        } else if (btnSayMorning.getVisibility() == View.VISIBLE) {
            showSayHiPopup(btnSayMorning, 1, 0, 0, UIUtils.dip2px(activity, -5), amrRecordModel);
        } else if (btnSayNight.getVisibility() == View.VISIBLE) {
            showSayHiPopup(btnSayNight, 1, 0, 0, UIUtils.dip2px(activity, -5), amrRecordModel);
        }
    }

    @Override
    public void getPetData() {
        petPresenter.getPetData();
    }

    @Override
    public void onGetPetData(PetInfoModel petInfoModel) {
        PetInfoModel.User user = petInfoModel.getUser();
        if (user != null) {
            // Reports the visit to this owner's pet page whenever the response includes a user.
            loginPetPage(user.getUserId(), user.getPetId());
        }

        //获取宠物的一些宠物信息
        PetInfoModel.Pet pet = petInfoModel.getPet();
        if (pet != null) {//宠物信息
            // Kept so the interactive dialog, the mailbox dialog and the feeding timer can use the
            // latest pet.
            this.pet = pet;
            Glide.with(getContext()).load(Constant.BASE_URL + pet.getPetWholeImg())
                    .into(ivPet);
            tvPetName.setText(pet.getPetName());
            Drawable drawable;
            // Sex "1" gets the boy icon. Any other value, including null, gets the girl icon.
            if ("1".equals(pet.getSex())) {
                drawable = getContext().getResources().getDrawable(R.mipmap.ic_boy);
            } else {
                drawable = getContext().getResources().getDrawable(R.mipmap.ic_girl);
            }
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvPetName.setCompoundDrawables(null, null, drawable, null);

            tvPetAge.setText(pet.getPetAgeDesc());

            // The visitor badge shows only for a non-null count above zero. INVISIBLE keeps the
            // badge's space in the layout.
            if (pet.getVisitNum() != null && pet.getVisitNum() > 0) {//显示访客数
                ivVisitRecord.setVisibility(View.VISIBLE);
            } else {
                ivVisitRecord.setVisibility(View.INVISIBLE);
            }
            rbMoodValue.setRating(CommonUtils.getMoodValue(pet.getMoodValue()));
            tvIntimacy.setText(String.valueOf(pet.getIntimacy()));
            btnNewFriends.setBackgroundResource(pet.getNewCardNum() > 0 ? R.mipmap.ic_mailbox_new : R.mipmap.ic_mailbox);

            // A server value of "goodMorning" or "goodNight" only makes that one button visible.
            // Without either value, the local clock decides which button shows and hides the
            // other.
            if (!CommonUtils.isNullOrEmpty(pet.getAmrTime()) && pet.getAmrTime().equals("goodMorning")) {
                btnSayMorning.setVisibility(View.VISIBLE);
                btnSayMorning.setBackgroundResource(R.mipmap.btn_good_morning);
            } else if (!CommonUtils.isNullOrEmpty(pet.getAmrTime()) && pet.getAmrTime().equals("goodNight")) {
                btnSayNight.setVisibility(View.VISIBLE);
                btnSayNight.setBackgroundResource(R.mipmap.btn_good_night);
            } else {
                if (CommonUtils.isBelong("2:00", "14:00")) {//2点至14点显示早安
                    btnSayMorning.setVisibility(View.VISIBLE);
                    btnSayNight.setVisibility(View.INVISIBLE);
                } else {//显示晚安
                    btnSayNight.setVisibility(View.VISIBLE);
                    btnSayMorning.setVisibility(View.INVISIBLE);
                }
            }

            //更新邮件消息
            EventBus.getDefault().post(new NewPetFriendEvent(pet.getNewCardNum()));

            //提醒新宠友
            if (pet.getNewCardNum() > 0 && pet.getUserId() != null && !SPUtils.getInstance().getBoolean(pet.getUserId(), false)) {
                // The alert plays once per owner. The flag is stored under the owner's user id and
                // is never cleared in this class, so later loads with new cards stay silent.
                BGMUtils.playRawRing(getContext(), R.raw.has_new_prilevio, false);
                //标记已提醒
                SPUtils.getInstance().put(pet.getUserId(), true);
            }

            // Cancelling the previous countdown stops two timers from writing to the same pet.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // The countdown duration comes from getNextFeedTimeDiffSeconds. Multiplying by 1000L
            // keeps the milliseconds in long arithmetic. For example, 90 seconds gives 90000 ms,
            // with ticks one minute apart. Each tick writes the remaining seconds back to the pet
            // and updates an open dialog. When the countdown finishes, the pet is marked feedable
            // and the dialog is told so.
            countDownTimer = new CountDownTimer(pet.getNextFeedTimeDiffSeconds() * 1000L, 1000 * 60) {
                @Override
                public void onTick(long millisUntilFinished) {
                    pet.setNextFeedTimeDiffSeconds(millisUntilFinished / 1000);

                    if (petInteractiveDialog != null && petInteractiveDialog.isShowing()) {
                        petInteractiveDialog.setTimerCounter(false,
                                DateTimeUtils.generateToMin(millisUntilFinished));
                    }
                }

                @Override
                public void onFinish() {
                    pet.setCanFeed(true);
                    if (petInteractiveDialog != null && petInteractiveDialog.isShowing()) {
                        petInteractiveDialog.setTimerCounter(true, null);
                    }
                }
            };

            countDownTimer.start();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing releases any playing recording and resets the popup's adapter.
        CommonUtils.releaseAudio();
        if (popupSayHiWindow != null) {
            popupSayHiWindow.resetAdapter();
        }
    }

    public void onKeyDownChild(int keyCode, KeyEvent event) {
    }


    @Override
    public void petPlay(String petId) {
        petPresenter.petPlay(petId);
    }

    @Override
    public void onPetPlay() {
        // Refreshes the mood, intimacy and feeding countdown after a play action.
        getPetData();
    }

    @Override
    public void petEat(String petId) {
        petPresenter.petEat(petId);
    }

    @Override
    public void onPetEat() {
        // Refreshes the pet after feeding, which restarts the feeding countdown from the new
        // server value.
        getPetData();
    }

    @Override
    public void getNewFriends() {
        petPresenter.getNewFriends();
    }

    @Override
    public void onGetNewFriends(PetMailBoxModel petMailBoxModel) {
        showSelectNewPetFriendsDialog(petMailBoxModel);
    }

    @Override
    public void removeNewFriends(String petOwnerId) {
        petPresenter.removeNewFriends(petOwnerId);
    }

    @Override
    public void onRemoveNewFriends() {
    }

    @Override
    public void getFriendsSetting() {
        petPresenter.getFriendsSetting();
    }

    @Override
    public void onGetFriendsSetting(PetFriendSettingModel petFriendSettingModel) {
        showSettingFriendsDialog(petFriendSettingModel);
    }

    @Override
    public void updateFriendsSetting(PetFriendSettingModel petFriendSettingModel) {
        petPresenter.updateFriendsSetting(petFriendSettingModel);
    }

    @Override
    public void onUpdateFriendsSetting() {
        // Confirms the save requested from the settings dialog.
        showToast(getString(R.string.save_success));
    }

    @Override
    public void loginPetPage(String petOwnerId, String petId) {
        petPresenter.loginPetPage(petOwnerId, petId);
    }

    @Override
    public void onLoginPetPage() {
    }


    @Override
    public void onDestroy() {
        // Ends the online-time session if a timer is still running, which reports "3".
        super.onDestroy();
        cancelRecordOnlineTimer();
    }
}
