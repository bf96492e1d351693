/*
 * Fetches one page of the blocked-user list for BlackListActivity and hands either the parsed
 * reply or an error toast back to it.
 */
package com.prilevio.activity.my.presenter;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.activity.my.BlackListActivity;
import com.prilevio.base.BasePresenter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.UserChatterRecordModel;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;

/**
 * 黑名单页面prsenter
 */

public class BlackListPresenter extends BasePresenter<BlackListActivity> {


    /**
     * pageNum is sent as given with a fixed page size of 10, e.g. pageNum 2 asks for entries 11 to
     * 20. The parsed model goes to onQueryBlackListView; errors only show a toast.
     */
    public void queryBlackList(int pageNum){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.putObject("pageSize", 10);
        gsonBuilder.putObject("pageNum", pageNum);
        OkGo.<UserChatterRecordModel>post(RequestUrls.QUERY_BLACK_LIST).upJson(gsonBuilder.build())
                .execute(new CustomJsonCallback<UserChatterRecordModel>(viewer) {
                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                    }

                    @Override
                    public void _onSuccess(Response<UserChatterRecordModel> response) {
                        viewer.onQueryBlackListView(response.body());
                    }
                });
    }
}
