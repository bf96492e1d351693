/*
 * Builds the screen for composing a post: text capped at 200 characters, at most one kind of media
 * (up to four photos, one recorded voice clip or one local video), topics, mentioned followed
 * users, a visibility level and an optional place name. Toolbar clicks flip per-panel flags and
 * post delayed messages to handler, which swaps a fragment into layoutIcons sized to
 * keyboardHeight or opens a popup. Broadcasts and activity results feed mentions, topics and media
 * removals back into shared fields, and initMixString shows topics and mentions together. On
 * confirm, a text-only post goes straight to addFeeling; otherwise uploadFiles uploads the media
 * first and then calls addFeeling with the returned URLs.
 */
package com.prilevio.activity.square;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.R;
import com.prilevio.adapter.AtPersonAdapter;
import com.prilevio.adapter.PicPublishAdapter;
import com.prilevio.adapter.PicSelectedAdapter;
import com.prilevio.adapter.VideoSelectedAdapter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.IBaseActivity;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.FeelingImg;
import com.prilevio.models.FollowListModel;
import com.prilevio.models.FollowRecord;
import com.prilevio.models.MediaSelected;
import com.prilevio.models.ResModel;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.BGMUtils;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.FileUtils;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.LoginUtils;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.ToastUtils;
import com.prilevio.utils.UIUtils;
import com.prilevio.utils.recordUtils.MediaManager;
import com.prilevio.widget.AudioRecorderWindow;
import com.prilevio.widget.LocalPicSelectedFragment;
import com.prilevio.widget.LocalVideoFragment;
import com.prilevio.widget.MyRichEditText;
import com.prilevio.widget.SpaceItemDecoration;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 发布
 */
public class PublishActivity extends IBaseActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, EmojiconsFragment.OnEmojiconSendClickedListener, PicSelectedAdapter.OnPicChooseListener, LocalVideoFragment.OnVideoChooseListener {
    /**
     * Message codes for handler: the 2xxx codes open a panel, popup or the keyboard, the 3xxx
     * codes close one, and REFRESH notifies other screens after a successful post. REQUEST_TOPIC
     * is instead the request code for the topic picker's result.
     */
    private static final int SHOW_AT_POP = 2001;
    private static final int SHOW_EMOJI = 2002;
    private static final int SHOW_GALLERY = 2003;
    private static final int SHOW_VOICE = 2004;
    private static final int PLAY_AUDIO = 2005;
    private static final int SHOW_VIDEO = 2006;
    private static final int SHOW_KEY_BOARD = 2007;
    private static final int HIDE_AT_POP = 3001;
    private static final int HIDE_EMOJI = 3002;
    private static final int HIDE_GALLERY = 3003;
    private static final int HIDE_VOICE = 3004;
    private static final int HIDE_VIDEO = 3006;
    private static final int REFRESH = 4000;
    private static final int REQUEST_TOPIC = 1002;

    /**
     * Every image on the device; loaded by the first gallery open and reused by later opens.
     */
    private List<MediaSelected> galleyPicList = null;
    /**
     * Photos ticked in the gallery fragment. It is handed to the fragment on each open, replaced
     * wholesale by onPicChoose, and camera shots are appended so the gallery shows them as ticked.
     */
    private List<MediaSelected> checkedList = new ArrayList<>();
    /**
     * Photos actually previewed and uploaded; picPublishAdapter holds this same list, so it is
     * cleared and refilled in place rather than reassigned.
     */
    private List<MediaSelected> picPublishList = new ArrayList<>();
    /**
     * Videos found in MediaStore; re-queried each time the video panel opens.
     */
    private List<MediaSelected> videoList = null;
    /**
     * Video to publish; onVideoChoose clears it before adding, so it holds at most one entry.
     */
    private List<MediaSelected> vidPublishList = new ArrayList<>();

    /**
     * One flag per panel. A toolbar click flips its own flag, and the handler's SHOW cases clear
     * the other four, so normally only one is true.
     */
    private boolean AT_POP_IS_SHOWN = false;
    private boolean EMOJI_IS_SHOWN = false;
    private boolean GALLERY_IS_SHOWN = false;
    private boolean VOICE_IS_SHOWN = false;
    private boolean VIDEO_IS_SHOWN = false;

    /**
     * File the camera app writes into; handleTakePhoto reads the photo path from here, not from
     * the result intent.
     */
    private Uri photoURI = null;
    /**
     * Topic names returned by TopicActivity; passed back to it on the next open so earlier choices
     * stay selected.
     */
    ArrayList chosenTopics = new ArrayList<>();

    /**
     * Created lazily by showVoicePopUp and set back to null by dismissPopUpWindow, so each use
     * first checks it for null.
     */
    private AudioRecorderWindow audioRecorderWindow;
    // 图片来源于拍照
    public static final int TAKE_PHOTO_CODE = 3;
    private String photoPath = null;

    private MyRichEditText edContent;
    private RelativeLayout layoutVisibility;
    private RelativeLayout layoutLocation;
    private TextView tvVisibility;
    private TextView tvLocation;
    private LinearLayout btnTakePhotos;
    private LinearLayout btnChoosePic;
    private LinearLayout btnEmoji;
    private LinearLayout btnTopic;
    private LinearLayout btnAt;
    private LinearLayout btnVoice;
    private LinearLayout btnVideo;
    private FrameLayout layoutIcons;
    private RecyclerView rvSendPic;
    private RecyclerView rvSendVideo;
    private TextView tvTopic;
    private LinearLayout layoutRoot;
    private LinearLayout layoutLocationName;
    private LinearLayout layoutFunction;
    private RelativeLayout layoutConfirm;
    private RelativeLayout layoutVoice;
    private LinearLayout layoutTransparent;
    private TextView tvLocName;
    private TextView tvRestTime;
    private TextView tvRestWords;
    private LinearLayout layoutReturn;
    private ImageView imgChoosePic;
    private ImageView imgVideo;
    private ImageView imgVoice;
    private ImageView imgAt;
    private ImageView imgEmoji;
    private ImageView imgPlay;
    private TextView tvAllSaw;
    private TextView tvEachSaw;
    private TextView tvOwnSaw;
    private RecyclerView rvAtUser;

    private PopupWindow visiblityWindow;
    private PopupWindow atUserWindow;
    private AtPersonAdapter atPersonAdapter;
    private PicPublishAdapter picPublishAdapter;
    private VideoSelectedAdapter videoSelectedAdapter;

    /**
     * Page of followed users last requested; 0 until the first fetch, then getAtUser sets it to 1
     * for a fresh list and increments it for each further page.
     */
    private int atUserPageNum = 0;
    private int atUserPageSize = 10;
    /**
     * Height given to the emoji, gallery and video panels so they take the keyboard's place.
     * Starts at 500, is reset in onCreate to a third of the screen height and then only grows
     * toward the measured keyboard height.
     */
    private int keyboardHeight = 500;
    private List<FollowRecord> atUserList = new ArrayList<>();
    private List<FollowRecord> checkedAtUserList = new ArrayList<>();
    private String topicString = "";
    private String topicPostString = "";
    private String atUserString = "";
    /**
     * Place name returned by the location service; stays null until myLocation succeeds, and only
     * a non-empty value is sent.
     */
    private String location = null;
    private boolean isPlaying = false;
    private boolean isRecording = false;
    private int countDownTime;
    private boolean firstShowAt = true;
    /**
     * Previous scroll state of the mention list, compared with the new one to detect a fling that
     * settles at the bottom.
     */
    private int oldState = -1;
    /**
     * Column count of the photo and video preview grids; each cell is the screen width divided by
     * it.
     */
    private int columnNum = 2;
    private int atUserHeight = 0;
    /**
     * Row height in dp of the mention list; the popup grows to at most five rows.
     */
    private int atUserColumnHeight = 70;
    /**
     * A quarter of the screen width; side length of thumbnails generated for videos that lack one.
     */
    private int videoPicWith = 0;

