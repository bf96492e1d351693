/*
 * Shows a four-column grid of local pictures to pick from, with an optional send bar underneath.
 * newInstance puts the media list, the send flag, the keyboard height and any pre-checked items
 * into static fields. onCreateView reads those fields, so newInstance must run first, and every
 * instance shares the same values. When the send bar is shown, onAttach takes the host activity as
 * the OnPicSendListener, and a click passes it the adapter's checked items, up to nine. A
 * REFRESH_GALLERY broadcast puts an item at the top of the grid as selected and replaces the
 * checked items.
 */
package com.prilevio.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prilevio.R;
import com.prilevio.adapter.PicSelectedAdapter;
import com.prilevio.fragment.base.BaseFragment;
import com.prilevio.models.MediaSelected;
import com.prilevio.utils.Constant;
import com.prilevio.utils.ToastUtils;
import com.prilevio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalPicSelectedFragment extends BaseFragment {
    private RecyclerView rvLocalPic;
    /**
     * Holds the same list object the caller passed in, so items the refresh handler inserts at
     * index 0 also appear in the caller's list.
     */
    private static List<MediaSelected> mediaSelectedList = null;
    /**
     * Replaced in newInstance, on a send click and on refresh, and passed to the adapter when it
     * is built.
     */
    private static List<MediaSelected> mCheckedList = new ArrayList<>();
    private PicSelectedAdapter picSelectedAdapter;
    private Button btnSendPic;
    /**
     * When true, the send bar is shown and the host must implement OnPicSendListener; when false,
     * the root height is forced to mKeyboardHeight.
     */
    private static boolean mShowSend;
    private OnPicSendListener mOnPicSendListener;
    private RelativeLayout layoutSendPic;
    private LinearLayout layoutRoot;
    private static int mKeyboardHeight;

    public static LocalPicSelectedFragment newInstance(List<MediaSelected> mediaList, boolean bShowSend, int keyboardHeight, List<MediaSelected> checkedList) {
        LocalPicSelectedFragment fragment = new LocalPicSelectedFragment();
        mediaSelectedList = mediaList;
        mShowSend = bShowSend;
        mKeyboardHeight = keyboardHeight;
        // A non-empty list is kept by reference; a null or empty one becomes a fresh list, so a
        // previous instance's checks are not carried over.
        if (checkedList != null && checkedList.size() > 0)
            mCheckedList = checkedList;
        else
            mCheckedList = new ArrayList<>();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the REFRESH_GALLERY action to the base class's receiver setup; what to do on
        // receipt is attached later in onCreateView.
        initBroadcastReceiver(Constant.REFRESH_GALLERY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_pic_selected, container, false);
        rvLocalPic = (RecyclerView) view.findViewById(R.id.rvLocalPic);
        btnSendPic = (Button) view.findViewById(R.id.btnSendPic);
        layoutSendPic = (RelativeLayout) view.findViewById(R.id.layoutSendPic);
        layoutRoot = (LinearLayout) view.findViewById(R.id.layoutRoot);

        // Without the send bar, the panel height is set to the keyboard height passed in.
        if (!mShowSend) {
            ViewGroup.LayoutParams params = layoutRoot.getLayoutParams();
            params.height = mKeyboardHeight;
            layoutRoot.setLayoutParams(params);
        }

        if (mediaSelectedList != null) {
            // Each cell is a quarter of the screen width to match the four-span grid, e.g. a 1080
            // px screen gives 270 px cells.
            int width = UIUtils.getScreenWidth(getActivity()) / 4;
            picSelectedAdapter = new PicSelectedAdapter(getActivity(), mediaSelectedList, width, mShowSend, mCheckedList);
            rvLocalPic.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            rvLocalPic.setAdapter(picSelectedAdapter);
            // Adds the spacing decoration only if the RecyclerView has none yet, so the spacing is
            // never applied twice.
            if (rvLocalPic.getItemDecorationCount() == 0) {
                rvLocalPic.addItemDecoration(new SpaceItemDecoration(UIUtils.dip2px(activity, -10)));
            }
        }

        if (mShowSend) {
            layoutSendPic.setVisibility(View.VISIBLE);
            btnSendPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnPicSendListener != null) {
                        //返回选中的图片
                        mCheckedList = picSelectedAdapter.getCheckedList();
                        // The limit is nine; with ten checked, a toast is shown, nothing is sent,
                        // and mCheckedList still holds all ten.
                        if (mCheckedList.size() > 9) {
                            ToastUtils.showShort(getActivity(), "单次发送图片不能超过9张！");
                            return;
                        }

                        mOnPicSendListener.onPicSend(mCheckedList);
                    }
                }
            });
        } else {
            layoutSendPic.setVisibility(View.GONE);
        }

        setOnReceiveListener(new OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // No grid is shown when no media list was given (e.g. the static state was lost).
                if (intent.getAction().equals(Constant.REFRESH_GALLERY) && picSelectedAdapter != null) {
                    //刷新图库
                    List<MediaSelected> checkedList = (ArrayList<MediaSelected>) intent.getSerializableExtra("picSelected");
                    // The extra must hold at least one item; its last entry is marked selected and
                    // put at position 0 of the grid.
                    MediaSelected mediaSelected = checkedList.get(checkedList.size() - 1);
                    mediaSelected.setIsSelected(1);
                    mediaSelectedList.add(0, mediaSelected);
                    //reset checked
                    mCheckedList = checkedList;
                    picSelectedAdapter.setCheckedList(checkedList);
                    picSelectedAdapter.notifyDataSetChanged();
                }

            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast runs only in send mode; a host that does not implement OnPicSendListener throws
        // ClassCastException here.
        if (mShowSend) {
            mOnPicSendListener = (OnPicSendListener) getActivity();
        }
    }

    //reply callback to activity
    public interface OnPicSendListener {
        /**
         * Receives the checked items, never more than nine, because larger selections are stopped
         * before this call.
         */
        void onPicSend(List<MediaSelected> checkedList);
    }
}
