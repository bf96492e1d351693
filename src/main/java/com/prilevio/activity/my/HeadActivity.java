/*
 * Lets the user assemble a head image from three part pickers (up, middle and down) and a
 * background color, then compose, upload and save it. onCreate asks HeadPresenter for the current
 * head. onQueryHeads fills three ViewPagers with the user's current part first and then requests
 * colors, which onQueryColors shows as a grid. The upload button first gets storage permission. It
 * then reads each pager's current page, builds a name from the part URLs and the color, and asks
 * the presenter whether that name exists. onCheckExistingHead either only toasts, or composes,
 * uploads and registers the new image. chosenColor is shared by the initial load, the color
 * broadcast, the image name and the final update request.
 */
package com.prilevio.activity.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilevio.R;
import com.prilevio.activity.base.BaseActivity;
import com.prilevio.activity.my.presenter.HeadPresenter;
import com.prilevio.activity.my.view.HeadView;
import com.prilevio.adapter.HeadColorAdapter;
import com.prilevio.base.IBaseActivity;
import com.prilevio.fragment.HeadChooseFragment;
import com.prilevio.models.HeadItem;
import com.prilevio.models.PartOfHeadImg;
import com.prilevio.models.ResModel;
import com.prilevio.models.UserHeadImgColor;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.BitmapUtils;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.FileUtils;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.SPUtils;
import com.prilevio.utils.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Implements HeadView, and onCreate hands this activity to HeadPresenter, which reports results
 * through the on* callbacks.
 */
public class HeadActivity extends IBaseActivity implements HeadView {
    @Override
    public int generateLayout() {
        return R.layout.activity_head;
    }

    private TextView tvTitle,btnUpload;
    private LinearLayout layoutReturn;
    /**
     * Part lists are index-aligned with the fragment lists and the pager pages: page i of vpUp
     * shows topFragments[i], which was built from topList[i], and the upload handler relies on
     * this.
     */
    private List<PartOfHeadImg> topList = new ArrayList<>();
    private List<PartOfHeadImg> midList = new ArrayList<>();
    private List<PartOfHeadImg> downList = new ArrayList<>();
    private List<HeadChooseFragment> topFragments = new ArrayList<>();
    private List<HeadChooseFragment> middleFragments = new ArrayList<>();
    private List<HeadChooseFragment> downFragments = new ArrayList<>();
    private ViewPager vpUp,vpMid,vpDown;
    private MyFragmentPagerAdapter topAdapter,midAdapter,downAdapter;
    private ImageView imgAll;
    private SPUtils spUtils;
    private HeadPresenter headPresenter;
    private HeadItem headItem;
    private List<UserHeadImgColor> userHeadImgColorList;
    private HeadColorAdapter headColorAdapter;
    private RecyclerView rvHeadColor;
    private LinearLayout layoutBG;
    /**
     * Captured from the visible fragments when upload is pressed and used later in
     * onCheckExistingHead to compose the final image.
     */
    private  Bitmap upChosenImage, midChosenImage, downChosenImage;
    /**
     * Either a string passed to Color.parseColor or empty; empty means no background is drawn and
     * the image name ends with "_".
     */
    private String chosenColor="";

