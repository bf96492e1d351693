/*
 * Declares pet-page requests together with their results. Every request method has an on-prefixed
 * counterpart: getPetData with onGetPetData, petEat with onPetEat, loginPetPage with
 * onLoginPetPage, and so on. The on-methods for fetches carry a model. Those for actions such as
 * eating, playing, removing friends, updating settings and logging in take no arguments.
 */
package com.prilevio.fragment.view;

import com.prilevio.models.AmrRecordModel;
import com.prilevio.models.PetFriendSettingModel;
import com.prilevio.models.PetInfoModel;
import com.prilevio.models.PetMailBoxModel;

import java.util.List;

public interface PetView {
    void getPetData();
    void onGetPetData(PetInfoModel petInfoModel);
    void getNewFriends();
    void onGetNewFriends(PetMailBoxModel petMailBoxModel);
    void removeNewFriends(String userId);
    void onRemoveNewFriends();
    void getFriendsSetting();
    void onGetFriendsSetting(PetFriendSettingModel data);
    /**
     * Takes several clip ids at once; the answer comes back as one AmrRecordModel.
     */
    void getHiData(List<String> amrIds);
    void onGetHiData(AmrRecordModel amrRecordModel);
    void petPlay(String petId);
    void petEat(String petId);
    void onPetEat();
    void onPetPlay();
    void updateFriendsSetting(PetFriendSettingModel petFriendSetting);
    void onUpdateFriendsSetting();
    void loginPetPage(String petOwnerId, String petId);
    void onLoginPetPage();

}
