/*
 * Runs a one-to-one chat screen with a single partner, whose ids and names come from the launching
 * intent, and sends text, picture and voice messages over XMPP while keeping a local copy in the
 * greenDAO store. Each send first checks the user's own presence and then the partner's. When the
 * partner is reported unavailable, the partner's pet answers through an NLP service in
 * chatWithPet, and that reply is both stored and forwarded over XMPP. Pictures and recordings are
 * uploaded first and then sent as the data the upload returns. The message list is rebuilt from
 * the database by refreshChatList whenever a REFRESH_CHAT broadcast arrives, and one bottom panel
 * holds either the emoji or the local-picture fragment.
 */
package com.prilevio.activity.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.prilevio.BaseApplication;
import com.prilevio.R;
import com.prilevio.activity.chat.presenter.ChatPresenter;
import com.prilevio.activity.chat.view.ChatView;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.adapter.ChatAdapter;
import com.prilevio.adapter.ChatPetAdapter;
import com.prilevio.base.BaseModel;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.IBaseActivity;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.ChatListItem;
import com.prilevio.models.ChatMsg;
import com.prilevio.models.MediaSelected;
import com.prilevio.models.ResModel;
import com.prilevio.models.User;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.BGMUtils;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.FileUtils;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.ToastUtils;
import com.prilevio.utils.UIUtils;
import com.prilevio.utils.UuidUtils;
import com.prilevio.utils.greenDao.ChatMsgDao;
import com.prilevio.utils.greenDao.CustomMethod;
import com.prilevio.utils.greenDao.DaoSession;
import com.prilevio.utils.xmpp.msf.XmppUtil;
import com.prilevio.widget.LocalPicSelectedFragment;
import com.prilevio.widget.TouchAudioRecorderButton;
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
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Serves as the listener for the emoji panel's click, backspace and send buttons and for the
 * picture panel's send button, and as the ChatView that ChatPresenter calls back with partner and
 * pet data.
 */
