/*
 * Fills one pet row from a PetFriendModel.PetFriend. It loads the pet image from Constant.BASE_URL
 * plus the item's image path, shows name, follow text, favour and mood, and switches the new
 * badge, sex icon and feeding block on the item's flags. The adapter keeps no state of its own,
 * and every view in the row is set on each bind, so a reused row carries nothing over.
 */
package com.prilevio.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prilevio.R;
import com.prilevio.models.PetFriendModel;
import com.prilevio.utils.Constant;

/**
 * Binds one PetFriend into item_prilevio. mContext is supplied by BaseQuickAdapter.
 */
public class PetFriendsAdapter extends BaseQuickAdapter<PetFriendModel.PetFriend, BaseViewHolder> {
    public PetFriendsAdapter() {
        super(R.layout.item_prilevio);
    }

    @Override
    protected void convert(BaseViewHolder helper, PetFriendModel.PetFriend item) {
        ImageView ivPet = helper.getView(R.id.iv_pet);
        TextView tvPetName = helper.getView(R.id.tv_pet_name);
        TextView tvContent = helper.getView(R.id.tv_content);
        TextView tvFavorableDegree = helper.getView(R.id.tv_favorable_degree);
        TextView tvMoodValue = helper.getView(R.id.tv_mood_value);
        TextView tvNew = helper.getView(R.id.tv_new);
        ImageView ivEat = helper.getView(R.id.iv_eat);
        TextView tvEatTime = helper.getView(R.id.tv_eat_time);
        ImageView imgSex = helper.getView(R.id.img_sex);

        Glide.with(mContext).load(Constant.BASE_URL + item.getPetImg()).into(ivPet);
        tvPetName.setText(item.getPetName());
        // The follow description and time are joined with a comma: a description D and time T show
        // as "D,T".
        tvContent.setText(item.getFollowTypeDesc() + "," + item.getFollowTime());
        tvFavorableDegree.setText(mContext.getString(R.string.favorable_degress) + item.getFavor());
        tvMoodValue.setText(item.getMoodValueDesc());
        // Only the string "1" shows the badge. Any other value, null included, hides it with
        // INVISIBLE, which keeps its layout space.
        tvNew.setVisibility("1".equals(item.getIsNew()) ? View.VISIBLE : View.INVISIBLE);
        imgSex.setBackgroundResource("1".equals(item.getSex()) ? R.mipmap.ic_boy : R.mipmap.ic_girl);
        // Both branches set icon, text and colour, so a recycled row never keeps the other state's
        // look.
        if (item.getCanFeed()) {
            ivEat.setImageResource(R.mipmap.icon_prilevio_normal);
            tvEatTime.setText(R.string.can_feed);
            tvEatTime.setTextColor(ContextCompat.getColor(mContext, R.color.color_53d8c9));
        } else {
            ivEat.setImageResource(R.mipmap.icon_prilevio_unpressed);
            tvEatTime.setText(item.getShowNextFeedTime());
            tvEatTime.setTextColor(ContextCompat.getColor(mContext, R.color.gray_666));
        }
    }
}
