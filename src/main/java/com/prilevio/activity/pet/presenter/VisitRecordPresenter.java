/*
 * Fetches one page of visit records for VisitRecordActivity. It posts pageNum together with a
 * fixed pageSize of 20. A success hands the body to onGetVisitRecord. A failure goes to onError,
 * where the activity steps pageNum back.
 */
package com.prilevio.activity.pet.presenter;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.prilevio.activity.pet.VisitRecordActivity;
import com.prilevio.base.BasePresenter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.VisitRecordModel;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;

public class VisitRecordPresenter extends BasePresenter<VisitRecordActivity> {

    /**
     * 获取到访纪录
     *
     * @param pageNum 页数
     */
    public void getVisitRecord(int pageNum) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The caller supplies the page number, and the activity's pageNum decides whether the
        // result replaces or extends its list.
        gsonBuilder.putObject("pageNum", pageNum);
        gsonBuilder.putObject("pageSize", 20);
        PostRequest<VisitRecordModel> request = OkGo.<VisitRecordModel>post(RequestUrls.VISIT_RECORD)
                .tag(this.viewer)
                .upJson(gsonBuilder.build());
        request.execute(new CustomJsonCallback<VisitRecordModel>(this.viewer) {
            @Override
            public void _onError(BaseException exception, String message) {
                // Failures are shown as a toast, and the screen ends its spinners.
                VisitRecordPresenter.this.viewer.showToast(message);
                VisitRecordPresenter.this.viewer.onError(message);
            }

            @Override
            public void _onSuccess(Response<VisitRecordModel> response) {
                // The body is passed on unchanged. Grouping the records under date headers happens
                // in the activity.
                VisitRecordPresenter.this.viewer.onGetVisitRecord(response.body());
            }
        });
    }
}
