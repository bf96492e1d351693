/*
 * Shows the pool of selectable tags and highlights those already chosen. Chosen state lives on
 * each TagChosen item: binding sets it from the chosenTags names, a tap on an unchosen tag sets it
 * and broadcasts the item with ADD_MY_TAG, and removeTag clears it by name. Before adding, a tap
 * checks the count in the given HobbyAdapter, which holds the user's current tags.
 */
package com.prilevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilevio.R;
import com.prilevio.models.TagChosen;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.Constant;
import com.prilevio.utils.ToastUtils;

import java.util.List;

public class HobbyChooseAdapter extends RecyclerView.Adapter<HobbyChooseAdapter.VH> {

    private int maxTagNum = 12;

    private Context context;

    private HobbyAdapter adapter;

    private List<TagChosen> tagList;
    private List<String> chosenTags;

    public HobbyChooseAdapter(Context context, List<TagChosen> list, List<String> tags, HobbyAdapter adapter) {
        this.context = context;
        tagList = list;
        chosenTags = tags;
        this.adapter = adapter;

        // The cap becomes the size of the selectable list, so the 12 above is always replaced.
        maxTagNum = list.size();
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hobby_choose, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        final TagChosen tagChosen = tagList.get(position);

        // A tag is marked chosen when any chosen name equals it. Only removeTag sets the flag back
        // to false. Every bind then styles the row, chosen names or none.
        for (String tagName : chosenTags){
            if (tagName.equals(tagChosen.getName())){
                tagChosen.setChosen(true);
            }
        }
        if (tagChosen.isChosen()){
            holder.tvHobby.setBackground(context.getResources().getDrawable(R.drawable.bg_green_solid));
            holder.tvHobby.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            holder.tvHobby.setBackground(context.getResources().getDrawable(R.drawable.bg_hobby_unselected));
            holder.tvHobby.setTextColor(context.getResources().getColor(R.color.black_333));
        }

        holder.tvHobby.setText(tagChosen.getName());

        holder.tvHobby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An already chosen tag gives one toast and a full HobbyAdapter another; otherwise
                // the row is restyled at once, as no rebind happens here.
                if (tagChosen.isChosen()){
                    ToastUtils.showShort(context, "该标签已被选择");
                }else if (adapter.getItemCount() >= maxTagNum) {
                    ToastUtils.showShort(context, "标签不可以超过" + maxTagNum + "个哦！");
                }else {
                    holder.tvHobby.setBackground(context.getResources().getDrawable(R.drawable.bg_green_solid));
                    holder.tvHobby.setTextColor(context.getResources().getColor(R.color.white));

                    // The broadcast carries the whole TagChosen item; this adapter adds nothing to
                    // chosenTags or to the HobbyAdapter itself.
                    BroadcastCenter.sendBroadcastMsg(context, tagChosen, Constant.ADD_MY_TAG);
                    // In this branch the flag is false, so the toggle always sets it to true.
                    tagChosen.setChosen(!tagChosen.isChosen());
                }
            }
        });

        holder.itemView.setTag(position);
    }

    /**
     * Clears the flag on every item with that name and rebinds all rows; a name still in
     * chosenTags is marked chosen again by the next bind.
     */
    public void removeTag(String tagName){
        for (TagChosen tagChosen : tagList){
            if (tagChosen.getName().equals(tagName)){
                tagChosen.setChosen(false);
            }
        }

        notifyDataSetChanged();
    }

    public static class VH extends RecyclerView.ViewHolder {
        public final TextView tvHobby;

        public VH(View v) {
            super(v);
            tvHobby = (TextView) v.findViewById(R.id.tvHobby);
        }
    }
}
