/*
 * Background service that holds the XMPP session. onCreate reads the stored user id. With an id,
 * it registers a receiver for chat broadcasts and starts a worker thread that builds the
 * connection, attaches one MsgListener to every chat, connects, logs in and sets presence. Without
 * an id, it only broadcasts LOGIN_FAIL. Login results go out through BroadcastCenter as
 * LOGIN_SUCCEED, LOGIN_AUTH_FAIL or LOGIN_FAIL, and both failure paths stop the service. Chat
 * messages broadcast as MSG_RECEIVER come back through MessageReceiver and go to the same
 * MsgListener.
 */
package com.prilevio.notify;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.blankj.utilcode.util.SPUtils;
import com.prilevio.BaseApplication;
import com.prilevio.models.ChatMsg;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.xmpp.msf.XmppConnectionManager;
import com.prilevio.utils.xmpp.msf.XmppUtil;
import com.prilevio.utils.xmpp.msf.listener.CheckConnectionListener;
import com.prilevio.utils.xmpp.msf.listener.FriendsPacketListener;
import com.prilevio.utils.xmpp.msf.listener.MsgListener;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;

public class MsfService extends Service {

    private final IBinder binder = new MyBinder();
    private XMPPConnection mXMPPConnection;
    private CheckConnectionListener checkConnectionListener;
    private FriendsPacketListener friendsPacketListener;
    private MsgListener msgListener;
    private MessageReceiver messageReceiver;
    private IntentFilter intentFilter;
    private String mUserName;
    private XmppConnectionManager mXmppConnectionManager;
    /**
     * Set in onCreate, so getInstance returns the most recently created service, or null before
     * any onCreate.
     */
    private static MsfService mInstance = null;

    public static MsfService getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        mInstance = this;

        // A null or empty id skips the whole connection setup.
        mUserName = SPUtils.getInstance().getString(Constant.TEMP_USER_ID);

        if (!CommonUtils.isNullOrEmpty(mUserName)) {
            //注册消息的广播接收者
            initBroadcastReceiver(Constant.MSG_RECEIVER);
            // On API 33 and up the receiver is not exported, below it takes only senders holding
            // the app's signature permission, so only broadcasts from this app reach it;
            // BroadcastCenter's package-scoped intents still do.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(messageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(messageReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
            }
            // The manager must be assigned before the worker thread starts, because initXMPP calls
            // init on it.
            mXmppConnectionManager = XmppConnectionManager.getInstance();
            initXMPPTask();

        } else {
            BroadcastCenter.sendBroadcastMsg(this, "", Constant.LOGIN_FAIL);
        }
    }

    /**
     * Connecting and logging in run off the main thread. Exceptions thrown by init or
     * getChatManager are only printed here, and no login broadcast follows them; loginXMPP catches
     * its own errors.
     */
    private void initXMPPTask() {
        new Thread(() -> {
            try {
                initXMPP();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    void initXMPP() {

        //初始化消息监听
        msgListener = new MsgListener(this);

        // The connection has to exist before the chat listener and the login steps below can use
        // it.
        mXMPPConnection = mXmppConnectionManager.init();

        ChatManager chatmanager = mXMPPConnection.getChatManager();
        // Every chat, whether opened locally or by the server, gets the same listener, so all
        // incoming messages take one path.
        chatmanager.addChatListener((chat, createdLocally) ->
                chat.addMessageListener(msgListener)
        );

        //登录到服务器
        loginXMPP();
    }

    /**
     * 登录XMPP服务器的帐号
     */
    void loginXMPP() {

        try {
            String mPassword = "XMPP_PASSWORD_PLACEHOLDER";

            //连接到服务器
            mXMPPConnection.connect();

            //如果检测登录的监听事件不等于空的话
            try {
                // Dropping the old connection listener before logging in again keeps a repeated
                // loginXMPP from leaving two listeners attached.
                if (null != checkConnectionListener) {
                    // 先移除旧的连接监听
                    mXMPPConnection.removeConnectionListener(checkConnectionListener);
                    checkConnectionListener = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 登录:Resource是标识你设备
            mXMPPConnection.login(mUserName, mPassword, Constant.XMPP_RESROUCE_NAME);

            // Success is judged by the connection's authenticated state after login, not by the
            // absence of an exception.
            if (mXMPPConnection.isAuthenticated()) {
                //登录成功
                BaseApplication.setXmppConnection(mXMPPConnection);

                //发送登录成功的广播
                BroadcastCenter.sendBroadcastMsg(this, "", Constant.LOGIN_SUCCEED);

                // 连接监听
                checkConnectionListener = new CheckConnectionListener(this);
                // The connection listener is attached only after a successful login, so it never
                // watches an unauthenticated session.
                mXMPPConnection.addConnectionListener(checkConnectionListener);

                // 设置在线状态
                XmppUtil.setPresence(this, mXMPPConnection, 0);

            } else {
                //登录失败
                BroadcastCenter.sendBroadcastMsg(this, "", Constant.LOGIN_AUTH_FAIL);
                stopSelf();
            }

        } catch (Exception e) {

            e.printStackTrace();

            // Any exception from connect or login ends here and is reported with the same
            // LOGIN_FAIL as a missing user id.
            BroadcastCenter.sendBroadcastMsg(this, "", Constant.LOGIN_FAIL);
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same MyBinder, whose getService hands back this running service.
        return binder;
    }

    public class MyBinder extends Binder {
        public MsfService getService() {
            return MsfService.this;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Unregisters the receiver from onCreate, disconnects and drops the references so a
            // later create starts from a fresh connection.
            if (messageReceiver != null) {
                unregisterReceiver(messageReceiver);
            }
            if (mXMPPConnection != null) {
                mXMPPConnection.disconnect();
                mXMPPConnection = null;
            }
            if (mXmppConnectionManager != null) {
                mXmppConnectionManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Creates the receiver and filter on first use and adds the action only if it is absent. A
     * second call with another action reuses the same filter.
     */
    private void initBroadcastReceiver(String action) {
        if (messageReceiver == null) {
            messageReceiver = new MessageReceiver();
        }
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            if (!intentFilter.hasAction(action)) {
                intentFilter.addAction(action);
            }
        } else {
            if (!intentFilter.hasAction(action)) {
                intentFilter.addAction(action);
            }
        }
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because the filter only ever holds the actions added
            // through initBroadcastReceiver.
            if (intent != null && intent.getAction() != null && intent.getAction().equals(Constant.MSG_RECEIVER)) {

                // msgListener stays null until the worker thread runs initXMPP, so messages
                // broadcast before then are dropped.
                if (null != msgListener) {
                    boolean isFront = CommonUtils.isAppInFront(context);
                    ChatMsg chatMsg = (ChatMsg) intent.getSerializableExtra("msg");
                    // The message is passed with false as the second argument and the foreground
                    // check as the third.
                    msgListener.handleMsg(chatMsg, false, isFront);
                }
            }
        }
    }
}
