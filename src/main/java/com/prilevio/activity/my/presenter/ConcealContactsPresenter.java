/*
 * Connects ConcealContactsActivity to three endpoints: reading the contact-screening setting,
 * writing it, and uploading the contact list. Each call posts JSON through OkGo and reports back
 * through a viewer callback, or shows the error message as a toast.
 */
package com.prilevio.activity.my.presenter;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.R;
import com.prilevio.activity.my.ConcealContactsActivity;
import com.prilevio.base.BasePresenter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.ToastUtils;

import java.util.List;
import java.util.Map;

public class ConcealContactsPresenter extends BasePresenter<ConcealContactsActivity> {

    /**
     * Sends an empty JSON body. The flag is read as an int from isScreentContacts, the same key
     * updateMySettings writes, and is passed on only when a reply body is present.
     */
    public void queryMySettings() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        OkGo.<JSONObject>post(RequestUrls.QUERY_MY_SETTINGS).upJson(gsonBuilder.build())
                .execute(new CustomJsonCallback<JSONObject>(viewer) {
                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                    }

                    @Override
                    public void _onSuccess(Response<JSONObject> response) {
                        if (response!=null && response.body()!=null) {
                            int isScreenContacts = response.body().getInteger("isScreentContacts");
                            viewer.onQueryMySettings(isScreenContacts);
                        }
                    }
                });
    }

    /**
     * Turns the switch state into the server's 0/1 flag, e.g. checked gives 1. On success the
     * activity gets back the requested isChecked, not a value read from the reply.
     */
    public void updateMySettings(final boolean isChecked) {
        int isScreenContacts;
        if (isChecked) {
            isScreenContacts = 1;
        } else {
            isScreenContacts = 0;
        }
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.putObject("isScreentContacts", isScreenContacts);
        OkGo.<JSONObject>post(RequestUrls.UPDATE_MY_SETTINGS).upJson(gsonBuilder.build())
                .execute(new CustomJsonCallback<JSONObject>(viewer) {
                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                    }

                    @Override
                    public void _onSuccess(Response<JSONObject> response) {
                        viewer.onUpdateMySettings(isChecked);
                    }
                });
    }

    /**
     * An empty list sends nothing and shows the contact-permission-denied string instead, so an
     * empty contacts array never reaches the server.
     */
    public void updateContacts(List<Map<String, Object>> list) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        if (list.size() > 0) {
            gsonBuilder.putObject("contacts", list);
            OkGo.<JSONObject>post(RequestUrls.UPDATE_CONTACTS).upJson(gsonBuilder.build())
                    .execute(new CustomJsonCallback<JSONObject>(viewer) {
                        @Override
                        public void _onError(BaseException e, String msg) {
                            viewer.showToast(msg);
                        }

                        @Override
                        public void _onSuccess(Response<JSONObject> response) {
                            viewer.onUpdateContacts();
                        }
                    });
        } else {
            ToastUtils.showShort(viewer.getContext(), viewer.getContext().getResources().getString(R.string.permission_denied_contact));
        }
    }
}
