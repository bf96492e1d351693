/*
 * Declares the methods an implementing view receives results through: a HeadItem, a list of
 * UserHeadImgColor, a new head image string, and whether a given image name already exists.
 */
package com.prilevio.activity.my.view;

import com.prilevio.models.HeadItem;
import com.prilevio.models.UserHeadImgColor;

import java.util.List;

public interface HeadView {
    void onQueryHeads(HeadItem headItem);

    void onQueryColors(List<UserHeadImgColor> list);

    void onUpdateMyHeadImg(String headImg);

    void onCheckExistingHead(boolean isExists, String imgName);
}
