/*
 * Holds the app-wide constants that other classes read instead of literals. These cover the REST,
 * web page, chatbot and XMPP service locations, third-party platform identifiers, local storage
 * names, Handler message codes, sound resources and broadcast action strings. Media paths returned
 * by the server are resolved against BASE_URL, and a chat user's jid is built from the userId and
 * SERVER_NAME. The class keeps no state and every member is static final. Changing a value
 * therefore changes every reader at once, which is why a broadcast action must be the same string
 * for sender and receiver.
 */
package com.prilevio.utils;

import com.prilevio.R;

/**
 * 常量：服务地址、存储名、广播action、Handler消息码、提示音
 */
public class Constant {

    /*========================= 服务地址 =========================*/
    // REST接口及上传文件（服务端返回的媒体路径都相对于它）
    public static final String BASE_URL = "http://127.0.0.1:8686";
    // H5前端页面
    public static final String FRONT_BASE_URL = "http://127.0.0.1:8687";
    // 宠物聊天机器人
    public static final String NLP_HOST = "http://127.0.0.1:8686/nlp";
    // XMPP服务器
    public static final String XMPP_HOST = "127.0.0.1";
    /**
     * Port of the XMPP server at XMPP_HOST; 5222 is the standard XMPP client port.
     */
    public static final int XMPP_PORT = 5222;
    // XMPP域名，jid = userId@SERVER_NAME
    public static final String SERVER_NAME = "localhost";
    /**
     * In XMPP a resource names one client session of an account, and it is written after a slash
     * following userId@SERVER_NAME.
     */
    public static final String XMPP_RESROUCE_NAME = "android";

    /*========================= 第三方平台 =========================*/
    // 友盟
    public static final String UMengAppKey = "stand-in";
    /**
     * Second credential of the same push platform as UMengAppKey; the two belong together.
     */
    public static final String UMengPushAppSecret = "stand-in";
    // 微信开放平台
    public static final String WX_OPEN_APP_ID = "stand-in";
    /**
     * Secret that belongs to WX_OPEN_APP_ID on the WeChat open platform.
     */
    public static final String WX_OPEN_APP_SECRET = "stand-in";
    // 微信公众号
    public static final String WX_PUBLIC_NUM = "stand-in";
    // WB_APP_KEY WB_APP_SECRET 微博appkey appsecret
    public static final String WB_APP_KEY = "stand-in";
    /**
     * Secret that belongs to WB_APP_KEY on the Weibo platform.
     */
    public static final String WB_APP_SECRET = "stand-in";
    // 微博账号uid
    public static final String WB_UID = "stand-in";

    /*========================= 本地存储 =========================*/
    // SharedPreferences文件名
    public static final String SP_FILE_NAME = "prilevio_sp";
    // 登录token：SP的key，同时也是请求头名
    public static final String LOGIN_TOKEN = "token";
    // 当前用户信息（User的json）
    public static final String USER_KEY = "userInfo";
    // XMPP登录用户名（blankj SPUtils）
    public static final String TEMP_USER_ID = "tempUserId";
    // 数据库名
    public static final String DATABASE_NAME = "prilevio.db";
    // 外部存储下的目录：语音、视频、图片
    public static final String STORE_PATH = "prilevio_voice";
    /**
     * Video directory under external storage, beside the voice directory STORE_PATH.
     */
    public static final String VID_STORE_PATH = "prilevio_video";
    /**
     * Picture directory; FileUtils.genEditFile creates it when missing and puts new photo files in
     * it.
     */
    public static final String PIC_STORE_PATH = "prilevio_picture";

    /*========================= Handler消息码 =========================*/
    public static final int LOGIN_SUCCESS = 1;
    /**
     * The four login codes differ from each other, so one Handler can switch on msg.what to tell
     * the outcomes apart.
     */
    public static final int LOGIN_FAILED = 2;
    public static final int LOGIN_ALREADY = 3;
    public static final int LOGIN_XMPP_OUT = 4;

    /*========================= 提示音 =========================*/
    // 聊天中收到消息
    public static final int AUDIO_MESSAGE = R.raw.phone_message;
    // 宠物回复
    public static final int AUDIO_PET_MESSAGE = R.raw.pet_message;
    // 领养成功
    public static final int AUDIO_PET_SUCCESS = R.raw.pet_success;
    // 发布成功
    public static final int AUDIO_PUBLISH_SUCCESS = R.raw.publish_success;
    // 刷新成功
    public static final int AUDIO_REFRESH_SUCCESS = R.raw.refresh_success;
    // 出错
    public static final int AUDIO_ERROR = R.raw.audio_error;
    // 领养测试背景音乐
    public static final int AUDIO_ADOPET_PET_BGN = R.raw.adopt_pet_bgm;

