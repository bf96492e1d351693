/*
 * Collects the server endpoint URLs the app calls, each built by appending a path to
 * Constant.BASE_URL. The concatenation runs once, when the class is initialized, so every field
 * keeps the base URL in effect at that moment. Login, verification codes, token checks and phone
 * registration sit under /user, and every other path sits under /api. Some fields are final; the
 * others are plain public statics, so any code can reassign them at runtime and all later readers
 * then see the new value.
 */
package com.prilevio.utils;

public class RequestUrls {

    //上传文件
    public static String UPLOAD_FILE = Constant.BASE_URL + "/api/uploadfile";
    //查询我关注的人
    public static String QUERY_FOLLOWED_PERSON = Constant.BASE_URL + "/api/queryFollowedPerson";
    //关注接口
    public static String FOLLOW = Constant.BASE_URL + "/api/follow";
    //查询宠话内容
    public static String QUERY_PET_TALK = Constant.BASE_URL + "/api/queryPetTalk";
    //给好友添加备注
    public static String UPDATE_REMARK = Constant.BASE_URL + "/api/updatePersonNote";
    //根据异化id查询好友备注与isDefriend
    public static String QUERY_REMARK_AND_DEFRIEND = Constant.BASE_URL + "/api/queryRemarkAndIsDefrinend";
    //投诉
    public static String COMPLAIN_USER = Constant.BASE_URL + "/api/reportPerson";
    //更新拉黑状态
    public static String DEFRIEND = Constant.BASE_URL + "/api/updateIsDefriend";
    //查询关联用户信息
    public static String QUERY_USERS = Constant.BASE_URL + "/api/queryRelatedUsers";
    //编辑生日
    public static String EDIT_MY_BIRTHDAY = Constant.BASE_URL + "/api/updateMyBirthday";
    //更新我的电话号
    public static String EDIT_MY_PHONE = Constant.BASE_URL + "/api/updateMyPhone";
    //编辑地址
    public static String EDIT_MY_ADDRESS = Constant.BASE_URL + "/api/updateMyAddress";
    //查询我的信息
    public static String QUERY_MY_INF = Constant.BASE_URL + "/api/queryMyInf";
    //查询标签
    public static String QUERY_MY_TAG = Constant.BASE_URL + "/api/queryTags";
    //编辑标签
    public static String EDIT_MY_TAG = Constant.BASE_URL + "/api/updateMyTags";
    //领养宠物问题
    public static String QUERY_PET_TEST = Constant.BASE_URL + "/api/queryPetTest";
    //加载宠物类型
    public static String QUERY_PET_SPECIES = Constant.BASE_URL + "/api/queryPetSpecies";
    //领养宠物
    public static String ADOPT_PET = Constant.BASE_URL + "/api/adoptPet";
    //检查token是否有效
    public static String TOKEN_IS_ENABLE = Constant.BASE_URL + "/user/tokenIsEnable";
    //搜索话题
    public static String SEARCH_TOPIC = Constant.BASE_URL + "/api/listPageSearchTopics";
    //上传文件：可多个
    public static String UPLOAD_FILES = Constant.BASE_URL + "/api/uploadfiles";
    //发说说
    public static String ADD_FEELING = Constant.BASE_URL + "/api/addFeeling";
    //查询宠物的总体信息
    public static String QUERY_PET_INFO = Constant.BASE_URL + "/api/queryPetInf";
    //访问聊天机接口的参数
    public static String QUERY_CHATTER_PARAMS = Constant.BASE_URL + "/api/getChatterbotParams";
    //判断手机号是否被注册
    public static String IS_USED_PHONE = Constant.BASE_URL + "/user/isUsedPhone";
    //添加意见反馈
    public static String ADD_FEEDBACK = Constant.BASE_URL + "/api/addFeedback";
    //统计名字的个数
    public static String COUNT_NAME = Constant.BASE_URL + "/api/countName";
    //增加宠话的好感度
    public static String ADD_CHAT_FAVOR = Constant.BASE_URL + "/api/addChatFavor";
    //查询推荐的话题列表
    public static String QUERY_REC_TOPICS = Constant.BASE_URL + "/api/queryRecommendedTopics";
    //查询心情标签列表
    public static String QUERY_FEELINGS = Constant.BASE_URL + "/api/queryFeelings";
    //查询头像
    public static String QUERY_HEAD = Constant.BASE_URL + "/api/queryHeadImgsBySex";
    //判断头像库中是否存在连接的头像
    public static String IS_EXIST_HEAD = Constant.BASE_URL + "/api/isExistsHeadImg";
    //更新我的头像
    public static String UPDATE_MY_HEAD = Constant.BASE_URL + "/api/updateMyHeadImg";
    //玩耍接口
    public static final String PET_PLAY = Constant.BASE_URL + "/api/play";
    //喂食
    public static final String PET_EAT = Constant.BASE_URL + "/api/feed";
    //宠物的新朋友列表
    public static final String PET_NEW_FRIENDS = Constant.BASE_URL + "/api/petMailbox";
    //移除新朋友
    public static final String REMOVE_PET_NEW_FRIEND = Constant.BASE_URL + "/api/delNewCard";
    //查询朋友卡
    public static final String QUERY_FRIEND_CARD = Constant.BASE_URL + "/api/queryFriendCard";
    //修改朋友卡
    public static final String UPDATE_FRIEND_CARD = Constant.BASE_URL + "/api/updateFriendCard";
    //宠物朋友列表
    public static final String QUERY_PRILEVIO_LIST = Constant.BASE_URL + "/api/queryPetFriends";
    //添加收藏
    public static final String COLLECT = Constant.BASE_URL + "/api/collect";
    //点赞
    public static final String LIKE = Constant.BASE_URL + "/api/like";
    //踩
    public static final String DISLIKE = Constant.BASE_URL + "/api/dislikeFeeling";
    //转发
    public static final String REPOST = Constant.BASE_URL + "/api/repostRecord";
    //查询主题
    public static final String SEARCH_TOPICS = Constant.BASE_URL + "/api/searchFeelingsByTopic";
    //查询位置
    public static final String SEARCH_LOCATION = Constant.BASE_URL + "/api/searchFeelings";
    //广场消息数
    public static final String SQUARE_MESSAGE = Constant.BASE_URL + "/api/queryMessageCount";
    //查询颜色
    public static final String QUERY_COLORS = Constant.BASE_URL + "/api/queryColors";
    //更新头像背景色
    public static final String UPDATE_HEAD_BACKGROUND = Constant.BASE_URL + "/api/updateHeadImgBackgroundColor";
    //查询我的访问记录
    public static final String VISIT_RECORD = Constant.BASE_URL + "/api/queryVisitors";
    //查询我的说说
    public static final String QUERY_MY_POSTS = Constant.BASE_URL + "/api/queryMyPosts";
    //查询我的收藏
    public static final String QUERY_MY_COLLECTS = Constant.BASE_URL + "/api/queryMyCollects";
    //更改性别
    public static final String UPDATE_MY_SEX = Constant.BASE_URL + "/api/updateMySex";
    //宠物页面登录
    public static final String LOGIN_PET_PAGE = Constant.BASE_URL + "/api/loginPetPage";
    //查询我的设置
    public static final String QUERY_MY_SETTINGS = Constant.BASE_URL + "/api/queryMySettings";
    //修改我的设置
    public static final String UPDATE_MY_SETTINGS = Constant.BASE_URL + "/api/updateMySettings";
    //更新好友
    public static final String UPDATE_CONTACTS = Constant.BASE_URL + "/api/updateContacts";
    //记录在线时间
    public static final String RECORD_ONLINE = Constant.BASE_URL + "/api/recordOnline";
    //查询它人信息
    public static String QUERY_OTHER_INF = Constant.BASE_URL + "/api/queryPersonInf";
    //查询它人说说
    public static String QUERY_OTHER_POSTS = Constant.BASE_URL + "/api/queryPersonPosts";
    //记录日志
    public static String LOG_RECORD = Constant.BASE_URL + "/api/logRecord";
    //发送消息
    public static String SEND_MESSAGE = Constant.BASE_URL + "/api/sendUnicast";
    //置顶
    public static String SET_TOP = Constant.BASE_URL + "/api/setTopFeeling";
    /**
     * Non-final like SET_TOP above, so a reassignment at runtime changes the URL that every later
     * reader gets.
     */
    public static String DEL_TOP = Constant.BASE_URL + "/api/delSetTop";
    public static String DEL_POST = Constant.BASE_URL + "/api/delMyPost";
    //查询广场消息
    public static String QUERY_SQUARE_MESSAGE = Constant.BASE_URL + "/api/getSquMessages";
    //发送验证码
    public static String SEND_CODE = Constant.BASE_URL + "/user/sendVerifyCode";
    //登录
    public static String LOGIN = Constant.BASE_URL + "/user/login";
    //更新定位
    public static String LOCATION = Constant.BASE_URL + "/api/location";
    //说说评论
    public static String QUERY_COMMENTS = Constant.BASE_URL + "/api/queryCommentsByFeelingId";
    public static String QUERY_FEELING_DETAILS = Constant.BASE_URL + "/api/queryFeelingDetail";
    /**
     * COMMENT's path ends in the plural "comments" and DEL_COMMENT's in "delComments"; the strings
     * must match the server routes character for character, since they are only concatenated,
     * never normalised.
     */
    public static String COMMENT = Constant.BASE_URL + "/api/comments";
    public static String DEL_COMMENT = Constant.BASE_URL + "/api/delComments";
    //查询黑名单
    public static String QUERY_BLACK_LIST = Constant.BASE_URL + "/api/queryMyDefriends";

    /**
     * Builds the same URL as SEARCH_LOCATION, so both constants reach one endpoint; unlike that
     * final field, this one can be reassigned on its own.
     */
    public static String SEARCH_FEELINGS = Constant.BASE_URL + "/api/searchFeelings";

    public static String RECORD_AMR = Constant.BASE_URL + "/api/recordAmr";

    public static String LIKE_AMR = Constant.BASE_URL + "/api/likeAmr";

    /**
     * DISLIKE_AMR's path is delLikeAmr, so a search for the route by a dislike name does not find
     * it.
     */
    public static String DISLIKE_AMR = Constant.BASE_URL + "/api/delLikeAmr";

    public static String QUERY_AMR = Constant.BASE_URL + "/api/queryAmrs";

    /**
     * Sits under /api, sharing the prefix of most endpoints rather than the /user prefix of LOGIN.
     */
    public static String EXIT = Constant.BASE_URL + "/api/exit";
}
