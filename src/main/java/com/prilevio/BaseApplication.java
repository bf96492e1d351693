/*
 * Sets up process-wide services when the app starts: share-platform keys, analytics and push
 * registration, a greenDAO session, the OkGo HTTP client and one broadcast receiver. Static fields
 * (singleton, XMPP connection, DAO session, heartbeat flag) hold shared state that other code
 * reads through static getters. A START_HEARTBEAT broadcast starts two self-rescheduling runnables
 * on one Handler. One polls a square-message endpoint every two minutes; the other checks the XMPP
 * server's presence plugin every five minutes. An "unavailable" presence is re-broadcast as
 * CONFLICT_LOGIN, which the same receiver handles by stopping both loops and starting the
 * conflict-login flow.
 */
package com.prilevio;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.prilevio.base.SSL;
import com.prilevio.models.ResModel;
import com.prilevio.models.User;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.BGMUtils;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.LoginUtils;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.PetBgBGMUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.SPUtils;
import com.prilevio.utils.ToastUtils;
import com.prilevio.utils.greenDao.DaoMaster;
import com.prilevio.utils.greenDao.DaoSession;
import com.prilevio.utils.greenDao.MigrationHelper;
import com.prilevio.utils.xmpp.msf.XmppConnectionManager;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.greenrobot.greendao.database.Database;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class BaseApplication extends Application implements Application
        .ActivityLifecycleCallbacks {

    /**
     * Assigned in onCreate, so getInstance returns null to any caller that runs before onCreate.
     */
    private static BaseApplication singleton;

    /**
     * Lets START_HEARTBEAT start the polling loops only once; CONFLICT_LOGIN clears it so a later
     * START_HEARTBEAT can start them again.
     */
    private static boolean isHeartBeating = false;

    /**
     * Cached connection shared by the whole process; getXmppConnection replaces it when it is
     * missing or disconnected.
     */
    private static XMPPConnection mXmppConnection;

    private int appCount;

    /**
     * Filled by setupDataBase in onCreate; getDaoSession returns null before that.
     */
    private static DaoSession mDaoSession;

    /**
     * Both are created lazily by initBroadcastReceiver and must hold every action before onCreate
     * registers the receiver.
     */
    private MessageReceiver messageReceiver;
    private IntentFilter intentFilter;
    /**
     * Comes from the START_HEARTBEAT extra "userId"; the presence loop polls only while it is
     * non-empty.
     */
    private String userId;

    public static BaseApplication getInstance() {
        return singleton;
    }

    public static boolean isHeartBeating() {
        return isHeartBeating;
    }

    public static void setIsHeartBeating(boolean isHeartBeats) {
        BaseApplication.isHeartBeating = isHeartBeats;
    }

    /**
     * Returns the cached connection only when it is still connected. Otherwise it builds a new one
     * through XmppConnectionManager, connects it and caches it. Any exception from init or connect
     * reaches the caller, and the old cached value is still replaced.
     */
    public static XMPPConnection getXmppConnection() throws XMPPException {
        if (mXmppConnection != null && mXmppConnection.isConnected()) {
            return mXmppConnection;
        } else {
            mXmppConnection = XmppConnectionManager.getInstance().init();
            mXmppConnection.connect();
            return mXmppConnection;
        }
    }

    /**
     * The injected connection is reused by getXmppConnection only while isConnected reports true.
     */
    public static void setXmppConnection(XMPPConnection xmppConnection) {
        mXmppConnection = xmppConnection;
    }

    /**
     * Number of activities that are started and not yet stopped; it drops to 0 when no activity is
     * visible.
     */
    private int refCount = 0;
    private boolean isRunInBackground = false;

    private User otherUser;

    public PushAgent mPushAgent;

    /**
     * Bound to the looper of the thread that constructs the Application, so both runnables run on
     * that thread. Their network calls are enqueued, so they do not block it.
     */
    Handler mHandler = new Handler();
    /**
     * Repeats every 2*60*1000 = 120000 ms. It reschedules itself only after squareMessage returns
     * normally; an exception removes any pending post and ends the loop.
     */
    Runnable newMessage = new Runnable() {
        @Override
        public void run() {
            try {

                squareMessage();

                mHandler.postDelayed(this, 2 * 60 * 1000);
            } catch (Exception e) {
                mHandler.removeCallbacks(newMessage);
            }
        }
    };

    Runnable userPresence = new Runnable() {
        @Override
        public void run() {
            try {
                // With an empty userId it neither polls nor reschedules, so the loop ends
                // silently. An exception also skips the postDelayed and ends it.
                if (!CommonUtils.isNullOrEmpty(userId)) {
                    //获取到用户的登录状态
                    getUserPresence(CommonUtils.getJid(userId));

                    // 5*60*1000 = 300000 ms between presence checks.
                    mHandler.postDelayed(this, 5*60*1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Runs before onCreate, so the share platforms are configured before any activity can start a
     * share.
     */
    public BaseApplication() {
        //设置分享平台需要的参数
        PlatformConfig.setWeixin(Constant.WX_OPEN_APP_ID, Constant.WX_OPEN_APP_SECRET);
        PlatformConfig.setSinaWeibo(Constant.WB_APP_KEY, Constant.WB_APP_SECRET, "http://sns.whalecloud.com"); // WB_APP_KEY WB_APP_SECRET 微博appkey appsecret
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY"); // QQ appId  appkey
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //友盟初始化
        UMConfigure.init(this, Constant.UMengAppKey, "umeng",
                UMConfigure.DEVICE_TYPE_PHONE, Constant.UMengPushAppSecret);

        // Runs after UMConfigure.init so the push agent is created on an initialized SDK.
        initUMPush();

        //程序在后台的时候调用的关闭振铃与背景音
        registerActivityLifecycleCallbacks(this);

        setupDataBase(this);
        // Set after setupDataBase, so code reaching the app through getInstance also finds the DAO
        // session ready.
        singleton = this;

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        //设置LogUtils属性
        initLog();

        initOkGo();

        // Both actions are added to the one filter before the registration below, which uses the
        // filter as filled here.
        initBroadcastReceiver(Constant.CONFLICT_LOGIN);
        initBroadcastReceiver(Constant.START_HEARTBEAT);
        // RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU). With it, other apps cannot
        // deliver these actions. Older versions take only senders holding the app's signature
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
        }

    }

    /**
     * The login token is read from shared preferences once, each time this method is called. An
     * empty token adds no header, while every request gets the JSON content type through OkGo's
     * common headers.
     */
    private void initOkGo() {

        //https配置：使用系统默认的证书校验
        final X509TrustManager x509TrustManager = getDefaultTrustManager();

        SPUtils spUtils = new SPUtils(getApplicationContext(), Constant.SP_FILE_NAME);
        String loginToken = (String) spUtils.getSharedPreference(Constant.LOGIN_TOKEN, "");

        HttpHeaders headers = new HttpHeaders();
        if(!TextUtils.isEmpty(loginToken)){
            headers.put(Constant.LOGIN_TOKEN, loginToken);
        }
        headers.put("Content-Type", "application/json");

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cookieJar(new CookieJarImpl(new SPCookieStore(getApplicationContext())));

        // When no default trust manager is found, the builder keeps OkHttp's default socket
        // factory.
        if (x509TrustManager != null) {
            builder.sslSocketFactory(new SSL(x509TrustManager), x509TrustManager);
        }
        // 3 * 60000 = 180000 ms, so connect, read and write each allow three minutes.
        builder.connectTimeout(3 * 60000, TimeUnit.MILLISECONDS);
        builder.readTimeout(3 * 60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(3 * 60000, TimeUnit.MILLISECONDS);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        // Level.NONE keeps the interceptor installed but printing nothing.
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.NONE);

        builder.addInterceptor(loggingInterceptor);

        OkGo.getInstance().init(this).setOkHttpClient(builder.build()).addCommonHeaders(headers);
        // OkGo retries a failed request up to 3 times.
        OkGo.getInstance().setRetryCount(3);
    }

    /**
     * 获取系统默认的证书管理器，获取失败时返回null
     */
    private X509TrustManager getDefaultTrustManager() {
        // Initializing the factory with a null KeyStore loads the platform's default trust
        // anchors. The method returns the first X509TrustManager found, or null when there is none
        // or a GeneralSecurityException is thrown.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initLog() {
        // The log switch and console output are turned off, so the LogUtils.d call below and the
        // app's other LogUtils calls print nothing.
        LogUtils.Config config = LogUtils.getConfig().setLogSwitch(false)
                .setConsoleSwitch(false)
                .setBorderSwitch(false);

        LogUtils.d(config.toString());
    }

    /**
     * 系统内存不足时回调
     */
    @Override
    public void onLowMemory() {
        System.out.println("-------------onLowMemory-------------");
        super.onLowMemory();
    }

    /**
     * 系统要求释放内存时回调
     * @param level 内存清理级别
     */
    @Override
    public void onTrimMemory(int level) {
        System.out.println("-------------onTrimMemory-------------");
        super.onTrimMemory(level);
    }

    /**
     * 程序的终止时候结束广播
     */
    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so this unregistration runs
        // only in emulated process environments.
        super.onTerminate();
        if(messageReceiver!=null) {
            unregisterReceiver(messageReceiver);
        }
    }

    /**
     * 初始化广播接收
     * @param action
     */
    public void initBroadcastReceiver(String action) {
        // Safe to call repeatedly: the receiver and filter are created once, and an action already
        // in the filter is not added twice.
        if(messageReceiver==null) {
            messageReceiver = new MessageReceiver();
        }
        if(intentFilter==null) {
            intentFilter = new IntentFilter();
        }
        if(!intentFilter.hasAction(action)) {
            intentFilter.addAction(action);
        }
    }

    /**
     * 内部类，广播接收者
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored, which also keeps the equals calls below
            // from failing on null.
            if (intent == null ||intent.getAction()==null) {
                return;
            }
            // removeCallbacks drops only posts still pending; a runnable that is already running
            // finishes its current request but then is not rescheduled by this handler's queue.
            if(intent.getAction().equals(Constant.CONFLICT_LOGIN)) {
                isConfilct = true;
                isHeartBeating = false;
                //当有账号冲突，停止心跳发送
                mHandler.removeCallbacks(userPresence);
                mHandler.removeCallbacks(newMessage);
                ToastUtils.showShort(getApplicationContext(), "登录信息失效！");
                LoginUtils.conflictLogin(getApplicationContext());
            }  else if(intent.getAction().equals(Constant.START_HEARTBEAT)) {
                // Ignored while the loops are already running. Example: START_HEARTBEAT at t=0
                // gives presence checks at 1 s, 301 s, 601 s and square polls at 1 s, 121 s, 241
                // s.
                if(!isHeartBeating) {
                    // A missing extra leaves userId null, so the presence runnable does nothing
                    // and stops at its first run.
                    userId = intent.getStringExtra("userId");
                    mHandler.postDelayed(userPresence, 1000);
                    mHandler.postDelayed(newMessage, 1000);
                    isHeartBeating = true;
                }
            }
        }
    }

    // 是否发生过账号冲突
    private boolean isConfilct = false;

    /**
     * MigrationHelper serves as the DevOpenHelper, so opening the writable database runs its
     * create or upgrade handling before the session is cached.
     */
    private void setupDataBase(Context context) {
        //2.【基本原理】创建SQLiteOpenHelper实例
        DaoMaster.DevOpenHelper openHelper = new MigrationHelper
                (this, Constant.DATABASE_NAME,null);
        //3.【基本原理】通过SQLiteOpenHelper实例获取可写的SQLiteDatabase 的实例
        Database db = openHelper.getWritableDb();
        //4.【基本原理】通过SQLiteDatabase实例创建它的DaoMaster实例
        DaoMaster daoMaster = new DaoMaster(db);
        //5.【基本原理】通过DaoMaster实例创建DaoSession实例
        mDaoSession = daoMaster.newSession();
    }


    public static DaoSession getDaoSession() {
        return mDaoSession;
    }

    private void squareMessage(){
        // POST with an empty body; the reply is handled on OkHttp's callback thread, not on
        // mHandler's thread.
        Call call = OkHttpUtils.requestPost(getApplicationContext(), RequestUrls.SQUARE_MESSAGE, "");
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    ResModel resModel = ResModel.init(result);
                    // The cast happens before the code check, so a non-object data field on any
                    // response falls into the catch below.
                    JSONObject dataObj = (JSONObject) resModel.getData();

                    // Only result code 10000 with data.unread true sends SQUARE_MESSAGE, with an
                    // empty payload. A network failure or unparseable body sends nothing.
                    if (resModel.getCode() == 10000) {
                        boolean unread = dataObj.getBoolean("unread");

                        if(unread){
                            BroadcastCenter.sendBroadcastMsg(getApplicationContext(), "", Constant.SQUARE_MESSAGE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取用户的登录状态信息
     */
    private void getUserPresence(String jid) {
        // http://<server>:port/plugins/presence/status?jid=userB@<servername>&type=xml (结果是xml)

        String url = "http://"+Constant.XMPP_HOST+":9090/plugins/presence/status?jid="+jid+"&type=xml";
        // The presence plugin is asked for an XML answer, and the check below is a plain substring
        // match on that text.
        Call call = OkHttpUtils.requetsGet(url);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = "";
                try {
                    result = response.body().string();

                    //检测是否是在线 判断是否存在此字段
                    if(result.contains("presence type=\"unavailable\"")){
                        // This broadcast reaches MessageReceiver, which ends both loops and runs
                        // LoginUtils.conflictLogin. A failed request sends nothing, so network
                        // errors never log the user out.
                        BroadcastCenter.sendBroadcastMsg(getApplicationContext(), "", Constant.CONFLICT_LOGIN);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: A starts (1), B starts (2), A stops (1), B stops (0). Moving from A to B never
        // reaches 0, because B starts before A stops.
        refCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        refCount--;

        // 0 means no activity is visible, so the pet background music stops and the general BGM
        // pauses.
        if (refCount == 0) {
            //程序进入后台时停止背景音
            PetBgBGMUtils.stop();
            BGMUtils.pause();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * ****************友盟推送 start**********************************
     */
    private void initUMPush() {
        // The null check keeps registration and handler setup to a single run per Application
        // instance.
        if (mPushAgent == null) {
            mPushAgent = PushAgent.getInstance(this);
            //注册推送服务，每次调用register方法都会回调该接口
            mPushAgent.register(new IUmengRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    //注册成功会返回device token
                    com.blankj.utilcode.util.SPUtils.getInstance().put("deviceToken", deviceToken);
                }

                @Override
                public void onFailure(String code, String message) {

                }
            });

            UmengMessageHandler messageHandler = new UmengMessageHandler() {
                /**
                 * 通知栏样式的回调方法
                 */
                @Override
                public Notification getNotification(Context context, UMessage msg) {
                    // Delegates to the SDK's default notification building.
                    return super.getNotification(context, msg);
                }
            };
            mPushAgent.setMessageHandler(messageHandler);

            UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
                @Override
                public void dealWithCustomAction(Context context, UMessage msg) {
                }
            };

            mPushAgent.setNotificationClickHandler(notificationClickHandler);

        }

    }
    //**************   友盟推送 end *****************************
}