    /**
     * Local file paths until uploadFiles replaces them with the server URLs from the upload
     * response. A non-empty value blocks choosing any other media type.
     */
    private String audioUrl;
    private String videoUrl;
    private CountDownTimer timer;
    /**
     * Length in seconds of the recorded clip; shown on the voice strip and sent as "size".
     */
    private int recordTime;
    private LocationManager lm;

    @Override
    public int generateLayout() {
        return R.layout.activity_publish;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These lookups need the content view to be set already; this method does not set it, so
        // they depend on super.onCreate having done so.
        edContent = findViewById(R.id.edContent);
        layoutVisibility = findViewById(R.id.layoutVisibility);
        layoutLocation = findViewById(R.id.layoutLocation);
        tvVisibility = findViewById(R.id.tvVisibility);
        tvLocation = findViewById(R.id.tvLocation);
        btnTakePhotos = findViewById(R.id.btnTakePhotos);
        btnChoosePic = findViewById(R.id.btnChoosePic);
        btnEmoji = findViewById(R.id.btnEmoji);
        btnTopic = findViewById(R.id.btnTopic);
        btnAt = findViewById(R.id.btnAt);
        btnVoice = findViewById(R.id.btnVoice);
        btnVideo = findViewById(R.id.btnVideo);
        layoutIcons = findViewById(R.id.layoutIcons);
        rvSendPic = findViewById(R.id.rvSendPic);
        rvSendVideo = findViewById(R.id.rvSendVideo);
        tvTopic = findViewById(R.id.tvTopic);
        layoutLocationName = findViewById(R.id.layoutLocationName);
        layoutFunction = findViewById(R.id.layoutFunction);
        tvLocName = findViewById(R.id.tvLocName);
        layoutConfirm = findViewById(R.id.layoutConfirm);
        layoutVoice = findViewById(R.id.layoutVoice);
        tvRestTime = findViewById(R.id.tvRestTime);
        layoutReturn = findViewById(R.id.layoutReturn);
        tvRestWords = findViewById(R.id.tvRestWords);
        imgChoosePic = findViewById(R.id.imgChoosePic);
        imgVideo = findViewById(R.id.imgVideo);
        imgVoice = findViewById(R.id.imgVoice);
        imgAt = findViewById(R.id.imgAt);
        imgEmoji = findViewById(R.id.imgEmoji);
        imgPlay = findViewById(R.id.imgPlay);
        layoutRoot = findViewById(R.id.layoutRoot);

        // One receiver is registered for four actions; the listener set below tells them apart by
        // action.
        initBroadcastReceiver(Constant.ADD_AT_USER);
        initBroadcastReceiver(Constant.REMOVE_AT_USER);
        initBroadcastReceiver(Constant.REMOVE_AUDIO);
        initBroadcastReceiver(Constant.REMOVE_VIDEO);

        videoPicWith = UIUtils.getScreenWidth(activity) / 4;
        // The keyboard for edContent is opened 200 ms after creation rather than immediately.
        handler.sendEmptyMessageDelayed(SHOW_KEY_BOARD, 200);

        // Tapping empty space closes the mention, visibility and recorder popups.
        layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopUpWindow();
            }
        });

        setOnReceiveListener(new OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Adding a mention appends the record and its "@name   " text, then marks the same
                // user in the loaded list so the list shows the selection. Nothing here rejects a
                // user who is already mentioned.
                if(intent.getAction().equals(Constant.ADD_AT_USER)){
                    FollowRecord followRecord = (FollowRecord) intent.getSerializableExtra("followRecord");
                    if(followRecord != null) {
                        checkedAtUserList.add(followRecord);
                        atUserString = atUserString + "@" + followRecord.getUserName() + "   ";
                        for (FollowRecord f : atUserList) {
                            if (f.getUserName().equals(followRecord.getUserName())) {
                                f.setIsSelected(1);
                            }
                        }
                        initMixString();
                    }
                } else if(intent.getAction().equals(Constant.REMOVE_AT_USER)){
                    // Removal drops every checked record with the same user name and rebuilds the
                    // display text from what remains, e.g. [ann, bob] minus ann gives "@bob   ".
                    FollowRecord followRecord = (FollowRecord) intent.getSerializableExtra("followRecord");
                    if(followRecord != null) {
                        atUserString = "";
                        // The loop walks a copy because removing from checkedAtUserList while
                        // iterating it directly would throw ConcurrentModificationException.
                        List<FollowRecord> tempList = new ArrayList<>();
                        tempList.addAll(checkedAtUserList);
                        for (FollowRecord f : tempList) {
                            if (f.getUserName().equals(followRecord.getUserName())) {
                                checkedAtUserList.remove(f);
                            }
                        }

                        for (FollowRecord f : checkedAtUserList) {
                            atUserString = atUserString + "@" + f.getUserName() + "   ";
                        }
                        for (FollowRecord f : atUserList) {
                            if (f.getUserName().equals(followRecord.getUserName())) {
                                f.setIsSelected(0);
                            }
                        }
                        initMixString();
                    }
                } else if(intent.getAction().equals(Constant.REMOVE_AUDIO)){
                    // Clearing the audio path hides the voice strip and lets the photo and video
                    // buttons pass their media-type check again.
                    audioUrl = null;
                    isPlaying = false;
                    layoutVoice.setVisibility(View.GONE);
                } else if(intent.getAction().equals(Constant.REMOVE_VIDEO)){
                    // Only the path is cleared here; vidPublishList keeps its entry.
                    videoUrl = null;
                }
            }
        });

        layoutVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublishVisibilityPopUp();
            }
        });

        layoutLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMyLocation runs only once location permission is granted; a permanent denial
                // shows a settings dialog, and an ordinary denial does nothing.
                checkPermission(activity, new PermissionQuestListener() {
                    @Override
                    public void onGranted() {
                        getMyLocation();
                    }

                    @Override
                    public void onDenied(List<String> data) {
                        if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                            showPermissionDialog(R.string.permission_denied_location);
                        }
                    }
                }, R.string.permission_denied_location, Permission.Group.LOCATION);
            }
        });

        btnChoosePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same two guards as the other media buttons: nothing happens while a clip is
                // recording, and photos are refused once audio or video is attached.
                if(audioRecorderWindow != null && audioRecorderWindow.isIsRecording()){
                    ToastUtils.showShort(activity,"正在录音，取消后再试！");
                    return;
                } else if(!CommonUtils.isNullOrEmpty(audioUrl) || !CommonUtils.isNullOrEmpty(videoUrl)){
                    ToastUtils.showShort(activity,"媒体类型只能选择一种!");
                    return;
                }
                dismissPopUpWindow();
                PermissionQuestListener listener = new PermissionQuestListener() {
                    @Override
                    public void onGranted() {
                        // Runs after the storage permission is granted. The flag flips right away,
                        // while the panel itself changes 200 ms later through the handler.
                        if (GALLERY_IS_SHOWN) {
                            imgChoosePic.setImageResource(R.mipmap.ic_pic);
                            handler.sendEmptyMessageDelayed(HIDE_GALLERY, 200);
                        } else {
                            // Opening resets the other toolbar icons and hides the keyboard before
                            // the delayed SHOW_GALLERY gives the panel its height.
                            imgChoosePic.setImageResource(R.mipmap.ic_pic_sel);
                            imgEmoji.setImageResource(R.mipmap.ic_emoji);
                            imgAt.setImageResource(R.mipmap.ic_at);
                            imgVideo.setImageResource(R.mipmap.ic_video);
                            imgVoice.setImageResource(R.mipmap.ic_voice);
                            UIUtils.hideSoftInput(activity, edContent);
                            handler.sendEmptyMessageDelayed(SHOW_GALLERY, 200);
                        }
                        GALLERY_IS_SHOWN = !GALLERY_IS_SHOWN;
                    }

                    @Override
                    public void onDenied(List<String> data) {
                        if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                            showPermissionDialog(R.string.permission_denied_storage);
                        }
                    }
                };

                checkPermission(activity, listener, R.string.permission_denied_storage, Permission.Group.STORAGE);

            }
        });


        // The emoji panel needs no permission and no media-type check; only an active recording
        // blocks it.
        btnEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(audioRecorderWindow != null && audioRecorderWindow.isIsRecording()){
                    ToastUtils.showShort(activity,"正在录音，取消后再试！");
                } else {
                    dismissPopUpWindow();
                    if (EMOJI_IS_SHOWN) {
                        imgEmoji.setImageResource(R.mipmap.ic_emoji);
                        handler.sendEmptyMessageDelayed(HIDE_EMOJI, 200);
                    } else {
                        imgEmoji.setImageResource(R.mipmap.ic_emoji_sel);
                        imgAt.setImageResource(R.mipmap.ic_at);
                        imgVideo.setImageResource(R.mipmap.ic_video);
                        imgVoice.setImageResource(R.mipmap.ic_voice);
                        imgChoosePic.setImageResource(R.mipmap.ic_pic);
                        UIUtils.hideSoftInput(activity, edContent);
                        handler.sendEmptyMessageDelayed(SHOW_EMOJI, 200);
                    }
                    EMOJI_IS_SHOWN = !EMOJI_IS_SHOWN;
                }
            }
        });

        btnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(audioRecorderWindow != null && audioRecorderWindow.isIsRecording()){
                    ToastUtils.showShort(activity,"正在录音，取消后再试！");
                    return;
                }else if(CommonUtils.listHasData(picPublishList) || !CommonUtils.isNullOrEmpty(videoUrl)){
                    ToastUtils.showShort(activity,"媒体类型只能选择一种!");
                    return;
                }
                PermissionQuestListener listener = new PermissionQuestListener() {
                    @Override
                    public void onGranted() {
                        handleVoice();
                    }

                    @Override
                    public void onDenied(List<String> data) {
                        if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                            showPermissionDialog(R.string.permission_denied_record);
                        }
                    }
                };
                // Recording needs the microphone plus both storage permissions; handleVoice runs
                // only once all are granted.
                checkPermission(activity, listener, R.string.permission_denied_record, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });

        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(audioRecorderWindow != null && audioRecorderWindow.isIsRecording()){
                    ToastUtils.showShort(activity,"正在录音，取消后再试！");
                    return;
                }else if(!CommonUtils.isNullOrEmpty(audioUrl) || CommonUtils.listHasData(picPublishList)){
                    ToastUtils.showShort(activity,"媒体类型只能选择一种!");
                    return;
                }
                dismissPopUpWindow();
                PermissionQuestListener listener = new PermissionQuestListener() {
                    @Override
                    public void onGranted() {
                        if (VIDEO_IS_SHOWN) {
                            imgVideo.setImageResource(R.mipmap.ic_video);
                            handler.sendEmptyMessageDelayed(HIDE_VIDEO, 200);
                        } else {
                            imgVoice.setImageResource(R.mipmap.ic_voice);
                            imgEmoji.setImageResource(R.mipmap.ic_emoji);
                            imgAt.setImageResource(R.mipmap.ic_at);
                            imgVideo.setImageResource(R.mipmap.ic_video_sel);
                            imgChoosePic.setImageResource(R.mipmap.ic_pic);
                            UIUtils.hideSoftInput(activity, edContent);
                            handler.sendEmptyMessageDelayed(SHOW_VIDEO, 200);
                        }
                        VIDEO_IS_SHOWN = !VIDEO_IS_SHOWN;
                    }

                    @Override
                    public void onDenied(List<String> data) {
                        if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                            showPermissionDialog(R.string.permission_denied_storage);
                        }
                    }
                };
                checkPermission(activity, listener, R.string.permission_denied_storage, Permission.Group.STORAGE);
            }
        });

        btnTakePhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(audioRecorderWindow != null && audioRecorderWindow.isIsRecording()){
                    ToastUtils.showShort(activity,"正在录音，取消后再试！");
                    return;
                }else if(!CommonUtils.isNullOrEmpty(audioUrl) || !CommonUtils.isNullOrEmpty(videoUrl)){
                    ToastUtils.showShort(activity,"媒体类型只能选择一种!");
                    return;
                }
                // Taking a photo clears every panel flag and resets the icons before the camera is
                // launched.
                resetTabs();
                UIUtils.hideKeyboard(activity);
                // Up to four photos: with three attached a fourth may be taken, with four the
                // toast is shown.
                if (picPublishList.size() < 4) {
                    takePhotoClick();
                } else {
                    ToastUtils.showShort(activity, "单次发送图片不能超过4张！");
                }
            }
        });

        edContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the editor collapses any open panel and popup so the keyboard can take
                // its place.
                resetTabs();
                dismissPopUpWindow();
                hideFunctionLayout();
            }
        });

        btnTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(audioRecorderWindow != null && audioRecorderWindow.isIsRecording()){
                    ToastUtils.showShort(activity,"正在录音，取消后再试！");
                    return;
                }
                resetTabs();
                dismissPopUpWindow();
                hideFunctionLayout();
                Intent intent = new Intent(PublishActivity.this, TopicActivity.class);
                // At most five topics: with five already chosen the picker is not opened; with one
                // to four they go along to be preselected.
                if (chosenTopics != null && chosenTopics.size() > 0) {
                    if(chosenTopics.size() >= 5){
                        ToastUtils.showShort(activity,"话题不能超过5个");
                        return;
                    } else {
                        intent.putStringArrayListExtra("topic", chosenTopics);
                    }
                }
                startActivityForResult(intent, REQUEST_TOPIC);
            }
        });

        btnAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(audioRecorderWindow != null && audioRecorderWindow.isIsRecording()){
                    ToastUtils.showShort(activity,"正在录音，取消后再试！");
                    return;
                }
                dismissPopUpWindow();
                // The mention popup uses a 300 ms delay instead of 200 ms. Its flag is also reset
                // by the popup's own dismiss listener.
                if (AT_POP_IS_SHOWN) {
                    imgAt.setImageResource(R.mipmap.ic_at);
                    handler.sendEmptyMessageDelayed(HIDE_AT_POP, 300);
                } else {
                    imgVoice.setImageResource(R.mipmap.ic_voice);
                    imgEmoji.setImageResource(R.mipmap.ic_emoji);
                    imgAt.setImageResource(R.mipmap.ic_at_sel);
                    imgVideo.setImageResource(R.mipmap.ic_video);
                    imgChoosePic.setImageResource(R.mipmap.ic_pic);
                    UIUtils.hideSoftInput(activity, edContent);
                    // The mention list is a popup anchored on layoutFunction, so the panel area is
                    // collapsed rather than filled.
                    hideFunctionLayout();
                    handler.sendEmptyMessageDelayed(SHOW_AT_POP, 300);
                }
                AT_POP_IS_SHOWN = !AT_POP_IS_SHOWN;
            }
        });

        layoutLocationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutLocationName.setVisibility(View.GONE);
                dismissPopUpWindow();
            }
        });

        rvSendPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopUpWindow();
                hideFunctionLayout();
                UIUtils.hideKeyboard(activity);
            }
        });

        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rich editor's HTML is what gets posted on the text-only path; an empty
                // result blocks publishing.
                String content = edContent.toHtml();
                if(CommonUtils.isNullOrEmpty(content)){
                    ToastUtils.showShort(activity, "发布内容不能为空哦！");
                    return;
                }

                showLoadingDialog(activity);

                // Text-only path, taken when there are no photos, no audio and no video. Mention
                // ids are joined with commas and no trailing comma, e.g. ids 7 and 9 give "7,9".
                if (!CommonUtils.listHasData(picPublishList) && CommonUtils.isNullOrEmpty(audioUrl) && !CommonUtils.listHasData(vidPublishList)) {
                    String atUserIds = "";
                    if (checkedAtUserList != null && checkedAtUserList.size() > 0) {
                        for (int i = 0; i < checkedAtUserList.size(); i++) {
                            FollowRecord f = checkedAtUserList.get(i);
                            if (i == checkedAtUserList.size() - 1) {
                                atUserIds = atUserIds + f.getFollowerId();
                            } else {
                                atUserIds = atUserIds + f.getFollowerId() + ",";
                            }
                        }
                    }
                    // Visibility is read back from the label text: 1 for everyone, 5 for mutual
                    // follows, 3 for self only; a label matching none keeps 1.
                    int viewLevel = 1;
                    if (tvVisibility.getText().equals("所有可见")) {
                        viewLevel = 1;
                    } else if (tvVisibility.getText().equals("互关可见")) {
                        viewLevel = 5;
                    } else if (tvVisibility.getText().equals("自己可见")) {
                        viewLevel = 3;
                    }

                    final Map<String, Object> reqMap = new HashMap<>();
                    reqMap.put("content",content);
                    // The request key is "locatin"; both posting paths use this spelling.
                    if(!CommonUtils.isNullOrEmpty(location)){
                        reqMap.put("locatin",location);
                    }
                    reqMap.put("topic",topicPostString); // 话题用,分割
                    reqMap.put("atUser", atUserIds);  // 艾特用，分割
                    reqMap.put("viewLevel",viewLevel);
                    // This path sends imgUrls explicitly as null.
                    reqMap.put("imgUrls",null);

                    // addFeeling only enqueues the request; its callbacks return to the UI thread
                    // via runOnUiThread before touching views.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            addFeeling(reqMap);
                        }
                    });
                    thread.start();
                }else {
                    // Media present: uploadFiles uploads it and then calls addFeeling itself.
                    uploadFiles();
                }
            }
        });

        layoutReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopUpWindow();
                edContent.requestFocus();
                UIUtils.hideSoftInput(activity, edContent);
                UIUtils.hideKeyboard(activity);
                finish();
            }
        });

        // Starting guess for the keyboard height, before any keyboard has been measured.
        keyboardHeight = UIUtils.getScreenHeight(activity) / 3;

        edContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int heightDifference = screenHeight - r.bottom;
                // The height only grows. For example, a root height of 2340 with a visible bottom
                // at 1500 gives 840, which replaces a guess of 780. A difference of 0 (no
                // keyboard) is ignored.
                if (heightDifference != 0 && keyboardHeight < heightDifference) {
                    keyboardHeight = heightDifference;
                }
            }
        });

        edContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enforces the 200-character limit: pasting 230 characters keeps the first 200 and
                // puts the cursor at the end. The setText fires this watcher again with length
                // 200, so the counter ends at "200/200".
                if (s.length() <= 200) {
                    tvRestWords.setText(s.length() + "/200");
                } else {
                    ToastUtils.showShort(activity, "发布文字不可超过两百字！");
                    edContent.setText(s.subSequence(0, 200).toString());
                    edContent.setSelection(edContent.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Swaps the emoji grid into layoutIcons, replacing whichever panel fragment was there; it
     * receives keyboardHeight for its size.
     */
    private void setEmojiconFragment(boolean useSystemDefault) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutIcons, EmojiconsFragment.newInstance(useSystemDefault, false, keyboardHeight))
                .commit();
    }

    /**
     * The device gallery is read only once; checkedList is passed so earlier ticks and camera
     * shots appear selected.
     */
    private void setLocalPicFragment() {
        if (galleyPicList == null) {
            galleyPicList = getGalleryList();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutIcons, LocalPicSelectedFragment.newInstance(galleyPicList, false, keyboardHeight, checkedList))
                .commit();
    }

    /**
     * Collapses the panel area by giving it zero height; the fragment inside stays attached.
     */
    private void hideFunctionLayout() {
        ViewGroup.LayoutParams layoutParams = layoutIcons.getLayoutParams();
        layoutParams.height = 0;
        layoutIcons.setLayoutParams(layoutParams);
    }

    /**
     * Hides the keyboard, then sizes the panel area to the keyboard height so the layout keeps its
     * shape.
     */
    private void showFunctionFragment() {
        UIUtils.hideKeyboard(activity);
        ViewGroup.LayoutParams layoutParams = layoutIcons.getLayoutParams();
        layoutParams.height = keyboardHeight;
        layoutIcons.setLayoutParams(layoutParams);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // An emoji may be inserted while the text is at most 200 characters; if that pushes it
        // past 200, the text watcher trims it back.
        if (edContent.getText().toString().length() <= 200) {
            EmojiconsFragment.input(edContent, emojicon);
        } else {
            ToastUtils.showShort(activity, "发布文字不可超过两百字！");
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(edContent);
    }

    /**
     * The emoji panel's send button has no action on this screen.
     */
    @Override
    public void onEmojiconSendClicked(View v) {}

    /**
     * Receives the gallery's full ticked list. The first call builds the two-column grid and
     * copies the list. Afterwards a deletion mirrors the list exactly, while an addition appends
     * only entries whose mediaUrl is not yet shown. For example, shown [A] (a camera shot) and
     * ticked [A, B] leave [B] to append, giving [A, B].
     */
    @Override
    public void onPicChoose(List<MediaSelected> checkedList, boolean isDel) {
        this.checkedList = checkedList;
        // Choosing photos hides the video preview and shows the photo grid.
        rvSendVideo.setVisibility(View.GONE);
        rvSendPic.setVisibility(View.VISIBLE);
        if (picPublishAdapter == null) {
            picPublishList.clear();
            picPublishList.addAll(checkedList);
            int picWidth = UIUtils.getScreenWidth(activity) / columnNum;
            picPublishAdapter = new PicPublishAdapter(activity, picPublishList, picWidth);
            rvSendPic.setLayoutManager(new GridLayoutManager(activity, columnNum));
            rvSendPic.setAdapter(picPublishAdapter);
            rvSendPic.addItemDecoration(new SpaceItemDecoration(UIUtils.dip2px(activity, -10)));
        } else {
            if (isDel) {
                picPublishList.clear();
                picPublishList.addAll(checkedList);
                picPublishAdapter.notifyDataSetChanged();
            } else {
                List<MediaSelected> tempList = new ArrayList<>();
                tempList.addAll(checkedList);
                for (Iterator<MediaSelected> it = tempList.iterator(); it.hasNext();){
                    MediaSelected p = it.next();
                    for (MediaSelected mediaSelected : picPublishList){
                        if(p.getMediaUrl().equals(mediaSelected.getMediaUrl())){
                            it.remove();
                        }
                    }
                }
                picPublishList.addAll(tempList);
                picPublishAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onVideoChoose(final MediaSelected v) {
        // A null choice is ignored. The previous video is replaced, and the adapter is built once;
        // later choices only refresh it.
        if (v != null) {
            videoUrl = v.getMediaUrl();
            vidPublishList.clear();
            int picWidth = UIUtils.getScreenWidth(activity) / columnNum;
            vidPublishList.add(v);
            rvSendVideo.setVisibility(View.VISIBLE);
            rvSendPic.setVisibility(View.GONE);
            if (videoSelectedAdapter == null) {
                videoSelectedAdapter = new VideoSelectedAdapter(activity, vidPublishList, picWidth, true);
                rvSendVideo.setLayoutManager(new GridLayoutManager(activity, columnNum));
                rvSendVideo.setAdapter(videoSelectedAdapter);
                videoSelectedAdapter.setItemClickListener(new VideoSelectedAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View view) {
                        // Tapping the preview opens VideoActivity with the chosen file's path.
                        Intent intent = new Intent(activity, VideoActivity.class);
                        intent.putExtra("videoUrl", v.getMediaUrl());
                        PublishActivity.this.startActivity(intent);
                    }
                });
            } else {
                videoSelectedAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends the coordinates as strings; the response body is the place name, which is shown and
     * stored in location. An empty body changes nothing, and errors become a toast.
     */
    private void myLocation(String lat, String lon) {
        final GsonBuilder builder = new GsonBuilder();
        builder.putObject("lat", lat);
        builder.putObject("lon", lon);
        OkGo.<String>post(RequestUrls.LOCATION).upJson(builder.build()).execute(new CustomJsonCallback<String>(this) {
            @Override
            public void _onError(BaseException e, String msg) {
                showToast(msg);
            }

            @Override
            public void _onSuccess(Response<String> response) {
                if (response != null && !CommonUtils.isNullOrEmpty(response.body())) {
                    layoutLocationName.setVisibility(View.VISIBLE);
                    tvLocName.setText(response.body());
                    location = response.body();
                }
            }
        });
    }

    /**
     * Fetches followed users for the mention list; a fresh load asks for page 1 and loadMore asks
     * for the next page. The request sends "type" 1 and an empty "wd".
     */
    private void getAtUser(final boolean loadMore) {
        Map<String,Object> map = new HashMap<>();
        map.put("type",1);
        map.put("wd","");
        final GsonBuilder builder = new GsonBuilder();
        builder.putObject("params", map);
        if(loadMore){
            atUserPageNum++;
        }else {
            atUserPageNum = 1;
        }
        builder.putObject("pageNum", atUserPageNum);
        OkGo.<FollowListModel>post(RequestUrls.QUERY_FOLLOWED_PERSON).upJson(builder.build()).execute(new CustomJsonCallback<FollowListModel>(this) {
            @Override
            public void _onError(BaseException e, String msg) {
            }

            @Override
            public void _onSuccess(Response<FollowListModel> response) {
                if (response != null && response.body() != null) {
                    // A non-empty first page replaces the list and rebuilds the adapter; a
                    // non-empty later page is appended. An empty first page shows a hint toast, an
                    // empty later page does nothing, and errors are ignored.
                    if (!loadMore && CommonUtils.listHasData(response.body().getList())) {
                        // The old list is emptied, then atUserList points at the response's own
                        // list, which the new adapter built next will hold.
                        atUserList.clear();
                        atUserList = response.body().getList();
                        initAtUserAdapter(false);
                    } else if (loadMore && CommonUtils.listHasData(response.body().getList())) {
                        atUserList.addAll(response.body().getList());
                        initAtUserAdapter(true);
                    } else if (!loadMore) {
                        ToastUtils.showShort(activity, "没有关注的人，快去关注吧！");
                    }
                }
            }
        });
    }

    /**
     * Gathers files in this order: photos, then the audio clip, then each video followed by its
     * thumbnail file when one exists.
     */
    private void uploadFiles() {
        List<File> files = new ArrayList<>();
        for (MediaSelected p : picPublishList) {
            File f = new File(p.getMediaUrl());
            files.add(f);
        }

        if (!CommonUtils.isNullOrEmpty(audioUrl)) {
            File f = new File(audioUrl);
            files.add(f);
        }

        for (MediaSelected p : vidPublishList) {
            // Duration is in milliseconds; anything over 180000 is refused before any upload, e.g.
            // a 200000 ms clip closes the loading dialog and returns.
            if(p.getDuration() > 3 * 60000){
                ToastUtils.showShort(activity,"视频长度不能超过1分钟！");
                dismissLoadingDialog();
                return;
            }
            File f = new File(p.getMediaUrl());
            files.add(f);
            if(!CommonUtils.isNullOrEmpty(p.getThumbnail())){
                File f1 = new File(p.getThumbnail());
                files.add(f1);
            }
        }

        Map<String, Object> reqMap = new HashMap<>();
        // An empty map, so the JSON sent with the files is "{}".
        String reqJson = JSONObject.toJSONString(reqMap);
        final List<File> compressList = new ArrayList<>();
        Call call = OkHttpUtils.requestPostUploadList(activity, RequestUrls.UPLOAD_FILES, files, reqJson, compressList);
        // okhttp3 runs these callbacks on a background thread rather than the UI thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissLoadingDialog();
                ToastUtils.showNetError(activity);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String result = response.body().string();
                ResModel resModel = ResModel.init(result);
                // Code 10000 continues to the post, 10001 sends the user through conflictLogin,
                // and any other code closes the dialog with an upload error toast.
                if (resModel.getCode() == 10000) {
                    JSONObject dataObj = (JSONObject) resModel.getData();
                    // Uploaded images come back as imgList; when it is absent or empty, imgUrls
                    // stays an empty list.
                    JSONArray picArray = dataObj.getJSONArray("imgList");
                    List<FeelingImg> imgUrls = new ArrayList<>();
                    if (picArray != null && picArray.size() > 0) {
                        imgUrls = JSONObject.parseArray(picArray.toJSONString(),FeelingImg.class);
                    }

                    JSONArray voiceArray = dataObj.getJSONArray("voiceList");
                    if (voiceArray != null && voiceArray.size() > 0) {
                        // The first voice and video URLs from the server replace the local paths,
                        // so "aUrl" below carries the uploaded address.
                        audioUrl = voiceArray.getJSONObject(0).getString("voiceUrl");
                    }
                    JSONArray videoArray = dataObj.getJSONArray("videoList");
                    if (videoArray != null && videoArray.size() > 0) {
                        videoUrl = videoArray.getJSONObject(0).getString("videoUrl");
                    }

                    // This path posts the editor's plain text, not the HTML used on the text-only
                    // path.
                    String content = edContent.getText().toString();
                    String atUserIds = "";
                    if (checkedAtUserList != null && checkedAtUserList.size() > 0) {
                        for (int i = 0; i < checkedAtUserList.size(); i++) {
                            FollowRecord f = checkedAtUserList.get(i);
                            // The followed person's id, as on the text-only path.
                            if (i == checkedAtUserList.size() - 1) {
                                atUserIds = atUserIds + f.getFollowerId();
                            } else {
                                atUserIds = atUserIds + f.getFollowerId() + ",";
                            }
                        }
                    }

                    int viewLevel = 1;
                    if (tvVisibility.getText().equals("所有可见")) {
                        viewLevel = 1;
                    } else if (tvVisibility.getText().equals("互关可见")) {
                        viewLevel = 5;
                    } else if (tvVisibility.getText().equals("自己可见")) {
                        viewLevel = 3;
                    }

                    Map<String, Object> reqMap = new HashMap<>();
                    reqMap.put("content",content);
                    if(!CommonUtils.isNullOrEmpty(location)){
                        reqMap.put("locatin",location);
                    }
                    reqMap.put("topic",topicPostString);
                    reqMap.put("atUser", atUserIds);  // 艾特用，分割
                    reqMap.put("viewLevel",viewLevel);

                    // A video post sends the first returned image URL as "thumbnail" and no
                    // "imgUrls"; every other post sends "imgUrls", possibly empty.
                    if(vidPublishList != null && vidPublishList.size() > 0){
                        if(CommonUtils.listHasData(imgUrls)){
                            reqMap.put("thumbnail",imgUrls.get(0).getImgUrl());
                        }
                    } else {
                        reqMap.put("imgUrls",imgUrls);
                    }

                    // Audio sets "auviType" 1 with its length in seconds. If a video URL is also
                    // present, the next block overwrites "auviType" and "aUrl" with 2 and the
                    // video URL.
                    if(!CommonUtils.isNullOrEmpty(audioUrl)){
                        reqMap.put("auviType",1); // 语音
                        reqMap.put("size",recordTime);
                        reqMap.put("aUrl",audioUrl);
                    }

                    if(!CommonUtils.isNullOrEmpty(videoUrl)){
                        reqMap.put("auviType",2); // 视频
                        reqMap.put("aUrl",videoUrl);
                    }

                    addFeeling(reqMap);
                } else if (resModel.getCode() == 10001) {
                    ToastUtils.showShort(activity, activity.getResources().getString(R.string.invalid_login));
                    LoginUtils.conflictLogin(activity);
                } else {
                    dismissLoadingDialog();
                    ToastUtils.showShort(activity, "图片上传有误！");
                }

                // Temporary files in compressList, the list passed to requestPostUploadList, are
                // deleted on a new thread after every response, whatever the code.
                try {
                    new Thread(() -> {
                        for(File f : compressList) {
                            FileUtils.deleteFileNoThrow(f.getPath());
                        }
                    }).start();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the assembled map as JSON. Success is decided by whether the response body contains
     * BaseException.SUCCESS. Both outcomes play a sound, show a toast and close the loading dialog
     * on the UI thread.
     */
    private void addFeeling(Map<String, Object> reqMap) {
        String reqJson = JSON.toJSONString(reqMap);
        Call call = OkHttpUtils.requestPost(activity, RequestUrls.ADD_FEELING, reqJson);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BGMUtils.playRawRing(activity, Constant.AUDIO_ERROR, false);
                        ToastUtils.showShort(activity, "发布失败！");
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    final String result = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.contains(BaseException.SUCCESS)) {
                                edContent.requestFocus();
                                UIUtils.hideSoftInput(activity, edContent);
                                UIUtils.hideKeyboard(activity);
                                BGMUtils.playRawRing(activity, Constant.AUDIO_PUBLISH_SUCCESS, false);
                                ToastUtils.showShort(activity, "发布成功！");
                                // REFRESH is queued on the main looper before finish, so it is
                                // still delivered a second after the screen closes.
                                handler.sendEmptyMessageDelayed(REFRESH, 1000);
                                finish();
                            } else {
                                BGMUtils.playRawRing(activity, Constant.AUDIO_ERROR, false);
                                ToastUtils.showShort(activity, "发布失败！");
                            }
                            dismissLoadingDialog();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled camera or picker, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_CODE:
                    handleTakePhoto(data);
                    break;
                case REQUEST_TOPIC:
                    // Rebuilds both topic strings from scratch. For [a, b, c] the display text is
                    // "#a #b #c " and the posted text is built as "a," then "b,a," then "b,a,c"; a
                    // single topic [a] gives "a".
                    chosenTopics = data.getStringArrayListExtra("chosenTopics");
                    topicPostString = "";
                    topicString = "";
                    for (int i = 0; i < chosenTopics.size(); i++) {
                        String topic = (String) chosenTopics.get(i);
                        topicString = topicString + "#" + topic + " ";
                        if (i == chosenTopics.size() - 1) {
                            topicPostString = topicPostString + topic;
                        } else {
                            topicPostString = topic + "," + topicPostString;
                        }
                    }
                    initMixString();
                    break;
            }
        }
    }

    /**
     * The camera is launched only once camera and both storage permissions are granted; a
     * permanent denial shows the camera dialog.
     */
    protected void takePhotoClick() {
        PermissionQuestListener listener = new PermissionQuestListener() {
            @Override
            public void onGranted() {
                doTakePhoto();
            }

            @Override
            public void onDenied(List<String> data) {
                if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                    showPermissionDialog(R.string.permission_denied_camera);
                }
            }
        };
        checkPermission(activity, listener, R.string.permission_denied_camera, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Lists every image in external storage from the DATA column; each path drops the blob's last
     * byte. The list is reversed so the rows returned last come first.
     */
    private List<MediaSelected> getGalleryList(){
        List<MediaSelected> galleyPicList = new ArrayList<>();
        //Save the path in an array of bytes
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        while (cursor.moveToNext()) {
            byte[] data = cursor.getBlob(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            MediaSelected mediaSelected = new MediaSelected(new String(data, 0, data.length - 1));
            galleyPicList.add(mediaSelected);
        }
        cursor.close();
        Collections.reverse(galleyPicList);
        return galleyPicList;
    }

    /**
     * deal with the task of taking photo
     */
    private void handleTakePhoto(Intent data) {
        // The photo path comes from photoURI set in doTakePhoto; the result intent is not read
        // because the image was written to EXTRA_OUTPUT.
        if (photoURI != null) {
            photoPath = photoURI.getPath();
            compressPic(photoPath);
        }
    }

    private void doTakePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no app can handle image capture or when genEditFile returns null.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = FileUtils.genEditFile();
            if (photoFile != null) {
                photoURI = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, TAKE_PHOTO_CODE);
            }
        }
    }

    /**
     * The video list is re-queried on every open, unlike the cached gallery list.
     */
    private void setVideoFragment() {
        videoList = getVideoList(activity);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutIcons, LocalVideoFragment.newInstance(videoList, keyboardHeight))
                .commit();
    }

    /**
     * 查询媒体库中的视频
     */
    public List<MediaSelected> getVideoList(Context context) {
        // For each video, a second query looks up a stored thumbnail path by VIDEO_ID; the path
        // and duration come from the main cursor. A null cursor yields an empty list.
        List<MediaSelected> sysVideoList = new ArrayList<>();
        String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
        String[] mediaColumns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    MediaSelected info = new MediaSelected();
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    Cursor thumbCursor = context.getContentResolver().query(
                            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                            MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);
                    if (thumbCursor.moveToFirst()) {
                        info.setThumbnail(thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA)));
                    }
                    thumbCursor.close();
                    info.setMediaUrl(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                    info.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));

                    // Without a stored thumbnail, a micro frame is grabbed and cropped to a
                    // videoPicWith square, kept only as a bitmap.
                    if (info.getThumbnail() == null) {
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(info.getMediaUrl(),
                                MediaStore.Images.Thumbnails.MICRO_KIND);  //调用ThumbnailUtils类的静态方法createVideoThumbnail获取视频的截图；
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, videoPicWith, videoPicWith, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);  //调用ThumbnailUtils类的静态方法extractThumbnail将原图片（即上面获取的图片）转化为指定大小；最后一个参数：原图片会被回收
                        info.setThumbnailBMP(bitmap);
                    }
                    sysVideoList.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();
            Collections.reverse(sysVideoList);

        }
        return sysVideoList;
    }

    /**
     * 分页查询媒体库中的视频
     */
    public List<MediaSelected> getVideoListByPage(Context context, int pageSize, int pageNum) {
        // pageNum is zero-based and results are newest first: pageSize 20 with pageNum 2 gives
        // "limit 20 offset 40". Unlike getVideoList, no bitmap is generated for videos without a
        // thumbnail.
        String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC limit " + pageSize + " offset " + pageNum * pageSize;
        List<MediaSelected> sysVideoList = new ArrayList<>();
        String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};

        String[] mediaColumns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, sortOrder);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                MediaSelected info = new MediaSelected();
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                Cursor thumbCursor = context.getContentResolver().query(
                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                        MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);
                if (thumbCursor.moveToFirst()) {
                    info.setThumbnail(thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA)));
                }
                thumbCursor.close();
                info.setMediaUrl(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                info.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                sysVideoList.add(info);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return sysVideoList;
    }

    /**
     * 判断GPS是否开启
     *
     * @param lm
     * @return true 表示开启
     */
    private static boolean isGpsAble(LocationManager lm) {
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 打开定位设置页面
     *
     * @param context
     */
    private static void openGPS2(Activity context) {
        // Request code 0 has no case in onActivityResult, so returning from settings triggers
        // nothing here.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivityForResult(intent, 0); // 此为设置完成后返回到获取界面
    }

    /**
     * publish visibility
     */
    private void showPublishVisibilityPopUp() {
        // The popup is 80 by 120 dp and is placed 130 dp above the row, 10 px to its right. Each
        // choice writes the label that the posting code later maps to viewLevel.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_visibility, null, false);
        visiblityWindow = new PopupWindow(contentView, UIUtils.dip2px(activity, 80), UIUtils.dip2px(activity, 120), true);
        visiblityWindow.setBackgroundDrawable(new ColorDrawable(0));
        visiblityWindow.setOutsideTouchable(false);
        visiblityWindow.setFocusable(false);
        visiblityWindow.setTouchable(true);
        //获取需要在其上方显示的控件的位置信息
        int[] location = new int[2];
        //获取在整个屏幕内的绝对坐标
        layoutVisibility.getLocationOnScreen(location);
        visiblityWindow.showAtLocation(layoutVisibility, 0, location[0] + 10,
                location[1] - UIUtils.dip2px(activity, 130));

        tvAllSaw = contentView.findViewById(R.id.tvAllSaw);
        tvEachSaw = contentView.findViewById(R.id.tvEachSaw);
        tvOwnSaw = contentView.findViewById(R.id.tvOwnSaw);

        tvAllSaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvVisibility.setText("所有可见");
                visiblityWindow.dismiss();
            }
        });

        tvEachSaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvVisibility.setText("互关可见");
                visiblityWindow.dismiss();
            }
        });

        tvOwnSaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvVisibility.setText("自己可见");
                visiblityWindow.dismiss();
            }
        });
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread. SHOW cases build
     * and open a panel or popup and clear the other panels' flags; HIDE cases only collapse or
     * dismiss.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_AT_POP:
                    showAtUserPopup();
                    EMOJI_IS_SHOWN = false;
                    GALLERY_IS_SHOWN = false;
                    VOICE_IS_SHOWN = false;
                    VIDEO_IS_SHOWN = false;
                    break;
                case HIDE_AT_POP:
                    dismissPopUpWindow();
                    break;
                case SHOW_EMOJI:
                    setEmojiconFragment(false);
                    showFunctionFragment();
                    AT_POP_IS_SHOWN = false;
                    GALLERY_IS_SHOWN = false;
                    VOICE_IS_SHOWN = false;
                    VIDEO_IS_SHOWN = false;
                    break;
                case HIDE_EMOJI:
                    hideFunctionLayout();
                    break;
                case SHOW_VOICE:
                    showVoicePopUp();
                    AT_POP_IS_SHOWN = false;
                    EMOJI_IS_SHOWN = false;
                    GALLERY_IS_SHOWN = false;
                    VIDEO_IS_SHOWN = false;
                    break;
                case HIDE_VOICE:
                    dismissPopUpWindow();
                    break;
                case SHOW_GALLERY:
                    setLocalPicFragment();
                    showFunctionFragment();
                    AT_POP_IS_SHOWN = false;
                    EMOJI_IS_SHOWN = false;
                    VOICE_IS_SHOWN = false;
                    VIDEO_IS_SHOWN = false;
                    break;
                case HIDE_GALLERY:
                    hideFunctionLayout();
                    break;
                case SHOW_VIDEO:
                    setVideoFragment();
                    showFunctionFragment();
                    AT_POP_IS_SHOWN = false;
                    EMOJI_IS_SHOWN = false;
                    GALLERY_IS_SHOWN = false;
                    VOICE_IS_SHOWN = false;
                    break;
                case HIDE_VIDEO:
                    hideFunctionLayout();
                    break;
                case SHOW_KEY_BOARD:
                    UIUtils.showKeyboard(activity,edContent);
                    break;
                // Broadcasts a tab switch with value 2 and a square refresh; scheduled one second
                // after a successful post.
                case REFRESH:
                    BroadcastCenter.sendBroadcastMsg(activity, 2, Constant.SWITCH_TAB);
                    BroadcastCenter.sendBroadcastMsg(activity, "", Constant.REFRESH_SQUARE);
                    break;
            }
        }
    };

    /**
     * Builds the full-width mention popup but does not show it; initAtUserAdapter shows it once
     * the list data is ready.
     */
    private void showAtUserPopup() {
        //加载布局
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_at_user, null, false);
        atUserWindow = new PopupWindow(contentView, -1, -2, true);
        atUserWindow.setBackgroundDrawable(new ColorDrawable(0));
        atUserWindow.setOutsideTouchable(false);
        atUserWindow.setFocusable(false);
        atUserWindow.setTouchable(true);
        rvAtUser = contentView.findViewById(R.id.rvAtUser);

        rvAtUser.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot move further down.
                boolean isYetBottom = recyclerView.canScrollVertically(1);  // false 到达底部
                // State 2 is SCROLL_STATE_SETTLING and 0 is SCROLL_STATE_IDLE, so the next page
                // loads when a fling comes to rest at the bottom. oldState is left unchanged when
                // a load starts.
                if (!isYetBottom && oldState == 2 && newState == 0) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getAtUser(true);
                        }
                    });
                    thread.start();
                } else {
                    oldState = newState;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getAtUser(false);
            }
        });
        // A list already loaded with an adapter is reused without a request; otherwise the first
        // page is fetched. The thread is created either way but started only in the second case.
        if(atUserList != null && atUserList.size() > 0 && atPersonAdapter != null){
            initAtUserAdapter(false);
        }else {
            thread.start();
        }

        // Any dismissal, including one from dismissPopUpWindow, resets the mention icon and flag.
        atUserWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgAt.setImageResource(R.mipmap.ic_at);
                AT_POP_IS_SHOWN = false;
            }
        });
    }

    /**
     * Builds the recorder only when it is null. dismissPopUpWindow nulls it, so every show after a
     * dismissal creates a fresh window.
     */
    private void showVoicePopUp() {
        if(audioRecorderWindow == null){
            audioRecorderWindow = AudioRecorderWindow.newBuilder().setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setTouchable(true).setOutsideTouchable(false).setFocusable(false)
                    .build(activity);
            audioRecorderWindow.setAudioFinishRecorderListener(new AudioRecorderWindow.onAudioFinishRecorderListener() {
                @Override
                public void onFinish(int seconds, String filePath, String hint) {
                    // When recording ends, any hint becomes a toast, the path and seconds are
                    // stored, and the voice strip appears with a play/stop toggle.
                    if(!CommonUtils.isNullOrEmpty(hint)) {
                        ToastUtils.showShort(activity, hint);
                    }
                    audioUrl = filePath;
                    layoutVoice.setVisibility(View.VISIBLE);
                    recordTime = seconds;
                    tvRestTime.setText(recordTime + "s");
                    layoutVoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isPlaying) {
                                imgPlay.setBackgroundResource(R.mipmap.ic_play_stop);
                                isPlaying = true;
                                countDownTime = recordTime;
                                MediaManager.release();
                                // The countdown lasts recordTime seconds plus 50 ms, ticking every
                                // second; a 5 s clip gives 5050 ms.
                                timer = new CountDownTimer(recordTime * 1000 + 50, 1000) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        if (millisUntilFinished != 0) {
                                            // Integer division truncates: 4999 ms left shows "4s".
                                            tvRestTime.setText((int)(millisUntilFinished / 1000) + "s");
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        tvRestTime.setText(recordTime + "s");
                                    }
                                };
                                timer.start();
                                // When playback completes, the icon, label and flag return to the
                                // idle state and the player is released.
                                MediaManager.playAudio(filePath, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        imgPlay.setBackgroundResource(R.mipmap.ic_bg_play);
                                        tvRestTime.setText(recordTime + "s");
                                        isPlaying = false;
                                        MediaManager.release();
                                    }
                                });
                            } else {
                                // A second tap stops both the countdown and playback and restores
                                // the full length label.
                                imgPlay.setBackgroundResource(R.mipmap.ic_bg_play);
                                timer.cancel();
                                MediaManager.stop();
                                MediaManager.release();
                                tvRestTime.setText(recordTime + "s");
                                isPlaying = false;
                            }

                        }
                    });
                }

                @Override
                public boolean checkPermission() {
                    return true;
                }
            });

            // Shown above the function bar, raised 10 dp.
            audioRecorderWindow.showAsUp(layoutFunction, 0, -UIUtils.dip2px(activity,10));
            audioRecorderWindow.getmPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    imgVoice.setImageResource(R.mipmap.ic_voice);
                    VOICE_IS_SHOWN = false;
                }
            });
        }
    }


    /**
     * Luban leaves files under 50 KB uncompressed. On success the file is also inserted into the
     * system gallery (a failure is only printed), added to both photo lists, and checkedList is
     * broadcast so the gallery panel shows it ticked. Errors are only printed.
     */
    private void compressPic(String photoPath) {
        Luban.with(activity).load(photoPath).ignoreBy(50).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                try {
                    MediaStore.Images.Media.insertImage(getContentResolver(),file.getPath(), "" ,"");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MediaSelected mediaSelected = new MediaSelected(file.getPath());
                picPublishList.add(mediaSelected);
                checkedList.add(mediaSelected);
                if(picPublishAdapter != null){
                    picPublishAdapter.notifyDataSetChanged();
                }else{
                    int picWidth = UIUtils.getScreenWidth(activity) / columnNum;
                    picPublishAdapter = new PicPublishAdapter(activity, picPublishList, picWidth);
                    rvSendPic.setLayoutManager(new GridLayoutManager(activity, columnNum));
                    rvSendPic.setAdapter(picPublishAdapter);
                    rvSendPic.addItemDecoration(new SpaceItemDecoration(UIUtils.dip2px(activity, -10)));
                }
                BroadcastCenter.sendBroadcastMsg(activity,checkedList,Constant.REFRESH_GALLERY);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        }).launch();
    }

    /**
     * A fresh load builds a new adapter on the current popup's list view, while loadMore only
     * refreshes the existing one. The popup is shown only if it is not already showing.
     */
    private void initAtUserAdapter(boolean loadMore) {
        if (!loadMore) {
            atPersonAdapter = new AtPersonAdapter(activity, atUserList);
            rvAtUser.setLayoutManager(new LinearLayoutManager(activity));
            rvAtUser.setAdapter(atPersonAdapter);
        } else {
            atPersonAdapter.notifyDataSetChanged();
        }

        if(atUserWindow != null && !atUserWindow.isShowing()) {
            int[] location = new int[2];
            layoutFunction.getLocationOnScreen(location);
            // The height fits the rows up to five: 3 users give 3 × dp(70); 5 or more give dp(350)
            // and the list scrolls.
            if (atUserList.size() >= 5) {
                atUserHeight = UIUtils.dip2px(activity, atUserColumnHeight * 5);
            } else {
                atUserHeight = UIUtils.dip2px(activity, atUserColumnHeight) * atUserList.size();
            }
            atUserWindow.setHeight(atUserHeight);
            // Negative offset places the popup's bottom edge on the top of layoutFunction.
            atUserWindow.showAtLocation(layoutFunction, Gravity.TOP, location[0], location[1] - atUserHeight);
        }

    }

    private void initMixString() {
        // Topics come first, then mentions, e.g. "#travel @ann   "; an empty result hides the
        // label.
        String mixString = topicString + atUserString;
        if (CommonUtils.isNullOrEmpty(mixString)) {
            tvTopic.setVisibility(View.GONE);
        } else {
            tvTopic.setVisibility(View.VISIBLE);
            tvTopic.setText(mixString);
        }
    }

    /**
     * Closes the mention and visibility popups and destroys the recorder window by nulling it. The
     * toolbar buttons that offer recording check isIsRecording before calling this.
     */
    private void dismissPopUpWindow() {
        if (atUserWindow != null) {
            atUserWindow.dismiss();
        }
        if (visiblityWindow != null) {
            visiblityWindow.dismiss();
        }
        if(audioRecorderWindow != null){
            audioRecorderWindow.dismiss();
            audioRecorderWindow = null;
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dismissPopUpWindow();
                finish();
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Updates only print the altitude; the place name comes from getLastKnownLocation in
     * getMyLocation, not from this listener.
     */
    LocationListener locationListener = new LocationListener() {
        // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        // Location发生变化时，就会触发此函数，location参数包含了新的地理信息
        @Override
        public void onLocationChanged(Location location) {
            System.out.println(location.getAltitude());
        }
    };

    /**
     * Opens location settings when GPS is off, then registers this listener on every provider
     * (2000 ms, 2 m) and checks each provider's last fix.
     */
    private void getMyLocation() {
        try {
            lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (!isGpsAble(lm)) {
                openGPS2(activity);
            }
            List<String> providers = lm.getAllProviders();
            Location bestLocation = null;
            for (String provider : providers) {
                /* 使用与GPS的定位监听器相同的监听器实例，该实例在GPS设备打开后会更新一次传入的位置信息，
                 * 若provider为passive类型的，minTime和minDistance参数将被忽略，注意未开启权限时函数执行无效*/
                lm.requestLocationUpdates(provider, 2000, 2, locationListener);//no permission check
                Location l = lm.getLastKnownLocation(provider);//no permission check
                if (l == null) {
                    continue;
                }
                // A smaller accuracy value means a tighter fix. Each improvement starts its own
                // request, so several providers can each trigger myLocation, and location holds
                // whichever response arrives last.
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            myLocation(String.valueOf(l.getLatitude()),String.valueOf(l.getLongitude()));
                        }
                    });
                    thread.start();
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // lm is set only after a location request, so updates are removed only if one was made.
        if(lm != null){
            lm.removeUpdates(locationListener);
        }
        edContent.requestFocus();
        UIUtils.hideSoftInput(activity, edContent);
    }

    /**
     * Returns every toolbar icon to its idle image and clears every panel flag, without changing
     * the panel height or popups.
     */
    private void resetTabs(){
        imgVoice.setImageResource(R.mipmap.ic_voice);
        imgEmoji.setImageResource(R.mipmap.ic_emoji);
        imgAt.setImageResource(R.mipmap.ic_at);
        imgVideo.setImageResource(R.mipmap.ic_video);
        imgChoosePic.setImageResource(R.mipmap.ic_pic);

        EMOJI_IS_SHOWN = false;
        GALLERY_IS_SHOWN = false;
        VOICE_IS_SHOWN = false;
        VIDEO_IS_SHOWN = false;
        AT_POP_IS_SHOWN = false;
    }

    /**
     * Toggles the recorder: closing posts HIDE_VOICE; opening resets the other icons, hides the
     * keyboard and panel, and posts SHOW_VOICE after 200 ms.
     */
    private void handleVoice(){
        dismissPopUpWindow();
        if (VOICE_IS_SHOWN) {
            imgVoice.setImageResource(R.mipmap.ic_voice);
            handler.sendEmptyMessageDelayed(HIDE_VOICE, 200);
        } else {
            imgVoice.setImageResource(R.mipmap.ic_voice_sel);
            imgEmoji.setImageResource(R.mipmap.ic_emoji);
            imgAt.setImageResource(R.mipmap.ic_at);
            imgVideo.setImageResource(R.mipmap.ic_video);
            imgChoosePic.setImageResource(R.mipmap.ic_pic);
            UIUtils.hideSoftInput(activity, edContent);
            hideFunctionLayout();
            handler.sendEmptyMessageDelayed(SHOW_VOICE, 200);
        }
        VOICE_IS_SHOWN = !VOICE_IS_SHOWN;
    }

    @Override
    public void onBackPressed() {
        // The slide animation is set before the default back handling finishes the activity.
        overridePendingTransition(R.anim.slide_bottom_out,R.anim.slide_bottom_in);
        super.onBackPressed();
    }

}
