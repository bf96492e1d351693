package com.prilevio.activity.pet.view;

import com.prilevio.models.PetFriendModel;

/**
 * class：基本视图View接口
 */
public interface PetFriendsView {
    //获取宠物好友列表
    void getPetFriends();
    //返回->宠物好友列表，成功回调
    void onGetPetFriends(PetFriendModel petFriendModel);

}
