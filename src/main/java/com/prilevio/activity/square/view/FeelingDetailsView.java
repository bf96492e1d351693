package com.prilevio.activity.square.view;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.models.CommentsModel;
import com.prilevio.models.Feeling;

/**
 * Callbacks that FeelingDetailsPresenter calls with each parsed response. Request errors go to a
 * toast instead of to these methods.
 */
public interface FeelingDetailsView {
    /**
     * 查询某条说说
     * @param feeling
     */
    void onQueryFeeling(Feeling feeling);

    /***
     * query 分页查询评论
     * @param commentsModel
     */
    void onQueryComments(CommentsModel commentsModel);

    /**
     * 评论某条说说
     * @param jsonObject
     */
    void onComment(JSONObject jsonObject);
}
