/*
 * Binds the comment rows under a post on FeelingDetailsActivity using BaseQuickAdapter. A null
 * item shows the no-data layout instead of a comment. Tapping a row's more icon opens a bottom
 * dialog. Whether its delete and complain entries show depends on isOwner and on whether the
 * comment's author matches actionUserId. Delete posts to the server and, on success, asks the
 * activity to refresh. Reply hands the comment back to the activity's comment method, and complain
 * opens ComplainActivity.
 */
package com.prilevio.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.R;
import com.prilevio.activity.chat.ComplainActivity;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.activity.square.FeelingDetailsActivity;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.CommentsModel;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.GlideUtils;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.UIUtils;

import java.util.List;

public class FeelingDetailsAdapter extends BaseQuickAdapter<CommentsModel.Comments, BaseViewHolder> {

    /**
     * Used as the request callback's host, to show toasts, to start a reply and to refresh after a
     * delete.
     */
    private FeelingDetailsActivity viewer;
    private boolean isOwner;
    /**
     * Set from the constructor's followId argument. It is compared with each comment's author id
     * and must be non-null, since equals is called on it.
     */
    private String actionUserId;

    public FeelingDetailsAdapter(int layoutResId, FeelingDetailsActivity activity, String followId, boolean isOwner, List<CommentsModel.Comments> data) {
        super(layoutResId, data);
        this.isOwner = isOwner;
        this.viewer = activity;
        this.actionUserId = followId;
    }

    @Override
    protected void convert(BaseViewHolder helper, final CommentsModel.Comments item) {
        if (item != null) {
            // A recycled row may have shown the no-data layout.
            helper.getView(R.id.layoutNoData).setVisibility(View.GONE);
            ImageView imgHead = helper.getView(R.id.imgHead);
            ImageView imgSex = helper.getView(R.id.imgSex);
            TextView tvUserName = helper.getView(R.id.tvUserName);
            TextView tvTime = helper.getView(R.id.tvTime);
            ImageView imgMore = helper.getView(R.id.imgMore);
            TextView tvContent = helper.getView(R.id.tvContent);
            // Unlike the other fields, the avatar URL is passed to GlideUtils without an empty
            // check.
            GlideUtils.loadCircleCache(mContext, item.getHeadImg(), imgHead);
            tvUserName.setText(item.getUserName());
            tvTime.setText(item.getCreateTime());
            tvContent.setText(item.getComments());

            imgMore.setOnClickListener(view -> {
                showActionDialog(item.getUserId(), item.getId(), 2, item.getUserName());
            });
            // Tapping the avatar opens the author's page, passing the author's id as otherId.
            imgHead.setOnClickListener(view -> {
                Intent intent = new Intent(mContext, MainPageActivity.class);
                intent.putExtra("otherId", item.getUserId());
                ActivityUtils.startActivity(intent);
            });

            // For a reply, the text becomes the two-character prefix, then the replied-to name,
            // then ": " and the comment. The span starts at index 2, so only the name is coloured;
            // for the name "Amy" it covers 2..5. This replaces the plain text set above.
            if (!CommonUtils.isNullOrEmpty(item.getReplyUserName())) {
                SpannableString spannableString = new SpannableString("回复" + item.getReplyUserName() + ": " + item.getComments());
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#5dd7c9"));
                spannableString.setSpan(colorSpan, 2, item.getReplyUserName().length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvContent.setText(spannableString);
            }
            // Only a value of 1 shows the boy icon; any other value shows the girl icon.
            if (item.getSex() == 1) {
                imgSex.setBackgroundResource(R.mipmap.ic_boy);
            } else {
                imgSex.setBackgroundResource(R.mipmap.ic_girl);
            }
        } else {
            // A null item only shows this layout. The comment views are left as the recycled row
            // had them.
            LinearLayout layoutNoData = helper.getView(R.id.layoutNoData);
            layoutNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * type is forwarded unchanged to ComplainActivity.
     */
    private void showActionDialog(final String commentUserId, final String id, final int type, String replyUserName) {
        final Dialog bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_feeling_action, null);
        TextView tvComment = (TextView) contentView.findViewById(R.id.tvComment);
        TextView tvDel = (TextView) contentView.findViewById(R.id.tvDel);
        TextView tvComplain = (TextView) contentView.findViewById(R.id.tvComplain);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);
        // Delete is offered to the post's owner on every comment, and to anyone on their own
        // comment. Complain is offered only on other people's comments, so the two entries overlap
        // only for the owner.
        if (isOwner || actionUserId.equals(commentUserId)) {
            tvDel.setVisibility(View.VISIBLE);
        } else {
            tvDel.setVisibility(View.GONE);
        }
        if (!actionUserId.equals(commentUserId)) {
            tvComplain.setVisibility(View.VISIBLE);
        } else {
            tvComplain.setVisibility(View.GONE);
        }

        tvDel.setOnClickListener(v -> {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.putObject("id",id);
            // The request body carries only the comment id. On error the message is shown and the
            // dialog stays open. On success the dialog closes and the activity reloads.
            OkGo.<JSONObject>post(RequestUrls.DEL_COMMENT)
                    .upJson(gsonBuilder.build())
                    .execute(new CustomJsonCallback<JSONObject>(viewer) {
                        @Override
                        public void _onError(BaseException e, String msg) {
                            viewer.showToast(msg);
                        }

                        @Override
                        public void _onSuccess(Response<JSONObject> response) {
                            viewer.showToast(mContext.getResources().getString(R.string.del_success));
                            bottomDialog.dismiss();
                            viewer.refreshLayout();
                        }
                    });
        });
        // The author id, comment id and author name go to the activity, which handles the reply.
        tvComment.setOnClickListener(v -> {
            viewer.comment(commentUserId,id,replyUserName);
            bottomDialog.dismiss();
        });
        tvComplain.setOnClickListener(v -> {
            // If starting ComplainActivity throws, the error is printed and the dialog stays open.
            try{
                Intent intent = new Intent(mContext, ComplainActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("type", type);
                mContext.startActivity(intent);
                bottomDialog.dismiss();
            } catch (Exception e){
                e.printStackTrace();
            }
        });

        tvCancel.setOnClickListener(v -> bottomDialog.dismiss());

        bottomDialog.setContentView(contentView);
        // This is read after setContentView, because the view was inflated without a parent. It
        // gets margin-capable layout params only when the dialog adds it to its window.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // The dialog spans the screen width minus 16dp and sits 8dp above the bottom edge.
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels - UIUtils.dip2px(mContext, 16);
        layoutParams.bottomMargin = UIUtils.dip2px(mContext, 8);
        contentView.setLayoutParams(layoutParams);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();
    }

}
