package com.prilevio.activity.pet.view;

import com.prilevio.models.PetInfoModel;

/**
 * class：基本视图View接口
 */
public interface PetFriendView {
    //获取宠物星球宠物信息
    void getPetData(String petUserId);
    //拜访宠物星球宠物
    void loginPetPage(String petOwnerId,String petId);
    //返回->拜访宠物，成功回调
    void onLoginPetPage();
    //返回->宠物信息，成功回调
    void onGetPetData(PetInfoModel petInfoModel);
    //喂养宠物
    void petEat(String petId);
    //返回->喂养宠物成功，回调
    void onPetEat();
    //逗弄宠物
    void petPlay(String petId);
    //返回->逗弄宠物成功，回调
    void onPetPlay();
}
