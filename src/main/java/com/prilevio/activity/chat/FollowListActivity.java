/*
 * Shows two tabs of follow relationships, each backed by a FollowFragment that receives its tab
 * title as an argument. initViewPager builds the fragments and a pager adapter over them, then
 * binds the SlidingTabLayout to the pager. Each fragment reports a count back so that its tab
 * label can show it. A broadcast with the REFRESH_FOLLOW_LIST action rebuilds the whole pager and
 * moves to the tab given in the intent.
 */
package com.prilevio.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.prilevio.R;
import com.prilevio.activity.base.BaseActivity;
import com.prilevio.fragment.FollowFragment;
import com.prilevio.utils.Constant;
import com.prilevio.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 关注列表
 */
public class FollowListActivity extends BaseActivity implements OnTabSelectListener {
    private LinearLayout layoutReturn;
    private SlidingTabLayout tabLayoutFollow;
    private ViewPager vpFollowList;
    /**
     * initViewPager rebuilds this list, and the adapter takes its page count and pages from it, so
     * it must be filled before the adapter is set.
     */
    private ArrayList<FollowFragment> mFragments = new ArrayList<FollowFragment>();
    /**
     * The array order fixes the tab order; tab labels, page titles and fragment arguments all come
     * from these two entries.
     */
    private final String[] mTitles = {"我关注的", "关注我的"};
    private MyPagerAdapter mAdapter;
    private TextView tvTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_list);
        initView();
    }

    private void initView() {
        tabLayoutFollow = (SlidingTabLayout) findViewById(R.id.tabLayoutFollow);
        vpFollowList = (ViewPager) findViewById(R.id.vpFollowList);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        layoutReturn = (LinearLayout) findViewById(R.id.layoutReturn);
        tvTitle.setText(getResources().getString(R.string.follow_list));
        initViewPager();

        // Registers for the refresh action through the base class, and the listener below handles
        // what it receives.
        initBroadcastReceiver(Constant.REFRESH_FOLLOW_LIST);
        setOnReceiveListener(new OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is compared explicitly, so intents with no action or a different
                // action are ignored.
                if (intent != null && intent.getAction() != null && intent.getAction().equals(Constant.REFRESH_FOLLOW_LIST)) {
                    initViewPager();
                    // tabPosition defaults to 0, so a refresh without that extra lands on the
                    // first tab; only 0 and 1 match the two pages.
                    int tabPosition = intent.getIntExtra("tabPosition", 0);
                    vpFollowList.setCurrentItem(tabPosition);
                }
            }
        });

        layoutReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViewPager() {
        // Clearing first makes a refresh replace the two fragments instead of growing the list to
        // four.
        mFragments.clear();
        for (final String title : mTitles) {
            FollowFragment followFragment = new FollowFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            followFragment.setArguments(bundle);
            mFragments.add(followFragment);
            // Each listener captures its own loop title, so a count of 5 reported for position 0
            // relabels that tab "我关注的 (5)".
            followFragment.setOnChangePageTitleListener(new FollowFragment.OnChangePageTitleListener() {
                @Override
                public void onChangePageTitle(int position, int count) {
                    tabLayoutFollow.notifyDataSetChanged(position, title + " (" + count + ")");
                }
            });

        }
        // A new adapter is made on each call so the pager reads the new fragments, and
        // setViewPager follows setAdapter so the tabs are built from the current adapter.
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        vpFollowList.setAdapter(mAdapter);
        tabLayoutFollow.setViewPager(vpFollowList);
    }


    @Override
    public void onTabSelect(int position) {
        ToastUtils.showShort(activity, mTitles[position]);
    }

    @Override
    public void onTabReselect(int position) {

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
            // Titles come from mTitles, so the counted labels exist only on the tab layout through
            // notifyDataSetChanged.
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
