package com.prilevio.activity.my.view;

import com.prilevio.models.HeadItem;
import com.prilevio.models.UserHeadImgColor;

import java.util.List;

/**
 * Callbacks for head image choices, colors, updates and existence checks.
 */
public interface HeadView {
    void onQueryHeads(HeadItem jsonArray);

    void onQueryColors(List<UserHeadImgColor> jsonArray);

    void onUpdateMyHeadImg(String headImg);

    void onCheckExistingHead(boolean isSuccess, String mKey);
}
