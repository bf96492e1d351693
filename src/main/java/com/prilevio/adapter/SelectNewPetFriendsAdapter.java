/*
 * Binds one swipe card per new pet-friend entry. The card container asks this adapter for the
 * count, the visible count of two and the layout, then calls onBindData for each card. Each bind
 * fills in a header, the entry's text, its two images and two sex icons, and sends taps on close,
 * owner, look and touch to OnClickLister. Each bind also replaces the cardView reference, which
 * the getter and setter expose.
 */
package com.prilevio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.bumptech.glide.Glide;
import com.prilevio.R;
import com.prilevio.models.PetMailBoxModel;
import com.prilevio.utils.Constant;
import com.prilevio.widget.swipecardsview.BaseCardAdapter;

import java.util.List;

public class SelectNewPetFriendsAdapter extends BaseCardAdapter {
    /**
     * May be null, in which case getCount reports zero and no card is bound.
     */
    private List<PetMailBoxModel.PetMailBoxModelInfo> petMailBoxModelInfos;
    private OnClickLister onClickLister;
    private String petName;
    private Context context;
    /**
     * Only the card view passed to the latest onBindData call; it is overwritten on every bind.
     */
    private View cardView;

    public SelectNewPetFriendsAdapter(Context context, String petName, List<PetMailBoxModel.PetMailBoxModelInfo> petMailBoxModelInfos, OnClickLister onClickLister) {
        this.context = context;
        this.petMailBoxModelInfos = petMailBoxModelInfos;
        this.onClickLister = onClickLister;
        this.petName = petName;
    }

    /**
     * Only swaps the list reference; this method itself requests no refresh of the cards.
     */
    public void setData(List<PetMailBoxModel.PetMailBoxModelInfo> petMailBoxModelInfos){
        this.petMailBoxModelInfos = petMailBoxModelInfos;
    }

    @Override
    public int getCount() {
        return petMailBoxModelInfos == null ? 0 : petMailBoxModelInfos.size();
    }

    @Override
    public int getVisibleCardCount() {
        // At most two cards are stacked on screen at once.
        return 2;
    }

    @Override
    public int getCardLayoutId() {
        return R.layout.item_select_new_prilevio;
    }

    @Override
    public void onBindData(final int position, View cardview) {
        cardView = cardview;
        TextView tvTitle = cardView.findViewById(R.id.tv_title);
        // The count is the size of the whole list, not the cards left: with 3 entries the header
        // reads the white label followed by "3张" in the accent colour.
        SpanUtils spanUtils =
                new SpanUtils().append("获得新的交友卡片")
                        .setForegroundColor(ContextCompat.getColor(context, R.color.white))
                        .append(petMailBoxModelInfos.size() + "张")
                        .setForegroundColor(ContextCompat.getColor(context, R.color.color_4bd6c7));
        tvTitle.setText(spanUtils.create());
        final PetMailBoxModel.PetMailBoxModelInfo petMailBoxModelInfo = petMailBoxModelInfos.get(position);
        // Only the top card, position 0, shows the header; INVISIBLE rather than GONE keeps the
        // space, so every card has the same layout.
        tvTitle.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        TextView tvContent = cardView.findViewById(R.id.tv_content);
        // Follow-type description and follow time joined by a comma.
        tvContent.setText(petMailBoxModelInfo.getFollowTypeDesc() + "," + petMailBoxModelInfo.getFollowTime());
        ImageView ivPet = cardView.findViewById(R.id.iv_pet);
        ImageView ivClose = cardView.findViewById(R.id.iv_close);
        // Close reports the card position, while the other three callbacks receive the entry
        // itself.
        ivClose.setOnClickListener(v -> {
            if (onClickLister != null) {
                onClickLister.close(position);
            }
        });
        TextView tvPetName = cardView.findViewById(R.id.tv_pet_name);
        TextView tvPetAge = cardView.findViewById(R.id.tv_pet_age);
        ImageView ivMaster = cardView.findViewById(R.id.iv_master);
        TextView tvMasterName = cardView.findViewById(R.id.tv_master_name);
        TextView tvLook = cardView.findViewById(R.id.tv_look);
        TextView tvTouch = cardView.findViewById(R.id.tv_touch);
        ivMaster.setOnClickListener(v -> {
            if (onClickLister != null) {
                onClickLister.toMaster(petMailBoxModelInfo);
            }
        });
        tvLook.setOnClickListener(v -> {
            if (onClickLister != null) {
                onClickLister.toLook(petMailBoxModelInfo);
            }
        });
        tvTouch.setOnClickListener(v -> {
            if (onClickLister != null) {
                onClickLister.toTouch(petMailBoxModelInfo);
            }
        });
        tvPetName.setText(petMailBoxModelInfo.getPetName());
        tvPetAge.setText(petMailBoxModelInfo.getPetAgeDesc());
        tvMasterName.setText(petMailBoxModelInfo.getUserName());

        // The pet's picture is relative to Constant.BASE_URL; the owner's head is a whole URL.
        Glide.with(context).load(Constant.BASE_URL + petMailBoxModelInfo.getPetImg()).into(ivPet);
        Glide.with(context).load(petMailBoxModelInfo.getUserImg()).into(ivMaster);
        Drawable drawable;
        // "1" selects the boy icon; any other value, including null, selects the girl icon, and
        // calling equals on the literal avoids a null dereference.
        if ("1".equals(petMailBoxModelInfo.getPetSex())) {
            drawable = context.getResources().getDrawable(R.mipmap.ic_boy);
        } else {
            drawable = context.getResources().getDrawable(R.mipmap.ic_girl);
        }
// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The icon goes in the end (right) slot; the other slots are cleared.
        tvPetName.setCompoundDrawables(null, null, drawable, null);
        // Same rule for the owner's sex, but with the larger icon pair.
        if ("1".equals(petMailBoxModelInfo.getUserSex())) {
            drawable = context.getResources().getDrawable(R.mipmap.icon_boy_big);
        } else {
            drawable = context.getResources().getDrawable(R.mipmap.icon_girl_big);
        }
// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvMasterName.setCompoundDrawables(null, null, drawable, null);

    }

    public View getCardView() {
        return cardView;
    }

    public void setCardView(View cardView) {
        this.cardView = cardView;
    }

    public interface OnClickLister {
        void close(int position);

        void toMaster(PetMailBoxModel.PetMailBoxModelInfo petMailBoxModelInfo);

        void toLook(PetMailBoxModel.PetMailBoxModelInfo petMailBoxModelInfo);

        void toTouch(PetMailBoxModel.PetMailBoxModelInfo petMailBoxModelInfo);
    }

}
