/*
 * Screen contract: one method starts loading square messages, the other receives each loaded
 * NewMessageModel page.
 */
package com.prilevio.activity.square.view;

import com.prilevio.models.NewMessageModel;

public interface NewMessageView {

    /**
     * 获取评论、点赞、玩友请求信息列表
     */
    void getSquareMessage();

    /**
     * 查询评论、点赞及玩友请求信息
     * @param newMessageModel
     */
    void onGetSquareMessage(NewMessageModel newMessageModel);
}
