/*
 * Renders visit records as two kinds of row chosen by getItemType: type 1 is a title row and type
 * 2 is a content row, each with its own layout. Data starts null and is supplied later through the
 * base adapter. convert fills the views for whichever kind a record is.
 */
package com.prilevio.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prilevio.R;
import com.prilevio.models.VisitRecord;

public class VisitRecordAdapter extends BaseMultiItemQuickAdapter<VisitRecord, BaseViewHolder> {


    public VisitRecordAdapter() {
        // No initial data; the two item types must be registered here before any row is created.
        super(null);
        addItemType(1, R.layout.item_title_visit_record);
        addItemType(2, R.layout.item_content_visit_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, VisitRecord visitRecord) {
        // Any type other than 1 takes the content branch, not only 2.
        if (visitRecord.getItemType() == 1){
            TextView tvTitle = helper.getView(R.id.tv_title);
            tvTitle.setText(visitRecord.getTitle());
        }else {
            ImageView ivOperate = helper.getView(R.id.iv_operate);
            TextView tvNick = helper.getView(R.id.tv_nick);
            TextView tvOperateTip = helper.getView(R.id.tv_operate_tip);
            TextView tvOperateTime = helper.getView(R.id.tv_operate_time);
            // interType "1" gives the food icon with the green tip colour; any other value,
            // including null, gives the play icon with the red tip colour.
            if ("1".equals(visitRecord.getInterType())){
                ivOperate.setImageResource(R.mipmap.icon_food);
                tvOperateTip.setTextColor(ContextCompat.getColor(mContext,R.color.color_5fd7c9));
            }else {
                ivOperate.setImageResource(R.mipmap.icon_play);
                tvOperateTip.setTextColor(ContextCompat.getColor(mContext,R.color.color_ff8b8b));
            }
            tvNick.setText(visitRecord.getInteractorName());
            tvOperateTip.setText(visitRecord.getDesc());
            tvOperateTime.setText(visitRecord.getVisitTime());
        }
    }
}
