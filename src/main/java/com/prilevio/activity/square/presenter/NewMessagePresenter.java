/*
 * Fetches one page of square messages for NewMessageActivity. The page number and size are sent as
 * a JSON body, the parsed NewMessageModel goes to onGetSquareMessage, and any failure message is
 * shown as a toast.
 */
package com.prilevio.activity.square.presenter;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.activity.square.NewMessageActivity;
import com.prilevio.base.BasePresenter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.NewMessageModel;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;

public class NewMessagePresenter extends BasePresenter<NewMessageActivity> {

    /**
     * 查询评论、点赞及玩友请求信息
     * @param pageSize
     * @param pageNum
     */
    public void getSquareMessage(int pageSize, int pageNum){
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Unlike the comment query, the caller supplies both pageNum and pageSize, and no params
        // map is sent.
        gsonBuilder.putObject("pageNum", pageNum);
        gsonBuilder.putObject("pageSize", pageSize);
        // Tagging with the viewer ties the request to that activity instance for tag-based lookup
        // or cancellation.
        OkGo.<NewMessageModel>post(RequestUrls.QUERY_SQUARE_MESSAGE)
                .tag(viewer)
                .upJson(gsonBuilder.build())
                .execute(new CustomJsonCallback<NewMessageModel>(viewer) {
                    @Override
                    public void _onSuccess(Response<NewMessageModel> response) {
                        viewer.onGetSquareMessage(response.body());
                    }

                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                    }
                });
    }
}
