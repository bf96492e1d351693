/*
 * Sends the three network calls behind one post's detail screen: loading the post, loading one
 * page of its comments, and posting a comment. Each method builds a JSON body with GsonBuilder and
 * posts it with OkGo, tagged with the viewer. The parsed body goes to the matching on... method of
 * FeelingDetailsActivity, and any failure message is shown as a toast. The calls are independent
 * and share only the viewer.
 */
package com.prilevio.activity.square.presenter;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.activity.square.FeelingDetailsActivity;
import com.prilevio.base.BasePresenter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.CommentsModel;
import com.prilevio.models.Feeling;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;

import java.util.HashMap;
import java.util.Map;

public class FeelingDetailsPresenter extends BasePresenter<FeelingDetailsActivity> {

    /**
     * 查询某条说说详情
     * @param id
     */
    public void queryFeeling(String id){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.putObject("id", id);
        // Tagging the request with the viewer lets OkGo find it by that tag, for example to cancel
        // it. The typed callback then delivers the body as a Feeling.
        OkGo.<Feeling>post(RequestUrls.QUERY_FEELING_DETAILS)
                .tag(viewer)
                .upJson(gsonBuilder.build())
                .execute(new CustomJsonCallback<Feeling>(viewer) {
                    @Override
                    public void _onSuccess(Response<Feeling> response) {
                        viewer.onQueryFeeling(response.body());
                    }

                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                    }
                });
    }

    /**
     * query 分页查询评论
     * @param feelingId
     * @param pageNum
     */
    public void queryComments(String feelingId, int pageNum){
        // The post id is nested in a params map, while the paging keys sit beside it. For
        // feelingId "f1" and pageNum 2 the body holds params {feelingId f1}, pageSize 10 and
        // pageNum 2.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("feelingId", feelingId);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.putObject("params", paramsMap);
        // Page size is fixed at 10, so callers choose only which page to fetch.
        gsonBuilder.putObject("pageSize", 10);
        gsonBuilder.putObject("pageNum", pageNum);
        OkGo.<CommentsModel>post(RequestUrls.QUERY_COMMENTS)
                .tag(viewer)
                .upJson(gsonBuilder.build())
                .execute(new CustomJsonCallback<CommentsModel>(viewer) {
                    @Override
                    public void _onSuccess(Response<CommentsModel> response) {
                        viewer.onQueryComments(response.body());
                    }

                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                    }
                });
    }

    /**
     * 评论某条说说
     * @param comments
     * @param feelingId
     * @param replyId
     * @param replyCommentId
     */
    public void comment(String comments, String feelingId,
                        String replyId, String replyCommentId){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.putObject("comments", comments);
        gsonBuilder.putObject("feelingId", feelingId);
        // Both reply ids are forwarded as given, next to the text and the post id, with no check
        // here.
        gsonBuilder.putObject("replyId", replyId);
        gsonBuilder.putObject("replyCommentId", replyCommentId);
        OkGo.<JSONObject>post(RequestUrls.COMMENT)
                .tag(viewer)
                .upJson(gsonBuilder.build())
                .execute(new CustomJsonCallback<JSONObject>(viewer) {
                    @Override
                    public void _onSuccess(Response<JSONObject> response) {
                        // The raw JSONObject is passed on unparsed, so the activity decides what
                        // to read from it.
                        viewer.onComment(response.body());
                    }

                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                    }
                });
    }
}
