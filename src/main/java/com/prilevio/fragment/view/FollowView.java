/*
 * Callbacks that receive a page of follower records, or a signal after a follower is cancelled.
 */
package com.prilevio.fragment.view;

import com.prilevio.models.FollowListModel;

public interface FollowView {
    void onFindFollowers(FollowListModel followers, boolean isLoadmore);
    void onCancelFollower();
}