public class ChatActivity extends IBaseActivity
        implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        EmojiconsFragment.OnEmojiconSendClickedListener,
        LocalPicSelectedFragment.OnPicSendListener, ChatView {

    private LinearLayout layoutReturn, btnEmoji, btnTakePhotos, btnChoosePic;
    private RelativeLayout mRootView, imgVoice, layoutMore;
    private ImageView icVoice, imgSex;
    private TextView tvTitle;
    /**
     * True while the text field is showing, so the next tap on imgVoice switches to the
     * hold-to-record button; the imgVoice listener flips it after each tap, and hideVoice only
     * changes the views.
     */
    private boolean showVoice = true;
    private EditText etSend;
    private RecyclerView lvChat;
    private FrameLayout layoutIcons;    //展示表情、图片等的面板
    private TouchAudioRecorderButton btnVoice;
    private DaoSession mDaoSession;
    /**
     * The partner's jid, name, id and head image come from the launching intent; fromUserHead
     * stays null unless the intent carries a non-empty value. msgTxt holds the last text taken
     * from the input on an IME send.
     */
    private String fromUserJid, fromUserName, fromUserId, fromUserHead, msgTxt;
    /**
     * Sent with every pet request; it is reused from the stored chat entry when that entry has
     * one, otherwise a new random id is made once in onCreate.
     */
    private String sessionId;
    private User fromPetInfo, fromUserInfo, myUserInfo, otherUser;
    private ChatAdapter mAdapter;
    private ChatPetAdapter chatPetAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * The list the adapter displays. refreshChatList only appends to it, so callers clear it first
     * when they want a reload rather than an extension.
     */
    private List<ChatMsg> chatList = new ArrayList<>();
    public static final int SELECT_GALLERY_IMAGE_CODE = 0X02;
    public static final int REQUEST_PERMISSON_CAMERA = 0x01;    //相机权限
    public static final int TAKE_PHOTO_CODE = 0X03;	//拍照
    public static final int ACTION_REQUEST_EDITIMAGE = 4;
    public static final int REQUEST_PERMISSON_GALLERY = 0x06;    //相册权限
    public static final int REQUEST_PERMISSON_AUDIO = 0x05; //录音权限
    private Uri photoURI = null;
    private String photoPath = null;

    /**
     * One map per scripted pet exchange, with keys "question" and "answer", filled from the
     * pet-talk reply and handed to the adapter.
     */
    private List<Map<String, String>> talkList = new ArrayList<>();
    private ChatPresenter chatPresenter;
    private int keyboardHeight = 300;   //功能面板默认高度
    private int scrollHeight = 0;
    private String petName;
    private String petId;
    private String petFromImg;
    private String petToImg;
    /**
     * Gets the chatter's pet image and then the user's pet image, in that order, when the pet-talk
     * reply has code 10000.
     */
    List<String> petImages = new ArrayList<>();
    String remark = "";
    List<MediaSelected> picList = null;
    List<MediaSelected> checkedList = null;
    /**
     * Shared by every refreshChatList call; once it has been switched to reverse layout it stays
     * reversed for the rest of the screen's life.
     */
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    private List<ChatMsg> localMsgList = new ArrayList<>();
    /**
     * Threshold for the two list layouts: with at least this many stored messages the list is
     * newest-first and drawn reversed, otherwise oldest-first and drawn normally.
     */
    private int reverseCount = 5;
    /**
     * Set by the record-permission listener, true on grant and false on denial, and returned to
     * the recorder button.
     */
    private boolean isAllowedRecord = false;
    /**
     * Static flag set in onCreate and cleared in onPause, so other classes can read it.
     */
    public static boolean isIn = false;
    /**
     * Starts false and is set from the partner presence reply in getUserPresence; sendMessage
     * sends an extra push notification whenever it is false.
     */
    private boolean isOnline = false;

    @Override
    public int generateLayout() {
        return R.layout.activity_chat;
    }

    /**
     * The presenter and broadcast receivers are set up before any request is made, and initView
     * runs before queryOtherInf and initListener because both callbacks and listeners use the
     * views it binds.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isIn = true;

        chatPresenter = new ChatPresenter();
        chatPresenter.setViewer(this);

        initBroadcastReceiver(Constant.REFRESH_CHAT);
        initBroadcastReceiver(Constant.REFRESH_REMARK);
        initBroadcastReceiver(Constant.CHAT_WITH_PET);

        mDaoSession = BaseApplication.getDaoSession();
        fromUserJid = getIntent().getStringExtra("userJid");
        fromUserName = getIntent().getStringExtra("userName");
        fromUserId = getIntent().getStringExtra("userId");

        if (!CommonUtils.isNullOrEmpty(getIntent().getStringExtra("userHead"))) {
            fromUserHead = getIntent().getStringExtra("userHead");
        }

        remark = getIntent().getStringExtra("remark");

        // Looks up the stored chat entry for this user pair only to reuse its session id.
        ChatListItem item = CustomMethod.getSingleChat(myUser.getUserId(), fromUserId);

        if (item != null && !CommonUtils.isNullOrEmpty(item.getSessionId())) {
            sessionId = item.getSessionId();
        } else {
            sessionId = CommonUtils.getUuid();
        }

        initView();
        chatPresenter.queryOtherInf(fromUserId);

        initListener();
    }

    @Override
    public void onUploadFiles(BaseModel baseModel) {

    }

    @Override
    public void onQueryPetInfo(JSONObject dataObj, String content, int msgType) {
        // The pet answer is requested one second after the pet data arrives, passing along the
        // content and message type that started the lookup.
        handler.postDelayed(() -> chatWithPet(content, dataObj, msgType), 1000);
    }

    @Override
    public void onQueryOtherInf(User user) {
        if (user != null) {
            otherUser = user;
            // A sex of 1 shows the boy icon and any other non-null value the girl icon; a null sex
            // leaves imgSex as it was.
            if (user.getSex() != null) {
                imgSex.setVisibility(View.VISIBLE);
                imgSex.setBackgroundResource(user.getSex() == 1 ? R.mipmap.ic_boy : R.mipmap.ic_girl);
            }
        }
    }

    private void initView() {
        btnEmoji = findViewById(R.id.btnEmoji);
        lvChat = findViewById(R.id.lvChat);
        etSend = findViewById(R.id.etSend);
        btnVoice = findViewById(R.id.btnVoice);
        tvTitle = findViewById(R.id.tvTitle);
        layoutIcons = findViewById(R.id.layoutIcons);
        mRootView = findViewById(R.id.rootView);
        btnTakePhotos = findViewById(R.id.btnTakePhotos);
        btnChoosePic = findViewById(R.id.btnChoosePic);
        imgVoice = findViewById(R.id.imgVoice);
        icVoice = findViewById(R.id.icVoice);
        layoutMore = findViewById(R.id.layoutMore);
        layoutReturn = findViewById(R.id.layoutReturn);
        imgSex = findViewById(R.id.imgSex);
        // A non-empty remark from the intent replaces the partner's name in the title; the
        // REFRESH_REMARK broadcast repeats this check with the stored remark.
        if (CommonUtils.isNullOrEmpty(remark)) {
            tvTitle.setText(fromUserName);
        } else {
            tvTitle.setText(remark);
        }
        layoutMore.setVisibility(View.VISIBLE);
        // Single-line input with the send action makes the keyboard's action key trigger the
        // editor listener set in initListener.
        etSend.setImeOptions(EditorInfo.IME_ACTION_SEND);
        etSend.setSingleLine(true);

        // getPetTalks is asynchronous: the first refreshChatList, and so the creation of mAdapter,
        // happen only when its request finishes, whether it succeeds or fails.
        getPetTalks();
    }

    private void initListener() {
        // Touching the background or the message list collapses the function panel and hides the
        // keyboard; the listener returns false, so scrolling still works.
        mRootView.setOnTouchListener(getOnTouchListener());
        lvChat.setOnTouchListener(getOnTouchListener());

        setOnReceiveListener(new OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null) {
                    // REFRESH_CHAT is sent after every message this screen stores, and by other
                    // senders. It plays the message sound off the main thread when the app is in
                    // front, reloads the list from the database, scrolls after 300 ms and marks
                    // the pair's messages read.
                    if (intent.getAction().equals(Constant.REFRESH_CHAT)) {
                        //启动子线程执行通知声音
                        new Thread(new Runnable() {
                            public void run() {
                                boolean isFront = CommonUtils.isAppInFront(ChatActivity.this.activity);
                                if (isFront) {
                                    BGMUtils.playRawMessage(getApplicationContext(), Constant.AUDIO_MESSAGE, false);
                                }
                            }
                        }).start();
                        // Required because refreshChatList appends; without it every reload would
                        // duplicate the whole history.
                        chatList.clear();
                        refreshChatList();
                        handler.sendEmptyMessageDelayed(0, 300);
                        changeUnread();
                    } else if (intent.getAction().equals(Constant.REFRESH_REMARK)) {
                        String remark = CustomMethod.queryRemarkById(fromUserId);
                        if (CommonUtils.isNullOrEmpty(remark)) {
                            tvTitle.setText(fromUserName);
                        } else {
                            tvTitle.setText(remark);
                        }
                    } else if (intent.getAction().equals(Constant.CHAT_WITH_PET)) {
                        // The broadcast must carry a serialized ChatMsg under "content"; its text
                        // and type are what the pet is asked to answer.
                        ChatMsg chatMsg = (ChatMsg) intent.getSerializableExtra("content");
                        chatPresenter.queryPetInfo(fromUserId, chatMsg.getContent(), chatMsg.getType());
                    }
                }
            }
        });

        layoutReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /**
         * 录音
         */
        btnVoice.setAudioFinishRecorderListener(new TouchAudioRecorderButton.onAudioFinishRecorderListener() {
            @Override
            public boolean checkRecordPermission() {
                // Record permission needs RECORD_AUDIO plus both storage permissions. A permanent
                // denial also shows the record-permission dialog.
                PermissionQuestListener listener = new PermissionQuestListener() {
                    @Override
                    public void onGranted() {
                        isAllowedRecord = true;
                    }

                    @Override
                    public void onDenied(List<String> data) {
                        isAllowedRecord = false;
                        if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                            showPermissionDialog(R.string.permission_denied_record);
                        }
                    }
                };
                checkPermission(activity, listener, R.string.permission_denied_record, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Returns isAllowedRecord as the listener has set it, and false if it never has
                // been set.
                return isAllowedRecord;
            }

            @Override
            public void onFinish(float seconds, String filePath) {
                // A finished recording is uploaded as type 3 with its length in seconds, and only
                // when a network is present.
                if (CommonUtils.isNetworkConnected(activity)) {
                    uploadFiles(new File(filePath), 3, seconds);
                } else {
                    ToastUtils.showShort(activity, getResources().getString(R.string.net_error));
                }
            }
        });

        etSend.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the IME send action is handled. It sends the non-empty text as a type 1
                // message, or shows a hint when the text is empty, and consumes the action in both
                // cases.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    msgTxt = etSend.getText().toString();
                    if (!CommonUtils.isNullOrEmpty(msgTxt)) {

                        getMyUserPresence(1, msgTxt, "", 0f);

                    } else {
                        ToastUtils.showShort(activity, getResources().getString(R.string.hint_empty_text));
                    }
                    flag = true;
                }
                return flag;
            }
        });

        /**
         * 聚焦输入框，收缩面板
         */
        etSend.setOnTouchListener(new View.OnTouchListener() {
            // Counts touch events on the input. Every second event collapses the panel and
            // schedules a scroll, then the count resets to 0.
            int touchFlag = 0;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchFlag++;
                if (touchFlag == 2) {
                    touchFlag = 0;
                    hideFunctionLayout();
                    handler.sendEmptyMessageDelayed(0, 300);
                }
                // Returning false lets the EditText still take focus and open the keyboard.
                return false;
            }
        });


        /**
         * 展示表情界面
         */
        btnEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scroll runs 300 ms later through the handler, after the voice button is
                // hidden and the emoji fragment is placed and expanded.
                handler.sendEmptyMessageDelayed(0, 300);
                hideVoice();
                setEmojiconFragment(false);
                showFunctionFragment();
            }
        });

        /**
         * 拍照
         */
        btnTakePhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVoice();
                takePhotoClick();
            }
        });

        /**
         * 选择图片，打开相册
         */
        btnChoosePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storage permission is checked before the gallery is read. openGallery runs only
                // on grant, and a permanent denial shows the storage dialog.
                handler.sendEmptyMessageDelayed(0, 300);
                hideVoice();
                PermissionQuestListener listener = new PermissionQuestListener() {
                    @Override
                    public void onGranted() {
                        openGallery();
                    }

                    @Override
                    public void onDenied(List<String> data) {
                        if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                            showPermissionDialog(R.string.permission_denied_storage);
                        }
                    }
                };
                checkPermission(ChatActivity.this, listener, R.string.permission_denied_storage, Permission.Group.STORAGE);
            }
        });

        /**
         * 录音、键盘切换
         */
        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to voice hides the input and keyboard and shows the record button;
                // switching back restores the input and opens the keyboard on it.
                hideFunctionLayout();
                if (showVoice) {
                    btnVoice.requestFocus();
                    btnVoice.setFocusable(true);
                    icVoice.setBackgroundResource(R.mipmap.ic_keyboard);
                    btnVoice.setVisibility(View.VISIBLE);
                    etSend.setVisibility(View.GONE);
                    UIUtils.hideKeyboard(activity);
                } else {
                    icVoice.setBackgroundResource(R.mipmap.ic_radio);
                    btnVoice.setVisibility(View.GONE);
                    etSend.setVisibility(View.VISIBLE);
                    UIUtils.showKeyboard(activity, etSend);
                }
                showVoice = !showVoice;
            }
        });

        layoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The details screen receives the partner id under "fromUserId".
                Intent i = new Intent(ChatActivity.this, ChatDetailsActivity.class);
                i.putExtra("fromUserId", fromUserId);
                startActivity(i);
            }
        });

    }

    private View.OnTouchListener getOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideFunctionLayout();
                UIUtils.hideKeyboard(activity);
                return false;
            }
        };
    }

    private void hideFunctionLayout() {
        ViewGroup.LayoutParams layoutParams = layoutIcons.getLayoutParams();
        // Collapses the panel by setting its height to 0; the fragment inside stays attached and
        // is replaced on the next open.
        layoutParams.height = 0;
        layoutIcons.setLayoutParams(layoutParams);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only onCreate sets isIn back to true.
        isIn = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setEmojiconFragment(boolean useSystemDefault) {
        // Replaces whatever the panel holds with a new emoji fragment sized to keyboardHeight dp
        // converted to pixels, for example 300 dp at density 2.0 gives 600 px.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutIcons, EmojiconsFragment.newInstance(useSystemDefault, true, UIUtils.dip2px(activity, keyboardHeight)))
                .commit();
    }

    private void setLocalPicFragment() {
        // Shows the pictures gathered by openGallery in the panel at the same height as the emoji
        // fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutIcons, LocalPicSelectedFragment.newInstance(picList, true, UIUtils.dip2px(activity, keyboardHeight), null))
                .commit();
    }

    private void showFunctionFragment() {
        // The keyboard is hidden before the panel opens, so the two do not share the space.
        // Scrolling to position 0 shows the newest message when the list is reversed.
        UIUtils.hideKeyboard(activity);
        ViewGroup.LayoutParams layoutParams = layoutIcons.getLayoutParams();
        layoutParams.height = UIUtils.dip2px(activity, keyboardHeight);
        lvChat.scrollToPosition(0);
        layoutIcons.setLayoutParams(layoutParams);
    }

    private void hideVoice() {
        icVoice.setBackgroundResource(R.mipmap.ic_radio);
        btnVoice.setVisibility(View.GONE);
        etSend.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(etSend, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(etSend);
    }

    @Override
    public void onEmojiconSendClicked(View v) {

        getMyUserPresence(1, etSend.getText().toString(), "", 0f);

    }

    @Override
    public void onPicSend(List<MediaSelected> checkedList) {
        // Each chosen picture is shown at once as a local type 2 item, then uploaded; the stored
        // copy appears later when REFRESH_CHAT reloads the list from the database.
        for (MediaSelected mediaSelected : checkedList) {
            ChatMsg chatMsg = initPicMsg(mediaSelected.getMediaUrl());
            mAdapter.setData(chatMsg);
            hideFunctionLayout();
            handler.sendEmptyMessageDelayed(0, 300);
            File file = new File(mediaSelected.getMediaUrl());
            if (CommonUtils.isNetworkConnected(activity)) {
                uploadFiles(file, 2, 0);
            } else {
                ToastUtils.showShort(activity, getResources().getString(R.string.net_error));
            }
        }
    }

    /**
     * Posts the file with a JSON description (recipient, empty text, message type, size in bytes).
     * On reply, the server's data string becomes the message content and the local path becomes
     * rawPath, so the partner gets the server's value while the stored copy points at the local
     * file.
     */
    private void uploadFiles(final File file, final int type, final float seconds) {
        Map<String, Object> reqMap = new HashMap<>();

        reqMap.put("to", fromUserId);
        reqMap.put("msg", "");
        reqMap.put("type", type);
        reqMap.put("size", file.length());
        reqMap.put("unit", "byte");

        final String reqJson = JSONObject.toJSONString(reqMap);

        Call call = OkHttpUtils.requestPostUpload(activity, RequestUrls.UPLOAD_FILE, file, reqJson);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed upload is only logged; no message is sent or stored.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                ResModel resModel = ResModel.initDataString(result);

                // Only types 2 and 3 lead to a send; 3 also carries the recording's length.
                if (type == 2) {
                    getMyUserPresence(type, (String) resModel.getData(), file.getPath(), 0f);
                } else if (type == 3) {
                    getMyUserPresence(type, (String) resModel.getData(), file.getPath(), seconds);
                }
            }
        });

    }


    /**
     * Asks the NLP service for the pet's answer to content, passing the user, pet and host labels
     * from the presenter's data, this screen's sessionId and the message type. On a reply it
     * stores the answer locally as a message from the partner and also sends a copy to the partner
     * over XMPP.
     */
    private void chatWithPet(final String content, final JSONObject dataObj, final int msgType) {

        Map<String, Object> reqMap = new HashMap<>();

        JSONObject userObj = dataObj.getJSONObject("user_label");
        JSONObject petObj = dataObj.getJSONObject("pet_label");
        JSONObject hostObj = dataObj.getJSONObject("host_label");
        reqMap.put("user_label", userObj);
        reqMap.put("pet_label", petObj);
        reqMap.put("host_label", hostObj);

        reqMap.put("sessionId", sessionId);
        reqMap.put("content", content);
        reqMap.put("message_type", msgType);

        final String reqJson = JSONObject.toJSONString(reqMap);

        // A failed request is ignored, so the pet simply does not answer.
        Call call = OkHttpUtils.requestPost(activity, Constant.NLP_HOST, reqJson);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject resObj = JSONObject.parseObject(result);
                        int code = resObj.getInteger("code");
                        // Replies with code 30000 or 40000 produce nothing; any other code is
                        // taken as an answer in the "response" field.
                        if (code == 30000 || code == 40000) {

                        } else {
                            // A system notification with the pet sound is raised only while the
                            // app is in the background; in the foreground the pet ring plays
                            // instead.
                            if (!CommonUtils.isAppInFront(activity)) {
                                CommonUtils.notification(activity, R.raw.pet_message, "来自宠遇",
                                        "有人给你发消息了，快去看看~", "有人给你发消息了，快去看看~");
                            }
                            // The favor is recorded for the host's user_id from the label data,
                            // not for fromUserId.
                            addChatFavor(hostObj.getString("user_id"));
                            String content = resObj.getString("response");
                            String msgId = UuidUtils.getUUID("");

                            // The stored copy is a received type 1 pet message under the partner
                            // id with the chatter's pet image; the partner's sex is added when
                            // known.
                            ChatMsg chatMsg = petReceivedMsg(msgId, fromUserName, fromUserId, petFromImg);

                            chatMsg.setType(1);
                            chatMsg.setIsPet(true);
                            chatMsg.setContent(content);
                            if (otherUser != null && otherUser.getSex() != null) {
                                chatMsg.setUserSex(otherUser.getSex());
                            }

                            mDaoSession.getChatMsgDao().insert(chatMsg);
                            CustomMethod.updateChatList(chatMsg);
                            // This broadcast reaches this screen's own receiver, which reloads the
                            // list so the answer appears.
                            BroadcastCenter.sendBroadcastMsg(ChatActivity.this.activity, "", Constant.REFRESH_CHAT);

                            // The forwarded copy gets its own new id, so the stored and forwarded
                            // messages never share one; a failed XMPP send is only logged and the
                            // stored copy stays.
                            msgId = UuidUtils.getUUID("");

                            ChatMsg chatSendedMsg = petSendedMsg(msgId, fromUserName, fromUserId, petFromImg);

                            chatSendedMsg.setType(1);
                            chatSendedMsg.setIsPet(true);
                            chatSendedMsg.setContent(content);

                            String msgJson = JSON.toJSONString(chatSendedMsg);
                            try {
                                XmppUtil.sendMessage(BaseApplication.getXmppConnection(), msgJson, fromUserId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            boolean isFront = CommonUtils.isAppInFront(activity);
                            if (isFront) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        BGMUtils.playRawRing(activity, Constant.AUDIO_PET_MESSAGE, false);
                                    }
                                }).start();
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Fetches scripted pet talk for a random template and this partner, then loads the history.
     */
    private void getPetTalks() {
        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("templateId", CommonUtils.getRandom() + "");
        reqMap.put("chatterId", fromUserId);
        String json = JSONObject.toJSONString(reqMap);


        Call call = OkHttpUtils.requestPost(activity, RequestUrls.QUERY_PET_TALK, json);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Without the pet talk the history still shows.
                runOnUiThread(() -> {
                    refreshChatList();
                    handler.sendEmptyMessageDelayed(0, 300);
                    changeUnread();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                final ResModel resModel = ResModel.init(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 10000 fills the pet talk; the history shows either way. Each
                        // talk entry is an array whose first two objects are the question and the
                        // answer. refreshChatList creates mAdapter on first use, so it must run
                        // before setPetTalkData.
                        if (resModel.code == 10000) {
                            JSONObject dataObj = (JSONObject) resModel.getData();
                            petName = dataObj.getJSONObject("chatter").getString("petName");
                            petId = dataObj.getJSONObject("chatter").getString("petId");
                            petFromImg = dataObj.getJSONObject("chatter").getString("petImg");
                            petToImg = dataObj.getJSONObject("user").getString("petImg");
                            petImages.add(petFromImg);
                            petImages.add(petToImg);
                            JSONArray dataArray = dataObj.getJSONArray("talk");
                            for (int i = 0; i < dataArray.size(); i++) {
                                JSONArray talkArray = dataArray.getJSONArray(i);
                                Map<String, String> talkMap = new HashMap<>();
                                String qStr = talkArray.getJSONObject(0).getString("content");
                                String aStr = talkArray.getJSONObject(1).getString("content");
                                talkMap.put("question", qStr);
                                talkMap.put("answer", aStr);
                                talkList.add(talkMap);
                            }
                        }
                        refreshChatList();
                        mAdapter.setPetTalkData(talkList, petImages);
                        handler.sendEmptyMessageDelayed(0, 300);
                        changeUnread();
                    }
                });
            }
        });

    }

    private void getUserPresence(String jid, final String content, final int msgType) {

        if (CommonUtils.isNetworkConnected(activity)) {
            // Queries the partner's presence as XML from the XMPP host's status endpoint on port
            // 9090; the jid is added to the URL without encoding.
            String url = "http://" + Constant.XMPP_HOST + ":9090/plugins/presence/status?jid=" + jid + "&type=xml";

            Call call = OkHttpUtils.requetsGet(url);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();

                    // Only the unavailable and error presence types count as offline; any other
                    // body sets isOnline to true. When the partner is offline, the partner's pet
                    // answers instead. queryPetInfo leads to onQueryPetInfo and then chatWithPet,
                    // with the message being sent as content.
                    if (result.contains("presence type=\"unavailable\"") || result.contains("presence type=\"error\"")) {
                        chatPresenter.queryPetInfo(fromUserId, content, msgType);
                        isOnline = false;
                    } else {
                        isOnline = true;
                    }

                    System.out.println("chatActivity:" + result);
                }
            });
        } else {
            ToastUtils.showNetError(activity);
        }

    }


    /**
     * Gate for every send. If the user's own presence is reported unavailable, CONFLICT_LOGIN is
     * broadcast and nothing is sent; otherwise the partner's presence is checked and the message
     * is sent. Both steps start without waiting for each other.
     */
    private void getMyUserPresence(final int type, final String typeMsg, final String rawPath, final float seconds) {

        if (CommonUtils.isNetworkConnected(activity)) {
            String url = "http://" + Constant.XMPP_HOST + ":9090/plugins/presence/status?jid=" + CommonUtils.getJid(myUser.getUserId()) + "&type=xml";
            Call call = OkHttpUtils.requetsGet(url);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();

                    // Only the unavailable type blocks sending here; an error presence for the
                    // user still lets the message go.
                    if (result.contains("presence type=\"unavailable\"")) {
                        BroadcastCenter.sendBroadcastMsg(ChatActivity.this.activity, "", Constant.CONFLICT_LOGIN);
                    } else {
                        // getUserPresence is asynchronous, so sendMessage reads isOnline as the
                        // previous presence reply left it, for example false for the first message
                        // on this screen.
                        getUserPresence(fromUserJid, typeMsg, type);
                        sendMessage(type, typeMsg, rawPath, seconds);
                    }
                    System.out.println("chatActivity:" + result);
                }
            });
        } else {
            ToastUtils.showNetError(activity);
        }
    }

    /**
     * Records a chat favor for petOwnerId; a null or empty id sends a body without it.
     */
    private void addChatFavor(String petOwnerId) {
        GsonBuilder builder = new GsonBuilder();
        if (!CommonUtils.isNullOrEmpty(petOwnerId)) {
            builder.putObject("petOwnerId", petOwnerId);
        }

        OkGo.<JSONObject>post(RequestUrls.ADD_CHAT_FAVOR)
                .upJson(builder.build())
                .execute(new CustomJsonCallback<JSONObject>(this) {
                    @Override
                    public void _onSuccess(com.lzy.okgo.model.Response<JSONObject> response) {

                    }

                    @Override
                    public void _onError(BaseException e, String msg) {
                        // Errors with status "20000" are not shown to the user; other errors come with no
                        // exception (CustomJsonCallback passes null for them).
                        if (e == null || !e.getStatus().equals(BaseException.BUSSINESS_ERROR)) {
                            ToastUtils.showShort(activity, msg);
                        }
                    }
                });
    }


    /**
     * Sends one message and stores a local copy. Returns the new message id when a network is
     * present and typeMsg is non-empty. An empty typeMsg returns null silently, and a missing
     * network shows an error and returns null.
     */
    private String sendMessage(final int type, final String typeMsg, final String rawPath, final float seconds) {

        if (CommonUtils.isNetworkConnected(ChatActivity.this.activity)) {
            if (!CommonUtils.isNullOrEmpty(typeMsg)) {
                final String uuid = UuidUtils.getUUID("");
                // The outgoing message and the stored copy below share this uuid.
                ChatMsg chatMsg = sendedMsg(uuid, fromUserName, fromUserId, myUser.getHeadImg());
                if (type == 1) {
                    chatMsg.setContent(typeMsg);
                } else if (type == 2) {
                    chatMsg.setContent(typeMsg);
                } else if (type == 3) {
                    chatMsg.setContent(typeMsg);
                    chatMsg.setSeconds(seconds);
                }
                chatMsg.setType(type);

                // Serialized on the calling thread before the worker starts, so the sent JSON
                // holds the content set above: the text or the server value from the upload.
                final String msgJson = JSON.toJSONString(chatMsg);

                //启动子线程，执行网络请求
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // sendNotification makes a synchronous request, which is one reason
                            // the whole send runs on this worker thread and not on the main
                            // thread.
                            if (!isOnline) {
                                sendNotification();
                            }
                            // If this throws, the catch only logs: nothing is stored, the input
                            // keeps its text and no favor is recorded.
                            XmppUtil.sendMessage(BaseApplication.getXmppConnection(), msgJson, fromUserId);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The stored copy is built on the main thread with the same
                                    // uuid. For types 2 and 3 its content is the local file path
                                    // rather than the server value, so the file plays or shows
                                    // from disk.
                                    ChatMsg chatMsg = receivedMsg(uuid, fromUserName, fromUserId, myUser.getHeadImg());
                                    if (otherUser != null && otherUser.getSex() != null) {
                                        chatMsg.setUserSex(otherUser.getSex());
                                    }
                                    if (type == 1) {
                                        chatMsg.setContent(typeMsg);
                                    } else if (type == 2) {
                                        chatMsg.setContent(rawPath);
                                    } else if (type == 3) {
                                        chatMsg.setContent(rawPath);
                                        chatMsg.setSeconds(seconds);
                                    }
                                    if (!CommonUtils.isNullOrEmpty(fromUserHead)) {
                                        chatMsg.setFromHead(fromUserHead);
                                    }
                                    chatMsg.setType(type);
                                    // Insert, chat-list update and broadcast must stay in this
                                    // order: the REFRESH_CHAT receiver reloads from the database
                                    // and needs the new row already present.
                                    mDaoSession.getChatMsgDao().insert(chatMsg);
                                    CustomMethod.updateChatList(chatMsg);

                                    BroadcastCenter.sendBroadcastMsg(ChatActivity.this.activity, true, Constant.REFRESH_CHAT);
                                    etSend.setText("");
                                    addChatFavor(fromUserId);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // 启动线程
                thread.start();

                return uuid;
            }
        } else {
            ToastUtils.showNetError(ChatActivity.this.activity);
        }

        return null;
    }

    /**
     * Reads the DATA column of every external image into a new picList, reverses the provider's
     * order, then shows the picture fragment in the panel.
     */
    private void openGallery() {
        picList = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            byte[] data = cursor.getBlob(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); // 获取图片的路径

            // The column is read as a blob and its last byte is dropped before it becomes the path
            // string; an empty blob would give a length of -1 here.
            MediaSelected mediaSelected = new MediaSelected(new String(data, 0, data.length - 1));
            picList.add(mediaSelected);
        }
        Collections.reverse(picList);

        setLocalPicFragment();
        showFunctionFragment();
    }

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
        checkPermission(this, listener, R.string.permission_denied_camera, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Starts the camera only when some activity can take the capture intent and
     * FileUtils.genEditFile returns a file; otherwise the tap does nothing.
     */
    private void doTakePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = FileUtils.genEditFile();

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera writes the full image to this file Uri; the result is later read
                // through photoURI, not through the returned intent.
                photoURI = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        photoURI);
                startActivityForResult(takePictureIntent, TAKE_PHOTO_CODE);
            }
        }
    }

    /**
     * The returned intent is ignored; the path comes from the Uri stored by doTakePhoto.
     */
    private void handleTakePhoto(Intent data) {
        if (photoURI != null) {
            photoPath = photoURI.getPath();
            compressPic(photoPath);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and request codes other than TAKE_PHOTO_CODE do nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_CODE:
                    handleTakePhoto(data);
                    break;
                default:
                    break;
            }
        }
    }

    private void compressPic(String photoPath) {
        // ignoreBy(50) sets Luban's size threshold below which an image is passed through
        // unchanged. Success shows the compressed file locally, then uploads it as type 2; a
        // failure is only logged.
        Luban.with(activity)
                .load(photoPath)
                .ignoreBy(50)
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        ChatMsg chatMsg = initPicMsg(file.getPath());
                        // Unlike onPicSend, the panel is not collapsed and no scroll is scheduled
                        // here.
                        mAdapter.setData(chatMsg);
                        if (CommonUtils.isNetworkConnected(activity)) {
                            uploadFiles(file, 2, 0);
                        } else {
                            ToastUtils.showShort(activity, getResources().getString(R.string.net_error));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        e.printStackTrace();
                    }
                }).launch();    //启动压缩

    }

    /**
     * Builds a display-only outgoing picture item (myself "to", type 2, content is the local path)
     * that is never written to the database.
     */
    private ChatMsg initPicMsg(String imgPath) {
        ChatMsg chatMsg = new ChatMsg();
        chatMsg.setMyself("to");
        chatMsg.setType(2);
        chatMsg.setContent(imgPath);
        return chatMsg;
    }


    /**
     * Marks this pair's messages read in the store, then broadcasts REFRESH_UNREAD so unread
     * counters elsewhere refresh.
     */
    private void changeUnread() {
        CustomMethod.updateUnreadMsg(fromUserId, myUser.getUserId());
        BroadcastCenter.sendBroadcastMsg(activity, "", Constant.REFRESH_UNREAD);
    }


    /**
     * Appends the stored messages sent from the partner to the user, plus one header item made
     * with the partner's name, to chatList, then binds the list. The adapter is created on the
     * first call and refilled on later ones.
     */
    private void refreshChatList() {

        long count = mDaoSession.getChatMsgDao().queryBuilder()
                .where(ChatMsgDao.Properties.FromId.eq(fromUserId))
                .where(ChatMsgDao.Properties.ToId.eq(myUser.getUserId()))
                .count();

        // Example with reverseCount 5: seven stored messages are loaded newest-first and the
        // header goes last, giving eight items drawn reversed so the header sits on top. Three
        // messages load oldest-first after the header, giving four items drawn normally.
        if (count >= reverseCount) {
            localMsgList = mDaoSession.getChatMsgDao().queryBuilder()
                    .where(ChatMsgDao.Properties.FromId.eq(fromUserId))
                    .where(ChatMsgDao.Properties.ToId.eq(myUser.getUserId()))
                    .orderDesc(ChatMsgDao.Properties.TimeStamp)
                    .list();
            chatList.addAll(localMsgList);
            chatList.add(new ChatMsg(0, fromUserName));
        } else {
            localMsgList = mDaoSession.getChatMsgDao().queryBuilder()
                    .where(ChatMsgDao.Properties.FromId.eq(fromUserId))
                    .where(ChatMsgDao.Properties.ToId.eq(myUser.getUserId()))
                    .orderAsc(ChatMsgDao.Properties.Date, ChatMsgDao.Properties.TimeStamp)
                    .list();
            chatList.add(new ChatMsg(0, fromUserName));
            chatList.addAll(localMsgList);
        }

        // The size test agrees with the count test above, because the list holds count plus one
        // header when it starts empty: a count of 5 gives a size of 6, which is above 5.
        if ((chatList.size() > reverseCount) && !layoutManager.getReverseLayout()) {
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.setReverseLayout(true);
        }

        lvChat.setLayoutManager(layoutManager);
        if (mAdapter != null) {
            mAdapter.setAllData(chatList);
        } else {
            mAdapter = new ChatAdapter(activity, chatList, fromUserHead);
            lvChat.setAdapter(mAdapter);
        }

        // Re-set on every refresh. Only items whose myself value is "from" open the sender's main
        // page, using that message's fromId as "otherId"; the position indexes chatList directly.
        mAdapter.setItemClickListener(new ChatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                ChatMsg chatMsg = chatList.get(position);
                Intent intent = new Intent(activity, MainPageActivity.class);
                if (chatMsg.getMyself().equals("from")) {
                    intent.putExtra("otherId", chatMsg.getFromId());
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Runs on the sending worker thread, since requestPostSync blocks until the push request
     * completes.
     */
    private void sendNotification() {

        // The four keys are written into the shared static OkHttpUtils.reqMap, and any other
        // entries already in that map are serialized and sent with them.
        OkHttpUtils.reqMap.put("ticker", "有人给你发消息了，快去看看~");
        OkHttpUtils.reqMap.put("text", "有人给你发消息了，快去看看~");
        OkHttpUtils.reqMap.put("title", "有人给你发消息了，快去看看~");
        OkHttpUtils.reqMap.put("alias", fromUserId);

        String reqJson = JSON.toJSONString(OkHttpUtils.reqMap);

        OkHttpUtils.requestPostSync(activity, RequestUrls.SEND_MESSAGE, reqJson);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Created on the main thread with the activity, so its messages run there; only what 0, a
     * scroll to the newest item, is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // In reverse layout position 0 is the newest message at the bottom; in normal
                    // layout the newest is the last adapter position, for example 3 when the list
                    // holds the header and three messages.
                    if (chatList.size() > reverseCount) {
                        lvChat.scrollToPosition(0);
                    } else {
                        lvChat.scrollToPosition(mAdapter.getItemCount() - 1);
                    }
                    break;
            }
        }
    };


}
