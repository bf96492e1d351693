/*
 * Shows colored circles for choosing a head-image color and marks the chosen one with a check
 * image. The adapter remembers the check view now shown in imgHeadChosen; tapping a circle hides
 * that view, shows the tapped row's check, stores it and broadcasts the color string with
 * REFRESH_HEAD_COLOR. A tap on the row root separately forwards the position from the view tag to
 * the item listener.
 */
package com.prilevio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilevio.R;
import com.prilevio.models.UserHeadImgColor;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.Constant;

import java.util.List;

public class HeadColorAdapter extends RecyclerView.Adapter<HeadColorAdapter.VH>
        implements View.OnClickListener {

    private Context context;
    /**
     * The check view last made visible, by a bind that matched chosenColor or by a tap; null until
     * one of these happens.
     */
    private ImageView imgHeadChosen;

    /**
     * Color string given at construction; each bind compares an item's color to it by equals, and
     * taps leave it unchanged.
     */
    private String chosenColor;
    private List<UserHeadImgColor> colorHeadList;

    public static class VH extends RecyclerView.ViewHolder {
        public final ImageView imgColorHead;
        public final ImageView imgHeadChosen;

        public VH(View v) {
            super(v);

            imgColorHead = (ImageView) v.findViewById(R.id.imgColorHead);
            imgHeadChosen = (ImageView) v.findViewById(R.id.imgHeadChosen);
        }
    }

    public HeadColorAdapter(Context context, List<UserHeadImgColor> list, String color) {
        this.context = context;
        colorHeadList = list;
        chosenColor = color;
    }

    @Override
    public int getItemCount() {
        return colorHeadList.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_head_color, parent, false);
        v.setOnClickListener(this);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        final UserHeadImgColor userHeadImgColor = colorHeadList.get(position);

        // Exact string match only, so the same color written in other letter case or notation is
        // not marked; the item's color must be non-null.
        if (userHeadImgColor.getColor().equals(chosenColor)){
            imgHeadChosen = holder.imgHeadChosen;
            imgHeadChosen.setVisibility(View.VISIBLE);
        }

        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setShape(GradientDrawable.OVAL);
        // parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on an unknown format.
        myGrad.setColor(Color.parseColor(userHeadImgColor.getColor()));

        holder.imgColorHead.setBackground(myGrad);

        holder.imgColorHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgHeadChosen != null){
                    imgHeadChosen.setVisibility(View.INVISIBLE);
                }

                imgHeadChosen = holder.imgHeadChosen;
                imgHeadChosen.setVisibility(View.VISIBLE);
                BroadcastCenter.sendBroadcastMsg(context, userHeadImgColor.getColor(), Constant.REFRESH_HEAD_COLOR);
            }
        });

        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(final View v) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick((int) v.getTag());
        }
    }

    private OnItemClickListener mItemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
