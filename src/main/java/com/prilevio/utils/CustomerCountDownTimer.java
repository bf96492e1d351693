/*
 * Counts down to one pet's next feeding. On each tick it writes the time left into every row of
 * the pet friends adapter with that petId, and when it ends it marks those rows as feedable. Rows
 * are found by petId on every tick, not by position, so the timer keeps working after the list is
 * reordered or reloaded.
 */
package com.prilevio.utils;

import android.os.CountDownTimer;

import com.prilevio.adapter.PetFriendsAdapter;
import com.prilevio.models.PetFriendModel;

/**
 * 好友宠物列表里一只宠物的喂食倒计时：每次tick更新该行的剩余时间，结束后该行变为可喂食
 */
public class CustomerCountDownTimer extends CountDownTimer {

    private PetFriendsAdapter adapter;
    private String petId;

    public CustomerCountDownTimer(long millisInFuture, long countDownInterval, PetFriendsAdapter adapter, String petId) {
        super(millisInFuture, countDownInterval);
        this.adapter = adapter;
        this.petId = petId;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Every row with this petId is updated, in case the pet appears more than once.
        for (PetFriendModel.PetFriend petFriend : adapter.getData()) {
            if (petId.equals(petFriend.getPetId())) {
                petFriend.setShowNextFeedTime(DateTimeUtils.generateToMin(millisUntilFinished));
            }
        }
        // The whole list is redrawn once per tick interval.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFinish() {
        for (PetFriendModel.PetFriend petFriend : adapter.getData()) {
            if (petId.equals(petFriend.getPetId())) {
                petFriend.setCanFeed(true);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
