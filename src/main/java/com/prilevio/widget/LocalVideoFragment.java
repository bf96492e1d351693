/*
 * Shows local videos in a four-column grid whose height equals the keyboard height, and reports a
 * tapped video to the host activity. newInstance stores the video list and the height in static
 * fields that onCreateView reads. It must therefore be called before the view is created, and all
 * instances share those values. onAttach casts the host to OnVideoChooseListener, and a grid tap
 * passes it the entry at the tapped position.
 */
package com.prilevio.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prilevio.R;
import com.prilevio.adapter.VideoSelectedAdapter;
import com.prilevio.fragment.base.BaseFragment;
import com.prilevio.models.MediaSelected;
import com.prilevio.utils.Constant;
import com.prilevio.utils.UIUtils;

import java.util.List;

public class LocalVideoFragment extends BaseFragment {
    private RecyclerView rvLocalVideo;
    /**
     * Static and shared by every instance; when it is null, no adapter is built and the grid stays
     * empty.
     */
    private static List<MediaSelected> feelingVideoList = null;
    private OnVideoChooseListener mOnVidChooseListener;
    private VideoSelectedAdapter videoSelectedAdapter;
    private LinearLayout layoutRoot;
    private static int mKeyboardHeight;

    public static LocalVideoFragment newInstance(List<MediaSelected> videoList, int keyboardHeight) {
        LocalVideoFragment fragment = new LocalVideoFragment();
        feelingVideoList = videoList;
        mKeyboardHeight = keyboardHeight;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBroadcastReceiver(Constant.REFRESH_GALLERY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_video, container, false);
        rvLocalVideo = (RecyclerView) view.findViewById(R.id.rvLocalVideo);
        layoutRoot = (LinearLayout) view.findViewById(R.id.layoutRoot);

        // The root is always sized to the keyboard height, since this fragment has no send-bar
        // mode.
        ViewGroup.LayoutParams params = layoutRoot.getLayoutParams();
        params.height = mKeyboardHeight;
        layoutRoot.setLayoutParams(params);

        if (feelingVideoList != null) {
            int width = UIUtils.getScreenWidth(getActivity()) / 4;
            videoSelectedAdapter = new VideoSelectedAdapter(getActivity(), feelingVideoList, width, false);
            rvLocalVideo.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            rvLocalVideo.setAdapter(videoSelectedAdapter);

            videoSelectedAdapter.setItemClickListener(new VideoSelectedAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int pos, View view) {
                    // The position indexes feelingVideoList directly, because the adapter was
                    // built from that same list.
                    if (mOnVidChooseListener != null)
                        mOnVidChooseListener.onVideoChoose(feelingVideoList.get(pos));
                }
            });
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast always runs, so a host that does not implement OnVideoChooseListener throws
        // ClassCastException on attach.
        mOnVidChooseListener = (OnVideoChooseListener) getActivity();
    }

    //reply callback to activity
    public interface OnVideoChooseListener {
        void onVideoChoose(MediaSelected video);
    }
}