    /*========================= 广播action =========================*/
    // 签名级权限（AndroidManifest声明并持有）：注册接收器时要求发送方持有，其它应用发不进来
    public static final String BROADCAST_PERMISSION = "com.prilevio.permission.BROADCAST";
    // 账号冲突 / 登录失效
    public static final String CONFLICT_LOGIN = "com.prilevio.action.CONFLICT_LOGIN";
    // 开启心跳
    public static final String START_HEARTBEAT = "com.prilevio.action.START_HEARTBEAT";
    // 广场有新消息
    public static final String SQUARE_MESSAGE = "com.prilevio.action.SQUARE_MESSAGE";
    // XMPP登录结果
    public static final String LOGIN_SUCCEED = "com.prilevio.action.LOGIN_SUCCEED";
    /**
     * Failed XMPP login, kept apart from LOGIN_AUTH_FAIL so receivers can tell a general failure
     * from an authentication failure.
     */
    public static final String LOGIN_FAIL = "com.prilevio.action.LOGIN_FAIL";
    public static final String LOGIN_AUTH_FAIL = "com.prilevio.action.LOGIN_AUTH_FAIL";
    // 收到消息
    public static final String MSG_RECEIVER = "com.prilevio.action.MSG_RECEIVER";
    // 好友请求
    public static final String NEW_FRIENDS = "com.prilevio.action.NEW_FRIENDS";
    // 离线消息
    public static final String OFFLINE_MSG_RECEIVER = "com.prilevio.action.OFFLINE_MSG_RECEIVER";
    // 刷新关注列表
    public static final String REFRESH_FOLLOW_LIST = "com.prilevio.action.REFRESH_FOLLOW_LIST";
    // 添加/移除我的标签
    public static final String ADD_MY_TAG = "com.prilevio.action.ADD_MY_TAG";
    /**
     * Paired with ADD_MY_TAG; receivers tell adding from removing only by the action string.
     */
    public static final String REMOVE_MY_TAG = "com.prilevio.action.REMOVE_MY_TAG";
    // 和宠物聊天
    public static final String CHAT_WITH_PET = "com.prilevio.action.CHAT_WITH_PET";
    // 刷新相册
    public static final String REFRESH_GALLERY = "com.prilevio.action.REFRESH_GALLERY";
    // 添加/移除@的人
    public static final String ADD_AT_USER = "com.prilevio.action.ADD_AT_USER";
    /**
     * Paired with ADD_AT_USER; the action string alone says whether an @ user was added or
     * removed.
     */
    public static final String REMOVE_AT_USER = "com.prilevio.action.REMOVE_AT_USER";
    // 切换主页tab
    public static final String SWITCH_TAB = "com.prilevio.action.SWITCH_TAB";
    // 刷新帖子
    public static final String REFRESH_FEELING = "com.prilevio.action.REFRESH_FEELING";
    // 刷新头像背景色
    public static final String REFRESH_HEAD_COLOR = "com.prilevio.action.REFRESH_HEAD_COLOR";
    // 查询我的帖子
    public static final String QUERY_MY_FEELINGS = "com.prilevio.action.QUERY_MY_FEELINGS";
    // 刷新聊天
    public static final String REFRESH_CHAT = "com.prilevio.action.REFRESH_CHAT";
    // 刷新备注
    public static final String REFRESH_REMARK = "com.prilevio.action.REFRESH_REMARK";
    // 刷新未读
    public static final String REFRESH_UNREAD = "com.prilevio.action.REFRESH_UNREAD";
    // 刷新广场
    public static final String REFRESH_SQUARE = "com.prilevio.action.REFRESH_SQUARE";
    // 移除语音/视频
    public static final String REMOVE_AUDIO = "com.prilevio.action.REMOVE_AUDIO";
    /**
     * Paired with REMOVE_AUDIO, one action per media kind.
     */
    public static final String REMOVE_VIDEO = "com.prilevio.action.REMOVE_VIDEO";
    // 重置打招呼列表
    public static final String RESET_HI_ADAPTER = "com.prilevio.action.RESET_HI_ADAPTER";
    // 恢复视频播放
    public static final String RESUME_VIDEO = "com.prilevio.action.RESUME_VIDEO";
}
