/*
 * Shows hobby tags and lets the user toggle them, with at most 20 chosen. Each click flips the
 * TagChosen's own chosen flag, restyles the row, and adds or removes the tag in choosenTagList,
 * which getChooseTagList and getHobby read back. choosenTagList starts empty. Tags already flagged
 * chosen in the list passed in are styled as chosen but are not counted until they are toggled.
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
import com.prilevio.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PetHobbyChooseAdapter extends RecyclerView.Adapter<PetHobbyChooseAdapter.VH> {

    /**
     * tagList is the caller's list, kept by reference. choosenTagList is this adapter's own record
     * of tags chosen by clicks, in click order.
     */
    private List<TagChosen> tagList, choosenTagList;
    private Context context;

    public PetHobbyChooseAdapter(Context context, List<TagChosen> tagList) {
        this.context = context;
        this.tagList = tagList;
        choosenTagList = new ArrayList<>();
    }

    public List<TagChosen> getChooseTagList(){
        return choosenTagList;
    }

    /**
     * Joins the chosen names with commas and no trailing comma. Tags A then B give "A,B", and no
     * chosen tags give an empty string.
     */
    public String getHobby(){
        String hobbyStr = "";
        for (int i=0;i<choosenTagList.size();i++){
            TagChosen tagChosen=choosenTagList.get(i);
            if (i==choosenTagList.size()-1)
                hobbyStr+=tagChosen.getName();
            else hobbyStr+=tagChosen.getName()+",";
        }
        return hobbyStr;
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        public final TextView tvHobby;

        public VH(View v) {
            super(v);
            tvHobby = (TextView) v.findViewById(R.id.tvHobby);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pet_hobby_choose, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // The listener captures this item and holder. A reused row gets this item's style.
        final TagChosen tagChosen = tagList.get(position);
        holder.tvHobby.setText(tagChosen.getName());
        holder.tvHobby.setBackground(context.getResources().getDrawable(tagChosen.isChosen() ? R.drawable.bg_green_solid : R.drawable.bg_green_stroke));
        holder.tvHobby.setTextColor(context.getResources().getColor(tagChosen.isChosen() ? R.color.white : R.color.green));
        holder.tvHobby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cap only blocks new selections. With 20 chosen, a 21st is refused with a
                // toast, while deselecting is always allowed.
                if (!tagChosen.isChosen() && choosenTagList.size() >= 20) {
                    ToastUtils.showShort(context, "标签不可以超过20个哦！");
                } else if (tagChosen.isChosen()) {
                    holder.tvHobby.setBackground(context.getResources().getDrawable(R.drawable.bg_green_stroke));
                    holder.tvHobby.setTextColor(context.getResources().getColor(R.color.green));
                    tagChosen.setChosen(!tagChosen.isChosen());
                    // Removes the same TagChosen instance that was added. A tag is added only
                    // while its flag is off, so it is never listed twice.
                    choosenTagList.remove(tagChosen);
                } else {
                    holder.tvHobby.setBackground(context.getResources().getDrawable(R.drawable.bg_green_solid));
                    holder.tvHobby.setTextColor(context.getResources().getColor(R.color.white));
                    tagChosen.setChosen(!tagChosen.isChosen());
                    choosenTagList.add(tagChosen);
                }
            }
        });
        holder.itemView.setTag(position);
    }
}
