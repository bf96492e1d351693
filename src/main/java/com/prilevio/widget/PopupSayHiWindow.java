/*
 * Shows a popup that lists voice greetings under a themed header, plays them one after another,
 * and lets the user record, replay, re-record and send a greeting of their own. refreshData fills
 * the header, the list and the autoplay from an AmrRecordModel, and tvSayHi switches between the
 * list panel and the record panel. A finished recording's local path goes into playUrl; tvSend
 * uploads that file, then posts the returned URL through recordAmr and switches back to the list.
 * playUrl, uploadUrl, stopAutoPlay and the adapter are shared by the click handlers, the autoplay
 * callback and the broadcast receiver. dismissWindow asks for confirmation when a local recording
 * has not been uploaded, and unregisters the receiver that initViews registered.
 */
package com.prilevio.widget;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.prilevio.R;
import com.prilevio.adapter.SayHiAdapter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.fragment.PetFragment;
import com.prilevio.models.AmrRecordModel;
import com.prilevio.models.ResModel;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.PermissionPageUtils;
import com.prilevio.utils.PetBgBGMUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.ToastUtils;
import com.prilevio.utils.recordUtils.MediaManager;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.RequestExecutor;
import com.zyyoona7.popup.BasePopup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PopupSayHiWindow extends BasePopup<PopupSayHiWindow> {

    private Activity context;
    private TouchAudioRecorderButton btnVoice;
    private RecyclerView rvSayHi;
    private TextView tvSayHi;
    /**
     * True while the record panel is shown instead of the list; each tvSayHi click and each
     * successful upload flips it.
     */
    private boolean isRecord = false;
    private boolean isAllowedRecord = false;
    private AmrRecordModel amrRecordModel;
    private SayHiAdapter adapter;
    private FrameLayout flSayHi;
    private LinearLayout llRecord, layoutLike;
    private ImageView imgRefresh;
    private TextView tvSend, tvReRecord;
    private List<AmrRecordModel.AmrRecord> list;
    /**
     * Ids of the greetings currently listed, rebuilt by refreshData and handed to the fragment
     * when the refresh icon is tapped.
     */
    private List<String> ids = new ArrayList<>();
    /**
     * Length the recorder reported for the last take; it is rounded when sent, e.g. 3.6 becomes
     * "4".
     */
    private float recordSeconds;
    private AmrRecordModel.AmrRecord myAmr;
    private TextView tvLikeNum, tvTitle;
    private ImageView imgDel;
    private RelativeLayout bgHi, layoutRoot, layoutDel;
    private boolean isMyAmrPlaying = false;
    /**
     * Position in the greeting list of the clip being auto-played; it is set to 0 before each run
     * and again after the run ends.
     */
    private int playIndex = 0;
    /**
     * playUrl holds either a local file path from the recorder or BASE_URL plus the server path of
     * the user's saved greeting, and the BASE_URL test in tvSend and dismissWindow tells the two
     * apart. uploadUrl stays empty until an upload succeeds.
     */
    private String uploadUrl = "", playUrl = "";
    private Button btnPlay;
    /**
     * Set to stop the autoplay chain after the current clip; refreshData clears it so a new list
     * plays again.
     */
    private boolean stopAutoPlay = false;
    private PetFragment viewer;
    private MessageReceiver messageReceiver;
    private IntentFilter intentFilter;
    /**
     * Shared by the rationale, permission-settings and leave-confirmation dialogs. It is built
     * once, so its buttons keep the callbacks of the call that built it, and later calls only
     * change its text.
     */
    private MaterialDialog mTipDialog;
    public PermissionPageUtils permissionPageUtils;
    private MaterialDialog mLoadingDialog;


    /**
     * Only stores references; the views are looked up later in initViews.
     */
    protected PopupSayHiWindow(PetFragment viewer, Activity context, AmrRecordModel amrRecordModel) {
        setContext(context);
        this.context = context;
        this.viewer = viewer;
        this.amrRecordModel = amrRecordModel;
        permissionPageUtils = new PermissionPageUtils(context);
    }

    /**
     * 创建 {@link PopupSayHiWindow}
     *
     * @param context
     * @return {@link PopupSayHiWindow}
     */
    public static PopupSayHiWindow create(PetFragment viewer, Activity context, AmrRecordModel amrRecordModel) {
        return new PopupSayHiWindow(viewer, context, amrRecordModel);
    }

    @Override
    protected void initAttributes() {
        // Wrap-content popup over a dimmed background with outside touch and focus turned off; the
        // close control wired here is the delete area, which goes through dismissWindow.
        setContentView(R.layout.popup_say_hi, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDimEnable(true);
        setOutsideTouchable(false);
        setFocusAndOutsideEnable(false);
        setFocusable(false);
    }


    @Override
    protected void initViews(View view, PopupSayHiWindow popupSayHiWindow) {
        list = new ArrayList<>();
        flSayHi = findViewById(R.id.flSayHi);
        rvSayHi = findViewById(R.id.rvSayHi);
        tvSayHi = findViewById(R.id.tvSayHi);
        llRecord = findViewById(R.id.llRecord);
        imgRefresh = findViewById(R.id.imgRefresh);
        tvSend = findViewById(R.id.tvSend);
        btnVoice = findViewById(R.id.btnVoice);
        tvReRecord = findViewById(R.id.tvReRecord);
        layoutLike = findViewById(R.id.layoutLike);
        tvLikeNum = findViewById(R.id.tvLikeNum);
        tvTitle = findViewById(R.id.tvTitle);
        imgDel = findViewById(R.id.imgDel);
        bgHi = findViewById(R.id.bgHi);
        layoutRoot = findViewById(R.id.layoutRoot);
        layoutDel = findViewById(R.id.layoutDel);
        btnPlay = findViewById(R.id.btnPlay);
        // Receiver and filter are created once per instance. The receiver is unregistered when
        // dismissWindow closes the popup.
        if (messageReceiver == null) {
            messageReceiver = new MessageReceiver();
        }
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
        }
        intentFilter.addAction(Constant.RESET_HI_ADAPTER);
        // Registered with Constant.BROADCAST_PERMISSION, so only senders holding that permission
        // can deliver RESET_HI_ADAPTER to this receiver.
        context.registerReceiver(messageReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
        // The same image serves as the normal and default state, and a different one is shown
        // while the button is touched.
        btnVoice.setmChangeBg(true);
        btnVoice.setMyBackgroundResource(R.mipmap.ic_hi_record);
        btnVoice.setTouchBackgroundResource(R.mipmap.ic_hi_record_touch);
        btnVoice.setNormalBackgroundResource(R.mipmap.ic_hi_record);
        btnVoice.setMaxRecordTime(5);

        flSayHi.setOnClickListener(v -> {
            ToastUtils.showShort(context, "hi~");
        });

        // 渲染界面
        refreshData(amrRecordModel);

        layoutDel.setOnClickListener(v -> dismissWindow());
        // 在录音界面和Say hi列表之间切换
        tvSayHi.setOnClickListener(v -> {
            // Stops any clip and the autoplay chain before switching, so list audio does not keep
            // playing over the record panel.
            CommonUtils.releaseAudio();
            stopAutoPlay = true;
            isRecord = !isRecord;
            resetAdapter();
            // Example: from the list (isRecord false) a click sets it to true and takes the else
            // branch; a second click returns to the list and restores the model's text.
            if (!isRecord) {
                tvSayHi.setText(amrRecordModel.getText());
                llRecord.setVisibility(View.GONE);
                rvSayHi.setVisibility(View.VISIBLE);
                imgRefresh.setVisibility(View.VISIBLE);
                tvSend.setVisibility(View.GONE);
            } else {
                adapter = new SayHiAdapter(viewer, amrRecordModel.getAmrs(), false);
                rvSayHi.setLayoutManager(new LinearLayoutManager(context));
                rvSayHi.setAdapter(adapter);
                tvSayHi.setText(context.getResources().getString(R.string.back));
                llRecord.setVisibility(View.VISIBLE);
                rvSayHi.setVisibility(View.GONE);
                imgRefresh.setVisibility(View.GONE);
                tvSend.setVisibility(View.VISIBLE);
            }
        });
        // 录音
        btnVoice.setAudioFinishRecorderListener(new TouchAudioRecorderButton.onAudioFinishRecorderListener() {
            @Override
            public boolean checkRecordPermission() {
                // The flag is returned as it stands when checkPermission returns; onGranted sets
                // it at once only when the permission is already held or the device is below
                // Android M.
                PermissionQuestListener listener = new PermissionQuestListener() {
                    @Override
                    public void onGranted() {
                        isAllowedRecord = true;
                    }

                    @Override
                    public void onDenied(List<String> data) {
                        isAllowedRecord = false;
                        // The settings-page dialog appears only when the user chose never to be
                        // asked again.
                        if (AndPermission.hasAlwaysDeniedPermission(context, data))
                            showPermissionDialog(R.string.permission_denied_record);
                    }
                };
                // Storage permissions are requested together with the microphone, and all three
                // are reported as one grant or denial.
                checkPermission(context, listener, R.string.permission_denied_record,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return isAllowedRecord;
            }

            @Override
            public void onFinish(float seconds, String filePath) {
                // Switches the panel to playback and marks re-record and send as active. playUrl
                // takes the new file only when the device is online; otherwise it keeps its
                // previous value and send acts on that.
                recordSeconds = seconds;
                btnVoice.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
                enablePlay();
                if (CommonUtils.isNetworkConnected(context)) {
                    playUrl = filePath;
                } else {
                    ToastUtils.showShort(context, context.getResources().getString(R.string.net_error));
                }
            }
        });
        imgRefresh.setOnClickListener(v -> {
            // Passes the ids now listed to the fragment's refreshHiData.
            viewer.refreshHiData(ids);
        });
    }

    /**
     * 上传文件
     *
     * @param file
     */
    public void uploadFiles(File file, float aSeconds) {
        Map<String, Object> reqMap = new HashMap<>();
        // The metadata is an empty JSON object; the file is the payload.
        String reqJson = JSONObject.toJSONString(reqMap);
        Call call = OkHttpUtils.requestPostUpload(context, RequestUrls.UPLOAD_FILE, file, reqJson);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure closes the loading dialog if it is open and shows a network-error toast;
                // no state changes, so send can be tried again.
                dismissLoadingDialog();
                ToastUtils.showNetError(context);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's background thread. Only code 10000 counts as success; a null
                // result or any other code leaves the panel as it is.
                String result = response.body().string();
                final ResModel resModel = ResModel.initDataString(result);
                if (resModel != null) {
                    if (resModel.getCode() == 10000) {
                        uploadUrl = (String) resModel.getData();
                        // Registers the uploaded URL with the rounded length before the UI switch,
                        // e.g. 4.4 seconds becomes "4".
                        recordAmr(uploadUrl, Math.round(recordSeconds) + "");
                        // Views may only be touched on the main thread, so the panel switch is
                        // posted there. It repeats the tvSayHi toggle, which from the record panel
                        // goes back to the list.
                        context.runOnUiThread(() -> {
                            enablePlay();
                            CommonUtils.releaseAudio();
                            stopAutoPlay = true;
                            isRecord = !isRecord;
                            resetAdapter();
                            if (!isRecord) {
                                tvSayHi.setText(amrRecordModel.getText());
                                llRecord.setVisibility(View.GONE);
                                rvSayHi.setVisibility(View.VISIBLE);
                                imgRefresh.setVisibility(View.VISIBLE);
                                tvSend.setVisibility(View.GONE);
                            } else {
                                adapter = new SayHiAdapter(viewer, amrRecordModel.getAmrs(), false);
                                rvSayHi.setLayoutManager(new LinearLayoutManager(context));
                                rvSayHi.setAdapter(adapter);
                                tvSayHi.setText(context.getResources().getString(R.string.back));
                                llRecord.setVisibility(View.VISIBLE);
                                rvSayHi.setVisibility(View.GONE);
                                imgRefresh.setVisibility(View.GONE);
                                tvSend.setVisibility(View.VISIBLE);
                            }
                        } );
                    }
                }
            }
        });
    }

    /**
     * 记录amr，关联
     */
    public void recordAmr(String url, String size) {
        // Posts url and size as JSON and tags the request with the fragment in OkGo. The result
        // only shows a toast and does not change the popup's state.
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("url", url);
        builder.putObject("size", size);
        OkGo.<JSONObject>post(RequestUrls.RECORD_AMR)
                .tag(viewer)
                .upJson(builder.build())
                .execute(new CustomJsonCallback<JSONObject>(viewer) {
                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                    }

                    @Override
                    public void _onSuccess(com.lzy.okgo.model.Response<JSONObject> response) {
                        viewer.showToast("保存成功！");
                    }
                });
    }

    /**
     * 权限检查
     */
    public void checkPermission(Context activity, PermissionQuestListener listener, int tip, String... permissionGroup) {
        // Below Android M permissions are granted at install, so the listener is told "granted" at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AndPermission.hasPermissions(activity, permissionGroup)) {
                listener.onGranted();
            } else {
                // Otherwise a runtime request starts. The rationale dialog can resume or cancel
                // it, and the listener then gets onDenied or onGranted with the system result.
                AndPermission.with(activity).runtime().permission(permissionGroup)
                        .rationale((context, data, executor) -> showRationaleDialog(executor, tip))
                        .onDenied(data -> {
                            // A permanent denial also opens the settings dialog before the
                            // listener runs.
                            if (AndPermission.hasAlwaysDeniedPermission(activity, data))
                                showPermissionDialog(R.string.permission_denied_camera);
                            if (listener != null) listener.onDenied(data);
                        })
                        .onGranted(data -> {
                            if (listener != null) listener.onGranted();
                        })
                        .start();
            }
        } else {
            listener.onGranted();
        }
    }

    /**
     * 显示权限申请说明弹窗
     */
    public void showRationaleDialog(RequestExecutor executor, int tip) {
        // The positive button resumes the paused request and the negative one cancels it; these
        // take effect only if this call is the one that builds mTipDialog.
        showTipDialog(context, tip, (dialog, which) -> executor.execute(), (dialog, which) -> executor.cancel());
    }

    /**
     * 显示跳转权限设置页的弹窗
     */
    public void showPermissionDialog(int tip) {
        // The positive button opens the app's permission settings page, and the content is
        // replaced with the tip string on every call.
        if (mTipDialog == null) {
            mTipDialog = new MaterialDialog.Builder(context)
                    .title("提示")
                    .widgetColorRes(R.color.colorPrimary)
                    .positiveColor(context.getResources().getColor(R.color.colorPrimary))
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive((dialog, which) -> permissionPageUtils.jumpPermissionPage())
                    .onNegative((dialog, which) -> dismissTipDialog())
                    .build();
        }
        mTipDialog.setContent(context.getResources().getString(tip));
        mTipDialog.show();
    }


    /**
     * 显示提示弹窗
     */
    public void showTipDialog(Context activity, @StringRes int tip,
                              MaterialDialog.SingleButtonCallback posCallBack, MaterialDialog.SingleButtonCallback negCallBack) {
        // Built lazily in the same way as in showPermissionDialog; passing a different tip or
        // different callbacks later only changes the text.
        if (mTipDialog == null) {
            mTipDialog = new MaterialDialog.Builder(activity)
                    .title("提示")
                    .widgetColorRes(R.color.colorPrimary)
                    .positiveColor(activity.getResources().getColor(R.color.colorPrimary))
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive(posCallBack)
                    .onNegative(negCallBack)
                    .build();
        }
        mTipDialog.setContent(activity.getResources().getString(tip));
        mTipDialog.show();
    }

    private void dismissTipDialog() {
        if (mTipDialog != null && mTipDialog.isShowing())
            mTipDialog.dismiss();
    }


    /**
     * 显示加载圈
     *
     * @param activity
     */
    private void showLoadingDialog(Activity activity) {
        // An indeterminate, non-cancelable spinner, built once and reused.
        if (mLoadingDialog == null) {
            mLoadingDialog = new MaterialDialog.Builder(activity)
                    .widgetColorRes(R.color.colorPrimary)
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }
        mLoadingDialog.setContent("加载中，请稍后...");
        mLoadingDialog.show();
    }

    /**
     * 关闭加载圈
     */
    private void dismissLoadingDialog() {
        // Does nothing if the dialog was never built or is already closed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * A null model only shows a toast and keeps the current one. Otherwise it rebuilds ids, the
     * header text and the theme, and reattaches the re-record and play handlers. When the model
     * has greetings, it also builds the list, starts playback from the first one and shows the
     * user's own greeting if that has a URL.
     */
    public void refreshData(AmrRecordModel amrRecordModel) {
        // Cleared first so the new list's autoplay is not cut short by an earlier dismissal or
        // broadcast.
        stopAutoPlay = false;
        if (amrRecordModel != null) {
            this.amrRecordModel = amrRecordModel;
            layoutRoot.setVisibility(View.VISIBLE);
            ids.clear();
            for (AmrRecordModel.AmrRecord amr : amrRecordModel.getAmrs()) {
                ids.add(amr.getId());
            }
            tvTitle.setText(amrRecordModel.getTitle());
            tvSayHi.setText(amrRecordModel.getText());
            // Any type other than "goodNight" gets the morning background and title colour.
            if (amrRecordModel.getType().equals("goodNight")) {
                bgHi.setBackgroundResource(R.mipmap.bg_good_night);
                tvTitle.setTextColor(context.getResources().getColor(R.color.green_0bedcf));
            } else {
                bgHi.setBackgroundResource(R.mipmap.bg_morning);
                tvTitle.setTextColor(context.getResources().getColor(R.color.green_17968c));
            }
            tvReRecord.setOnClickListener(v -> {
                // Re-record works only once something is loaded into playUrl. It clears playUrl,
                // greys both buttons and brings the record button back, so send then reports that
                // nothing has been recorded.
                if (!CommonUtils.isNullOrEmpty(playUrl)) {
                    tvReRecord.setBackgroundResource(R.drawable.bg_gray_dcdcdd_solid);
                    tvSend.setBackgroundResource(R.drawable.bg_gray_dcdcdd_solid);
                    btnVoice.setVisibility(View.VISIBLE);
                    btnPlay.setVisibility(View.GONE);
                    playUrl = "";
                } else {
                    ToastUtils.showShort(context, "请先录制一段音频！");
                }
            });
            btnPlay.setOnClickListener(v -> {
                CommonUtils.releaseAudio();

                // Plays whatever playUrl holds, a local file or a server URL; the completion
                // callback does nothing.
                MediaManager.playAudio(playUrl, mp -> {

                });
            });
            // With an empty or null list, none of the list, autoplay or own-greeting setup runs.
            if (amrRecordModel.getAmrs() != null && amrRecordModel.getAmrs().size() > 0) {

                adapter = new SayHiAdapter(viewer, amrRecordModel.getAmrs(), true);
                rvSayHi.setLayoutManager(new LinearLayoutManager(context));
                rvSayHi.setAdapter(adapter);

                myAmr = amrRecordModel.getMyAmr();
                playIndex = 0;
                play(amrRecordModel.getAmrs());

                if (myAmr != null && !CommonUtils.isNullOrEmpty(myAmr.getUrl())) {
                    layoutLike.setVisibility(View.VISIBLE);
                    tvLikeNum.setText(amrRecordModel.getMyAmr().getLikeCount() + "");
                    // The saved greeting carries the BASE_URL prefix, which makes tvSend refuse to
                    // upload it again and makes dismissWindow skip the leave prompt.
                    playUrl = Constant.BASE_URL + myAmr.getUrl();
                    enablePlay();
                } else {
                    layoutLike.setVisibility(View.GONE);
                    tvReRecord.setBackgroundResource(R.drawable.bg_gray_dcdcdd_solid);
                    tvSend.setBackgroundResource(R.drawable.bg_gray_dcdcdd_solid);
                }
            }
        } else {
            ToastUtils.showShort(context, "没有更多音频了！");
        }
    }

    /**
     * Plays list[playIndex], and its completion callback advances the index and calls play again
     * until the end or until stopAutoPlay is set; the list is then rebuilt and playIndex goes back
     * to 0. Example with three clips: 0, 1 and 2 play; after clip 2 ends playIndex is 3, which is
     * not below 3, so it stops.
     */
    private void play(List<AmrRecordModel.AmrRecord> list) {
        CommonUtils.releaseAudio();
        // The zero delay posts the start to this thread's message queue instead of starting inside
        // the current call.
        new Handler().postDelayed(() -> MediaManager.playAudio(Constant.BASE_URL + list.get(playIndex).getUrl(), mp -> {
            playIndex++;
            if (playIndex < list.size() && !stopAutoPlay) {
                play(list);
            } else {
                resetAdapter();
                playIndex = 0;
            }
        }), 0);
    }

    /**
     * Shows the play button, marks re-record and send as active, and wires send. The like listener
     * is attached to the adapter present now; an adapter built later by resetAdapter does not get
     * it.
     */
    private void enablePlay() {
        tvReRecord.setBackgroundResource(R.drawable.bg_red_solid);
        tvSend.setBackgroundResource(R.drawable.btn_login);
        btnPlay.setVisibility(View.VISIBLE);
        btnVoice.setVisibility(View.GONE);
        adapter.setRefreshListener(new SayHiAdapter.OnRefreshListener() {
            @Override
            public void onRefresh(int pos, int isLike) {
                // Stores the new like state in the model so that adapters built from it later show
                // it too.
                amrRecordModel.getAmrs().get(pos).setIsLike(isLike);
                adapter.notifyItemChanged(pos);
            }
        });
        tvSend.setOnClickListener(v -> {
            if (!CommonUtils.isNullOrEmpty(playUrl)) {
                // A server URL means the greeting is already saved; only a local path is uploaded.
                if (playUrl.contains(Constant.BASE_URL)) {
                    ToastUtils.showShort(viewer.getContext(), viewer.getContext().getResources().getString(R.string.hint_upload_voice));
                } else {
                    uploadFiles(new File(playUrl), recordSeconds);
                }
            } else {
                ToastUtils.showShort(viewer.getContext(), viewer.getContext().getResources().getString(R.string.not_record_yet));
            }
        });
    }

    public void dismissWindow() {
        CommonUtils.releaseAudio();
        resetAdapter();
        stopAutoPlay = true;
        // Prompts only for a local recording (non-empty and without BASE_URL) that has no
        // uploadUrl yet; the empty negative callback keeps the popup open.
        if (!CommonUtils.isNullOrEmpty(playUrl) && !playUrl.contains(Constant.BASE_URL) && CommonUtils.isNullOrEmpty(uploadUrl)) {
            showTipDialog(context, R.string.hi_leave_hint, (dialog, which) -> {
                if (messageReceiver != null) {
                    context.unregisterReceiver(messageReceiver);
                }
                this.dismiss();
                // Clearing playUrl means a later dismissWindow call will not prompt again.
                playUrl = "";
                PetBgBGMUtils.playRawRing(context, R.raw.pet_bg_light, true);
            }, (dialog, which) -> {
            });
        } else {
            if (messageReceiver != null) {
                context.unregisterReceiver(messageReceiver);
            }
            this.dismiss();
            // Restarts the light pet background track once the popup closes.
            PetBgBGMUtils.playRawRing(context, R.raw.pet_bg_light, true);
        }
    }

    /**
     * 重置适配器
     */
    public void resetAdapter() {
        // Replaces the adapter with a new one over the model's list, with false as the third
        // argument; any listener set on the old adapter is lost.
        adapter = new SayHiAdapter(viewer, amrRecordModel.getAmrs(), false);
        rvSayHi.setLayoutManager(new LinearLayoutManager(context));
        rvSayHi.setAdapter(adapter);
    }

    /**
     * Reports the result of checkPermission; onDenied receives the permissions that were refused.
     */
    public interface PermissionQuestListener {
        void onDenied(List<String> data);

        void onGranted();
    }

    /**
     * On RESET_HI_ADAPTER it rebuilds the list, halts the autoplay chain and releases the player;
     * other actions are ignored.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !CommonUtils.isNullOrEmpty(intent.getAction())) {
                if (intent.getAction().equals(Constant.RESET_HI_ADAPTER)) {
                    resetAdapter();
                    stopAutoPlay = true;
                    CommonUtils.releaseAudio();
                }
            }
        }
    }
}
