/*
 * Turns incoming XMPP chat messages into stored ChatMsg records. The JSON body of each message is
 * parsed and given the local receive time, then routed by handleMsg. A message that is offline,
 * not a pet message, or sent to the sender's own name is enriched with the sender's profile
 * through an asynchronous HTTP query, then saved and announced by broadcast. Any other message is
 * only broadcast under CHAT_WITH_PET. While the app is in the background, saveChatMsg answers a
 * non-pet message by sending a copy back over XMPP on a new thread, marked as a pet message.
 */
package com.prilevio.utils.xmpp.msf.listener;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.lzy.okgo.utils.HttpUtils;
import com.prilevio.BaseApplication;
import com.prilevio.R;
import com.prilevio.models.ChatMsg;
import com.prilevio.models.ResModel;
import com.prilevio.models.User;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.notify.MsfService;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.DateTimeUtils;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.UuidUtils;
import com.prilevio.utils.greenDao.CustomMethod;
import com.prilevio.utils.greenDao.DaoSession;
import com.prilevio.utils.xmpp.msf.XmppUtil;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

public class MsgListener implements MessageListener {
    /**
     * The service that owns this listener; it is the Context for notifications, HTTP calls and
     * broadcasts.
     */
    private MsfService       context;
    private KeyguardManager mKeyguardManager = null;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private boolean isShowNotice = false;
    /**
     * Profile from the most recent successful query. It is written on the HTTP callback thread.
     */
    private User              otherUser;
    private DaoSession daoSession;

    public MsgListener(MsfService context) {
        this.context = context;
        daoSession = BaseApplication.getDaoSession();
    }

