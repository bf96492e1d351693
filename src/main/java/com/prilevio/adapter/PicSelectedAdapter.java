/*
 * Shows pictures, each with a check mark, for picking which ones to send, and opens a full-screen
 * pager when a picture is tapped. Picking state is kept in step in two places: each
 * MediaSelected's isSelected flag, and checkedList, which is shared with the caller and capped at
 * limitNo. With showSend false, the hosting Activity must implement OnPicChooseListener and the
 * cap is 4. Otherwise the cap is 9 and no listener is called.
 */
package com.prilevio.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jchou.imagereview.ui.ImagePagerActivity;
import com.prilevio.R;
import com.prilevio.models.MediaSelected;
import com.prilevio.utils.GlideUtils;
import com.prilevio.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PicSelectedAdapter extends RecyclerView.Adapter<PicSelectedAdapter.VH> {

    private Activity context;
    private List<MediaSelected> mediaSelectedList;
    private List<MediaSelected> checkedList;
    private int width;
    private OnPicChooseListener mOnChooseListener;
    /**
     * The default cap is 9. The constructor lowers it to 4 when showSend is false.
     */
    private int limitNo = 9;
    /**
     * Kept across clicks: true after a deselect, false after a select, and unchanged by a refused
     * click, so the listener then gets the previous click's value.
     */
    private boolean isDel = false;
    private ArrayList<String> imgUrls = new ArrayList<>();

    public PicSelectedAdapter(Activity context,
                              List<MediaSelected> mediaSelectedList, int width, boolean showSend, List<MediaSelected> checkedList) {
        this.checkedList = checkedList;
        this.context = context;
        this.mediaSelectedList = mediaSelectedList;
        this.width = width;
        if (!showSend) {
            // Throws ClassCastException if the Activity does not implement OnPicChooseListener.
            mOnChooseListener = (OnPicChooseListener) context;
            limitNo = 4;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class VH extends RecyclerView.ViewHolder {
        public final ImageView imgPicSelected;
        public final ImageView chkSelected;

        public VH(View v) {
            super(v);
            imgPicSelected = (ImageView) v.findViewById(R.id.imgPicSelected);
            chkSelected = (ImageView) v.findViewById(R.id.chkSelected);
        }
    }

    @Override
    public int getItemCount() {
        return mediaSelectedList.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pic_selected, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        final MediaSelected mediaSelected = mediaSelectedList.get(position);
        // The check icon comes from the item's own flag, not from checkedList.
        if (mediaSelected.getIsSelected() == 1) {
            holder.chkSelected.setImageResource(R.mipmap.ic_selected);
        } else {
            holder.chkSelected.setImageResource(R.mipmap.ic_unselected);
        }
        GlideUtils.loadRoundCache(context, mediaSelected.getMediaUrl(),
                holder.imgPicSelected, 12, 300, 300);
        holder.imgPicSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //查看大图
                imgUrls.clear();
                for (MediaSelected m : mediaSelectedList) {
                    imgUrls.add(m.getMediaUrl());
                }
                ImagePagerActivity.startImagePage(context, imgUrls, position,
                        holder.imgPicSelected);
            }
        });
        holder.chkSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaSelected m = mediaSelectedList.get(position);
                // Deselecting removes every checkedList entry with the same URL, not just this
                // instance. Removing through the iterator avoids a ConcurrentModificationException
                // during the loop.
                if (m.getIsSelected() == 1) {//先前被选中
                    isDel = true;
                    Iterator<MediaSelected> it = checkedList.iterator();
                    while (it.hasNext()) {
                        MediaSelected p = it.next();
                        if (p.getMediaUrl().equals(m.getMediaUrl())) {
                            it.remove();
                        }
                    }
                    m.setIsSelected(0);
                    holder.chkSelected.setImageResource(R.mipmap.ic_unselected);
                } else if (checkedList.size() > limitNo - 1) {
                    holder.chkSelected.setImageResource(R.mipmap.ic_unselected);
                    ToastUtils.showShort(context, "单次发送图片不能超过" + limitNo + "张！");
                } else {
                    isDel = false;
                    mediaSelectedList.get(position).setIsSelected(1);
                    checkedList.add(mediaSelectedList.get(position));
                    holder.chkSelected.setImageResource(R.mipmap.ic_selected);
                }
                // Runs after every click, refused ones included, and passes the shared checkedList
                // itself.
                if (mOnChooseListener != null) {
                    mOnChooseListener.onPicChoose(checkedList, isDel);
                }
            }
        });
    }

    public List<MediaSelected> getCheckedList() {
        return checkedList;
    }

    /**
     * Only the reference is swapped. The isSelected flags on items are not touched, and later
     * picks and removals go to the new list.
     */
    public void setCheckedList(List<MediaSelected> checkedList) {
        this.checkedList = checkedList;
    }

    public interface OnPicChooseListener {
        void onPicChoose(List<MediaSelected> checkedList, boolean isDel);
    }
}
