package com.prilevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilevio.R;
import com.prilevio.activity.square.PublishActivity;
import com.prilevio.activity.square.SearchFeelingActivity;
import com.prilevio.base.IBaseActivity;
import com.prilevio.fragment.ChatFragment;
import com.prilevio.fragment.MyFragment;
import com.prilevio.fragment.MyWebFragment;
import com.prilevio.fragment.PetFragment;
import com.prilevio.fragment.SquareFragment;
import com.prilevio.fragment.SquareNewFragment;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.Constant;
import com.prilevio.utils.greenDao.CustomMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部标签切换宠物、消息、广场、我的、我的动态、网页广场页面
 * Page order is fixed: PublishActivity switches to page 2 (the square) after a post.
 */
public class MainActivity extends IBaseActivity {
    private ViewPager vpMain;
    private LinearLayout layoutTab;
    private TextView tvChatUnread;
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    public int generateLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vpMain = findViewById(R.id.vpMain);
        layoutTab = findViewById(R.id.layoutTab);
        tvChatUnread = findViewById(R.id.tvChatUnread);

        mFragments.add(new PetFragment());
        mFragments.add(new ChatFragment());
        mFragments.add(new SquareNewFragment());
        mFragments.add(new MyWebFragment());
        mFragments.add(new MyFragment());
        mFragments.add(new SquareFragment());
        vpMain.setOffscreenPageLimit(mFragments.size() - 1);
        vpMain.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        vpMain.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (int i = 0; i < layoutTab.getChildCount(); i++) {
            final int index = i;
            layoutTab.getChildAt(i).setOnClickListener(v -> vpMain.setCurrentItem(index, false));
        }
        selectTab(0);

        findViewById(R.id.tvMainSearch).setOnClickListener(v -> startActivity(new Intent(activity, SearchFeelingActivity.class)));
        findViewById(R.id.tvMainPublish).setOnClickListener(v -> startActivity(new Intent(activity, PublishActivity.class)));

        initBroadcastReceiver(Constant.SWITCH_TAB);
        initBroadcastReceiver(Constant.REFRESH_UNREAD);
        setOnReceiveListener(new OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null) {
                    if (intent.getAction().equals(Constant.SWITCH_TAB)) {
                        vpMain.setCurrentItem(intent.getIntExtra("index", 0), false);
                    } else if (intent.getAction().equals(Constant.REFRESH_UNREAD)) {
                        refreshUnread();
                    }
                }
            }
        });
        refreshUnread();

        //自动登录进入时也要开启心跳
        BroadcastCenter.sendBroadcastMsg(activity, myUser.getUserId(), Constant.START_HEARTBEAT);
    }

    /**
     * Marks the chosen tab. The publish and search buttons stay on every page: a post can be
     * published from any tab, and PublishActivity then switches to the square (SWITCH_TAB 2).
     */
    private void selectTab(int position) {
        for (int i = 0; i < layoutTab.getChildCount(); i++) {
            TextView tvTab = layoutTab.getChildAt(i).findViewWithTag("tab");
            tvTab.setTextColor(i == position ? Color.parseColor("#4bd6c7") : Color.parseColor("#999999"));
        }
    }

    /**
     * 消息标签上的未读数，99 条以上显示 99+
     */
    private void refreshUnread() {
        int count = CustomMethod.getAllUnreadMsgCount(myUser.getUserId());
        if (count > 0) {
            tvChatUnread.setVisibility(View.VISIBLE);
            tvChatUnread.setText(count >= 99 ? "99+" : String.valueOf(count));
        } else {
            tvChatUnread.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment current = mFragments.get(vpMain.getCurrentItem());
        if (current instanceof PetFragment) {
            ((PetFragment) current).onKeyDownChild(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