    @Override
    public void processMessage(Chat chat, Message message) {
        // The outer try covers reading the body; the inner one covers parsing. A failure in either
        // is only printed, and the message is dropped.
        try {
            ChatMsg chatMsg = new ChatMsg();
            String msgJson = message.getBody();
            if (!CommonUtils.isNullOrEmpty(msgJson)) {
                try {
                    boolean isFront = CommonUtils.isAppInFront(context);
                    chatMsg = JSON.parseObject(
                            msgJson,
                            new TypeReference<ChatMsg>() {
                            });

                    // Overwrites any timestamp carried in the JSON with the local receive time.
                    chatMsg.setTimeStamp(System.currentTimeMillis());
                    handleMsg(chatMsg, false, isFront);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void handleMsg(ChatMsg chatMsg, boolean isOffline, boolean isFront) {
        // The message is enriched and stored when any one of the three holds. For example, an
        // online pet message from "a" to "b" fails all three and is only broadcast.
        if (isOffline || !chatMsg.getIsPet() || chatMsg.getFromName().equals(chatMsg.getToName())) {

            if (!chatMsg.getIsPet()) {
                // Only a live message that arrives while the app is in the background raises a
                // notification; offline and foreground messages do not.
                if (!isFront && !isOffline)
                    CommonUtils.notification(context, R.raw.phone_message, "来自宠遇", "有人给你发消息了，快去看看~", "有人给你发消息了，快去看看~");
            } else {
                // For pet messages the ids are swapped and myself becomes "to". The stored head is
                // toHead, or fromHead when toHead is empty.
                String fromId = chatMsg.getToId();
                String toId = chatMsg.getFromId();
                String toHead = chatMsg.getToHead();
                if (CommonUtils.isNullOrEmpty(chatMsg.getToHead())) {
                    toHead = chatMsg.getFromHead();
                }

                chatMsg.setFromId(fromId);
                chatMsg.setToId(toId);
                //以聊天的对象
                chatMsg.setMyself("to");

                chatMsg.setToHead(toHead);
            }
            // After the swap above, the profile query targets the original recipient id.
            queryOtherInf(chatMsg, isFront, isOffline);

        } else {
            BroadcastCenter.sendBroadcastMsg(context, chatMsg, Constant.CHAT_WITH_PET);
        }
    }

    public void queryOtherInf(final ChatMsg chatMsg, final boolean isFront, final boolean isOffline) {
        // reqMap is a shared static map. Only "userId" is overwritten, so any other entries
        // already in it are sent too.
        OkHttpUtils.reqMap.put("userId", chatMsg.getFromId());
        String reqJson = JSON.toJSONString(OkHttpUtils.reqMap);
        Call call = OkHttpUtils.requestPost(
                context, RequestUrls.QUERY_OTHER_INF, reqJson
        );

        // enqueue returns at once. Both callbacks run later, so a caller of handleMsg cannot rely
        // on the message being stored when it returns.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the message is saved on the UI thread without profile fields, and
                // isOffline is not considered.
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveChatMsg(chatMsg, isFront);

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // From here an exception, including a failed cast of data to JSONObject, is
                    // only printed, so the message is not stored.
                    String result = response.body().string();
                    if (!CommonUtils.isNullOrEmpty(result)) {
                        ResModel resModel = ResModel.init(result);
                        JSONObject userObj = (JSONObject) resModel.getData();
                        otherUser = JSON.parseObject(userObj.toJSONString(), User.class);

                        chatMsg.setFromName(otherUser.getUserName());
                        chatMsg.setFromHead(otherUser.getHeadImg());
                        if(otherUser.getSex()!=null)
                            chatMsg.setUserSex(otherUser.getSex());
                    }
                    // Online messages go through saveChatMsg, which may auto-reply. Offline ones
                    // get a formatted date, plain save and no reply.
                    if(!isOffline) {
                        saveChatMsg(chatMsg,isFront);
                    }else {
                        String dateStr = DateTimeUtils.formatDate(new Date());
                        chatMsg.setDate(dateStr);
                        //将收到的离线消息存入数据库
                        daoSession.getChatMsgDao().save(chatMsg);
                        CustomMethod.updateChatList(chatMsg);
                        //刷新聊天消息
                        BroadcastCenter.sendBroadcastMsg(context, "", Constant.REFRESH_CHAT);
                        //更新未读消息数量
                        BroadcastCenter.sendBroadcastMsg(context, "", Constant.REFRESH_UNREAD);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the message, updates the chat list, and sends two broadcasts so chat and unread views
     * reload. Background non-pet messages are then answered.
     */
    private void saveChatMsg(final ChatMsg chatMsg, boolean isFront) {
        //存入数据库
        daoSession.getChatMsgDao().insertOrReplace(chatMsg);
        //更新聊天记录数据库
        CustomMethod.updateChatList(chatMsg);
        //刷新聊天消息
        BroadcastCenter.sendBroadcastMsg(context, "", Constant.REFRESH_CHAT);
        //更新未读消息数量
        BroadcastCenter.sendBroadcastMsg(context, "", Constant.REFRESH_UNREAD);

        //程序在后台，不是宠物就自动回复
        if (!isFront && !chatMsg.getIsPet()) {
            // Swaps ids and names so the reply goes back to the original sender. It gets a fresh
            // message id and is flagged as a pet message.
            String fromId = chatMsg.getToId(), toId = chatMsg.getFromId(),
                    fromName = chatMsg.getToName(), toName = chatMsg.getFromName();
            chatMsg.setFromId(fromId);
            chatMsg.setToId(toId);
            chatMsg.setFromName(fromName);
            chatMsg.setToName(toName);
            chatMsg.setMyself("from");
            chatMsg.setMsgId(UuidUtils.getUUID(""));
            chatMsg.setIsPet(true);
            // Serialised before the thread starts, so the thread sends this snapshot.
            final String msgJson = JSON.toJSONString(chatMsg);
            // The network send runs on its own thread; a failure is only printed.
            new Thread(() -> {
                try {
                    XmppUtil.sendMessage(
                            BaseApplication.getXmppConnection(),
                            msgJson,
                            chatMsg.getToId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

}
