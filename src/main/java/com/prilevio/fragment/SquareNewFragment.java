/*
 * Shows the square as two swipeable tabs plus a message entry with an unread marker. Each tab is a
 * FeelingFragment, told by its type argument which feed it shows: 0 for the first tab, 1 for the
 * second. A SQUARE_MESSAGE broadcast shows the marker. Tapping the message entry hides the marker
 * and opens NewMessageActivity.
 */
package com.prilevio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.flyco.tablayout.SlidingTabLayout;
import com.prilevio.R;
import com.prilevio.activity.square.NewMessageActivity;
import com.prilevio.adapter.SquareTopicAdapter;
import com.prilevio.base.BaseLazyFragment;
import com.prilevio.fragment.base.BaseFragment;
import com.prilevio.models.Topic;
import com.prilevio.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class SquareNewFragment extends BaseLazyFragment {
    @BindView(R.id.tabLayoutSquare)
    SlidingTabLayout tabLayoutSquare;
    @BindView(R.id.vpSquare)
    ViewPager vpSquare;
    @BindView(R.id.layoutMessage)
    RelativeLayout layoutMessage;
    /**
     * getPageTitle indexes this array by page position, so it needs at least as many entries as
     * mFragments; both hold two.
     */
    private final String[] mTitles = {
            "推荐", "关注"
    };

    @BindView(R.id.imgUnread)
    ImageView imgUnread;
    private MyPagerAdapter mAdapter;

    private FeelingFragment recommendFragment;
    private FeelingFragment focusFragment;
    private SquareTopicAdapter topicAdapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<FeelingFragment> mFragments = new ArrayList<>();
    private List<Topic> topicList;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_square_new);
        initViewPager();
        initBroadcastReceiver(Constant.SQUARE_MESSAGE);
        layoutMessage.setOnClickListener(v->{
            Intent intent = new Intent(activity, NewMessageActivity.class);
            activity.startActivity(intent);
            // The marker is hidden as soon as the message screen is opened.
            imgUnread.setVisibility(View.GONE);
        });
        setOnReceiveListener(new BaseFragment.OnReceiveListener() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    if (intent.getAction() != null) {
                        // Any other action leaves the marker as it is.
                        if (intent.getAction().equals(Constant.SQUARE_MESSAGE)) {
                            imgUnread.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });

    }
    private void initViewPager() {
        // Clearing first keeps the list at two pages if this runs again, instead of growing to
        // four.
        mFragments.clear();

        Bundle recommendArgs = new Bundle();
        recommendFragment = new FeelingFragment();

        recommendArgs.putInt("type", 0);
        recommendFragment.setArguments(recommendArgs);
        mFragments.add(recommendFragment);


        Bundle focusArgs = new Bundle();
        focusFragment = new FeelingFragment();

        focusArgs.putInt("type", 1);
        focusFragment.setArguments(focusArgs);
        mFragments.add(focusFragment);

        // The child fragment manager is used because the pages live inside this fragment. The tab
        // layout is attached after the adapter is set so it can read the page count and titles.
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        vpSquare.setAdapter(mAdapter);
        tabLayoutSquare.setViewPager(vpSquare);
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Hands out the two instances built in initViewPager instead of creating pages on
            // demand.
            return mFragments.get(position);
        }


    }
}
