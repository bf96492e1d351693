/*
 * Shows followed users as rows that can be selected. Each row draws its check icon from the
 * record's isSelected flag (0 unselected, 1 selected), along with its name and a circular cached
 * avatar. Tapping a row flips that flag on the shared FollowRecord, updates the icon at once, and
 * broadcasts the record with ADD_AT_USER or REMOVE_AT_USER so receivers learn of the change. The
 * constructor's list is used directly and returned by getDataList, so whoever holds it sees these
 * selections.
 */
package com.prilevio.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilevio.R;
import com.prilevio.models.FollowRecord;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.Constant;
import com.prilevio.utils.GlideUtils;

import java.util.List;

public class AtPersonAdapter extends RecyclerView.Adapter<AtPersonAdapter.VH> {
    private LayoutInflater mInflater;
    private List<FollowRecord> dataList;
    private Context context;

    public AtPersonAdapter(Context context, List<FollowRecord> dataList){
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.dataList = dataList;
    }

    public List<FollowRecord> getDataList(){
        return dataList;
    }

    @Override
    public int getItemCount(){
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type. A holder is then reused only
        // for the same position, so one row's icon cannot carry over to another user's row.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, final int position) {
        final FollowRecord followRecord = dataList.get(position);

        // A flag other than 0 or 1 sets no icon, and the tap handler ignores it too. Such a row
        // keeps the layout's default look and cannot be toggled.
        if(followRecord.getIsSelected() == 0)
            holder.chkSelected.setBackgroundResource(R.mipmap.ic_unselected);
        else if(followRecord.getIsSelected() == 1)
            holder.chkSelected.setBackgroundResource(R.mipmap.ic_selected);

        holder.tvName.setText(followRecord.getUserName());

        /*
        *
        * 这个adapter要判断该selected状态(是否为被选中的)
        * */
        GlideUtils.loadCircleCache(context, followRecord.getHeadImg(), holder.imgHead);

        /*
        * 选中状态发生变化时广播这则消息：
        * isSelected为0时发送添加，否则发送删除
        * */
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles between the two states: 0 becomes 1 with an ADD_AT_USER
                // broadcast, and 1 becomes 0 with REMOVE_AT_USER. The icon is changed directly
                // rather than through a rebind.
                if(followRecord.getIsSelected() == 0){
                    dataList.get(position).setIsFollowed(1);
                    BroadcastCenter.sendBroadcastMsg(context, dataList.get(position),
                            Constant.ADD_AT_USER);
                    followRecord.setIsSelected(1);
                    holder.chkSelected.setBackgroundResource(R.mipmap.ic_selected);
                }else if(followRecord.getIsSelected() == 1){
                    dataList.get(position).setIsFollowed(0);
                    BroadcastCenter.sendBroadcastMsg(context, dataList.get(position),
                            Constant.REMOVE_AT_USER);
                    followRecord.setIsSelected(0);
                    holder.chkSelected.setBackgroundResource(R.mipmap.ic_unselected);
                }
            }
        });
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_at, parent, false);
        return new VH(v);
    }

    public static class VH extends RecyclerView.ViewHolder{
        public final ImageView chkSelected;
        public final ImageView imgHead;
        public final TextView tvName;
        public final RelativeLayout layoutMain;

        public VH(View v){
            super(v);

            chkSelected = (ImageView)v.findViewById(R.id.chkSelected);
            imgHead = (ImageView)v.findViewById(R.id.imgHead);
            tvName = (TextView)v.findViewById(R.id.tvName);

            layoutMain = (RelativeLayout) v.findViewById(R.id.layoutMain);
        }
    }
}
