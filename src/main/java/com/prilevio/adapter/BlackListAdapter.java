/*
 * Lists blocked contacts with avatar, name and a sex icon, and each row has a button that sets
 * that contact's isDefriend back to 0. The button posts isDefriend 0 and the contact id to the
 * DEFRIEND endpoint. On success BlackListActivity shows a toast and refreshLayout is called; on
 * failure it shows the error text. Rows are not removed here, so the list changes only through the
 * activity.
 */
package com.prilevio.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.R;
import com.prilevio.activity.my.BlackListActivity;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.User;
import com.prilevio.models.UserChatterRecordModel;
import com.prilevio.utils.GlideUtils;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;

import java.util.List;

public class BlackListAdapter extends BaseQuickAdapter<UserChatterRecordModel.UserChatterRecord, BaseViewHolder> {
    private BlackListActivity viewer;

    /**
     * The raw List goes to BaseQuickAdapter unchecked. Its items must be UserChatterRecord
     * objects, because convert receives them as that type.
     */
    public BlackListAdapter(BlackListActivity viewer, List data) {
        super(R.layout.item_black_list, data);
        this.viewer = viewer;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserChatterRecordModel.UserChatterRecord item) {
        User user = item.getChatter();
        ImageView imgHead = helper.getView(R.id.imgHead);
        TextView tvName = helper.getView(R.id.tvName);
        ImageView imgSex = helper.getView(R.id.imgSex);
        Button btnDel = helper.getView(R.id.btnDel);

        GlideUtils.loadCircleCache(mContext, user.getHeadImg(), imgHead);
        // 1 gives ic_boy, while null, 0 or any other number falls back to ic_girl.
        imgSex.setBackgroundResource(user.getSex() != null && user.getSex() == 1 ? R.mipmap.ic_boy : R.mipmap.ic_girl);
        tvName.setText(user.getUserName());

        // The listener captures this item's chatter id, and each rebind replaces it with the id of
        // the record now in the row.
        btnDel.setOnClickListener(v -> resumeFollow(item.getChatterId()));
    }

    /**
     * 恢复关注--isDefriend 传0
     * @param chatterId
     */
    private void resumeFollow(String chatterId){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.putObject("isDefriend", 0);
        gsonBuilder.putObject("chatterId", chatterId);
        OkGo.<JSONObject>post(RequestUrls.DEFRIEND)
                .upJson(gsonBuilder.build())
                .execute(new CustomJsonCallback<JSONObject>(viewer) {
                    @Override
                    public void _onSuccess(Response<JSONObject> response) {
                        viewer.showToast(mContext.getResources().getString(R.string.resume_follow)
                        + "成功！");
                        viewer.refreshLayout();
                    }

                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                    }
                });
    }
}