    @Override
    public void onQueryHeads(HeadItem headItem) {
        // Kept because onQueryColors reads the saved background color from it, so colors must be
        // queried only after this callback has run.
        this.headItem = headItem;
        PartOfHeadImg topImage = headItem.getMyParts().getUp();
        PartOfHeadImg midImage = headItem.getMyParts().getMiddle();
        PartOfHeadImg downImage = headItem.getMyParts().getDown();
        // Only a non-empty saved color replaces the layout background and chosenColor; otherwise
        // chosenColor keeps its current value.
        if(CommonUtils.isNullOrEmpty(headItem.getMyParts().getUserBackgroundColor())==false){
            layoutBG.setBackgroundColor(Color.parseColor(headItem.getMyParts().getUserBackgroundColor()));
            chosenColor = headItem.getMyParts().getUserBackgroundColor();
        }

        // Each list is reordered so the user's current part is at index 0, which is the page a
        // pager shows first after setAdapter.
        topList = resetHeadList(headItem.getUps(), topImage);
        midList = resetHeadList(headItem.getMiddles(), midImage);
        downList = resetHeadList(headItem.getDowns(), downImage);

        topFragments = initFragments(topList);
        middleFragments = initFragments(midList);
        downFragments = initFragments(downList);

        topAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), topFragments);
        vpUp.setAdapter(topAdapter);
        midAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), middleFragments);
        vpMid.setAdapter(midAdapter);
        downAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), downFragments);
        vpDown.setAdapter(downAdapter);

        // Requested here rather than in onCreate because onQueryColors dereferences headItem.
        headPresenter.queryColors();
    }

    @Override
    public void onQueryColors(List<UserHeadImgColor> list) {
        userHeadImgColorList = list;
        headColorAdapter = new HeadColorAdapter(activity, userHeadImgColorList,headItem.getMyParts().getUserBackgroundColor());
        // Three columns with vertical scrolling turned off, so the grid never scrolls vertically
        // on its own.
        rvHeadColor.setLayoutManager(new GridLayoutManager(activity, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rvHeadColor.setAdapter(headColorAdapter);
    }

    @Override
    public void onCheckExistingHead(boolean isExists, String imgName) {
        // An existing image with the same name skips composing and uploading; only the success
        // toast is shown.
        if(isExists==true){
            ToastUtils.showShort(activity,getResources().getString(R.string.edit_success));
        }
        else{

            // Up and middle are joined first, then down is added to that result, so the order is
            // always up, middle, down.
            Bitmap UpMidBmp = BitmapUtils.addHorizontalBitmap(upChosenImage, midChosenImage);
            Bitmap bmp= BitmapUtils.addHorizontalBitmap(UpMidBmp, downChosenImage);
            Bitmap finalBmp;
            // A background is drawn only when a color has been chosen; with an empty chosenColor
            // the joined bitmap is used as is.
            if(CommonUtils.isNullOrEmpty(chosenColor)==false)
                finalBmp = BitmapUtils.drawBg4Bitmap(Color.parseColor(chosenColor), bmp);
            else
                finalBmp=bmp;

            // The image is cropped to an oval and compressed into a file named after imgName;
            // uploadFile deletes that file once a response arrives.
            File file= BitmapUtils.compressImage(BitmapUtils.getOvalBitmap(finalBmp),imgName);

            uploadFile(file);
        }

    }

    @Override
    public void onUpdateMyHeadImg(String imgUrl) {
        // Same steps as the success branch of updateMyHeadImg: update the cached user, store its
        // JSON under USER_KEY, show a toast, and broadcast so the square and the feelings pages
        // refresh.
        myUser.setHeadImg(imgUrl);
        String userJson = JSONObject.toJSONString(myUser);
        spUtils = new SPUtils(getApplicationContext(), Constant.SP_FILE_NAME);
        spUtils.put(Constant.USER_KEY, userJson);
        ToastUtils.showShort(activity, "修改成功！");
        BroadcastCenter.sendBroadcastMsg(activity,"",Constant.REFRESH_SQUARE);
        BroadcastCenter.sendBroadcastMsg(activity, 1, Constant.QUERY_MY_FEELINGS);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head);

        initView();
        initListener();

        // Registers for REFRESH_HEAD_COLOR; the receive listener set in initListener applies the
        // picked color.
        initBroadcastReceiver(Constant.REFRESH_HEAD_COLOR);

        headPresenter = new HeadPresenter();
        headPresenter.setViewer(this);

        tvTitle.setText("头像设置");

        // Starts the load chain: head parts first, then colors.
        headPresenter.queryHead();
    }

    private void initView() {
        imgAll = (ImageView)findViewById(R.id.imgAll);
        vpUp=(ViewPager)findViewById(R.id.vpUp);
        vpMid=(ViewPager)findViewById(R.id.vpMid);
        vpDown=(ViewPager)findViewById(R.id.vpDown);
        btnUpload = (TextView)findViewById(R.id.btnUpload);
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        layoutReturn = (LinearLayout) findViewById(R.id.layoutReturn);
        rvHeadColor=(RecyclerView)findViewById(R.id.rvHeadColor);
        layoutBG=(LinearLayout)findViewById(R.id.layoutBG);
    }

    private void initListener(){
        layoutReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission is needed because the composed image is written to a file
                // before upload.
                checkPermission(activity, new BaseActivity.PermissionQuestListener() {
                    @Override
                    public void onGranted() {
                        // The current pager positions index both the part lists and the fragment
                        // lists, so onQueryHeads must already have filled them.
                        int upIndex = vpUp.getCurrentItem();
                        int midIndex = vpMid.getCurrentItem();
                        int downIndex = vpDown.getCurrentItem();
                        PartOfHeadImg upImg = topList.get(upIndex);
                        PartOfHeadImg midImg = midList.get(midIndex);
                        PartOfHeadImg downImg = downList.get(downIndex);

                        upChosenImage = topFragments.get(upIndex).getBitmap();
                        midChosenImage = middleFragments.get(midIndex).getBitmap();
                        downChosenImage = downFragments.get(downIndex).getBitmap();

                        // Example: parts "/static/headImgs/part/u3.png", ".../m1.png" and
                        // ".../d2.png" with color "#FF8800" give "u3_m1_d2_FF8800"; with no color
                        // the name is "u3_m1_d2_".
                        String imgName = getImgName(upImg) + "_" + getImgName(midImg) + "_"
                                + getImgName(downImg) + "_" + chosenColor.replace("#", "");

                        headPresenter.isExistsHeadImg(imgName);

                    }

                    @Override
                    public void onDenied(List<String> data) {
                        // A dialog appears only when the permission was permanently denied; an
                        // ordinary denial does nothing.
                        if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                            showPermissionDialog(R.string.permission_denied_storage);
                        }
                    }
                }, R.string.permission_denied_storage, Permission.Group.STORAGE);
            }
        });

        setOnReceiveListener(new BaseActivity.OnReceiveListener() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Updates chosenColor and the background together; the extra must be parseable, or
                // Color.parseColor throws IllegalArgumentException.
                if (intent != null && intent.getAction() != null && intent.getAction().equals(Constant.REFRESH_HEAD_COLOR)) {
                    chosenColor = intent.getStringExtra("chosenColor");
                    layoutBG.setBackgroundColor(Color.parseColor(chosenColor));
                }
            }
        });
    }



    private void uploadFile(File file) {

        // The upload body is the shared OkHttpUtils.reqMap serialized as JSON.
        String reqJson = JSON.toJSONString(OkHttpUtils.reqMap);
        Call call = OkHttpUtils.requestPostUploadHead(activity, RequestUrls.UPLOAD_FILE, file, reqJson);

        // OkHttp runs these callbacks on a background thread, not the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.showNetError(activity);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                ResModel resModel = ResModel.initDataString(result);
                // Only a non-empty string in data, the uploaded image's URL, goes on to update the
                // head.
                if (resModel != null && !CommonUtils.isNullOrEmpty((String) resModel.getData())) {
                    updateMyHeadImg((String) resModel.getData());
                }

                // Runs after every received response, whether or not the upload succeeded; on a
                // network failure onFailure runs instead and the file stays.
                FileUtils.deleteFileNoThrow(file.getPath());

            }
        });

    }

    private void updateMyHeadImg(String imgUrl) {

        // Both entries are added to the shared map and remain there after this request.
        OkHttpUtils.reqMap.put("imgUrl", imgUrl);
        OkHttpUtils.reqMap.put("userBackgroundColor",chosenColor);
        final String reqJson = JSON.toJSONString(OkHttpUtils.reqMap);
        Call call = OkHttpUtils.requestPost(activity, RequestUrls.UPDATE_MY_HEAD, reqJson);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.showNetError(activity);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                final ResModel resModel = ResModel.initDataString(result);
                // Switches to the UI thread because the toast and broadcasts follow.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 10000 is handled; any other code, or an unparsable body,
                        // leaves the stored user unchanged and shows nothing.
                        if (resModel != null && resModel.getCode() == 10000) {
                            myUser.setHeadImg(imgUrl);
                            final String userJson = JSONObject.toJSONString(myUser);
                            spUtils = new SPUtils(getApplicationContext(), Constant.SP_FILE_NAME);
                            spUtils.put(Constant.USER_KEY, userJson);
                            ToastUtils.showShort(activity, "修改成功！");
                            BroadcastCenter.sendBroadcastMsg(activity,"",Constant.REFRESH_SQUARE);
                            BroadcastCenter.sendBroadcastMsg(activity, 1, Constant.QUERY_MY_FEELINGS);
                        }
                    }
                });
            }
        });

    }

    /**
     * Removes every entry whose URL equals m's, then inserts m at index 0, changing and returning
     * the list it was given. Example: [a, b, c] with m = b gives [b, a, c]; if m is absent, the
     * list grows by one.
     */
    private List<PartOfHeadImg> resetHeadList(List<PartOfHeadImg> heads, PartOfHeadImg m) {
        Iterator<PartOfHeadImg> it = heads.iterator();
        while (it.hasNext()) {
            PartOfHeadImg p = it.next();
            if (p.getPartOfImgUrl().equals(m.getPartOfImgUrl())) {
                it.remove();
            }
        }
        heads.add(0, m);
        return heads;
    }

    /**
     * Creates one fragment per part in list order, passing the part's URL under "url".
     */
    private List<HeadChooseFragment> initFragments(List<PartOfHeadImg> imgList){
        List<HeadChooseFragment> list = new ArrayList<>();
        for (PartOfHeadImg p : imgList) {
            HeadChooseFragment hcf = new HeadChooseFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", p.getPartOfImgUrl());
            hcf.setArguments(bundle);
            list.add(hcf);
        }
        return list;
    }

    /**
     * Example: "/static/headImgs/part/u3.png" becomes "u3"; a URL without that prefix keeps its
     * path.
     */
    private String getImgName(PartOfHeadImg img) {
        return img.getPartOfImgUrl().replace("/static/headImgs/part/", "").replace(".png", "");
    }

    /**
     * Serves fragments from the given list by position; the list is kept by reference, not copied.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<HeadChooseFragment> fragmentList;

        public MyFragmentPagerAdapter(FragmentManager fm, List<HeadChooseFragment> fragments) {
            super(fm);
            fragmentList = fragments;
        }
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
        @Override
        public int getCount() {
            return fragmentList.size();
        }

    }




}
