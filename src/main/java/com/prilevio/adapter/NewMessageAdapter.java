/*
 * Builds each new-message row with BaseQuickAdapter: a circular head image, one sentence of who
 * did what to which content, and two taps. Tapping the head opens MainPageActivity with the
 * handler's id under "otherId"; tapping the row opens FeelingDetailsActivity with the feeling id
 * under "feelingId".
 */
package com.prilevio.adapter;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prilevio.R;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.activity.square.FeelingDetailsActivity;
import com.prilevio.models.NewMessageModel;
import com.prilevio.utils.GlideUtils;

import java.util.List;

public class NewMessageAdapter extends BaseQuickAdapter<NewMessageModel.NewMessage, BaseViewHolder> {

    public NewMessageAdapter(List data) {
        super(R.layout.item_new_message, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewMessageModel.NewMessage item) {
        ImageView imgHead = helper.getView(R.id.imgHead);
        TextView tvContent = helper.getView(R.id.tvContent);
        LinearLayout layoutRoot = helper.getView(R.id.layoutRoot);
        GlideUtils.loadCircleCache(mContext, item.getHeadImg(), imgHead);
        String contentType;
        // Content type 1 names a post; any other value names a comment.
        if (item.getContentType() == 1) {
            contentType = "帖子";
        } else {
            contentType = "评论";
        }
        // Handle values 1 to 5 pick the action word; any other value leaves it empty, so the
        // sentence runs from the user name straight into the rest.
        String action = "";
        switch (item.getHandle()) {
            case 1:
                action = "点赞";
                break;
            case 2:
                action = "评论";
                break;
            case 3:
                action = "回复";
                break;
            case 4:
                action = "转发";
                break;
            case 5:
                action = "收藏";
                break;
        }
        String content = item.getUserName() + action + "了你的" + contentType;
        // Only handles 2 and 3 append a colon and the message text, so a like shows no quoted
        // content.
        if (item.getHandle() == 2 || item.getHandle() == 3) {
            content = content + ":" + item.getContent();
        }
        tvContent.setText(content);
        imgHead.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, MainPageActivity.class);
            intent.putExtra("otherId", item.getHandlerId());
            mContext.startActivity(intent);
        });
        layoutRoot.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, FeelingDetailsActivity.class);
            intent.putExtra("feelingId", item.getFeelingId());
            mContext.startActivity(intent);
        });
    }
}
