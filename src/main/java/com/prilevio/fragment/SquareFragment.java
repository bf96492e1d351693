/*
 * Shows the square feed in a WebView and bridges it to native screens. initView configures the
 * WebView and exposes a bridge object to page scripts as toMobile. It then loads the square page,
 * and after each front-end page finishes loading it pushes the stored login token into that page
 * through a script call. Page scripts call showInfoFromJs with an order and a JSON string. That
 * opens WebActivity or VideoActivity at a derived URL, or opens a share board whose outcomes
 * CustomShareListener shows as toasts. A REFRESH_SQUARE broadcast reloads the square page.
 */
package com.prilevio.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.R;
import com.prilevio.activity.square.VideoActivity;
import com.prilevio.activity.square.WebActivity;
import com.prilevio.base.BaseLazyFragment;
import com.prilevio.fragment.base.BaseFragment;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.SPUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;

public class SquareFragment extends BaseLazyFragment {
    @BindView(R.id.webView)
    WebView webView;
    //分享
    private ShareAction mShareAction;
    /**
     * Set at the end of initView and passed to every share started from the share board.
     */
    private UMShareListener mShareListener;

    /**
     * Turns share outcomes into short toasts. It keeps only a weak reference to the activity
     * captured at construction, so a pending share callback does not by itself keep the activity
     * alive.
     */
    private static class CustomShareListener implements UMShareListener {

        private WeakReference<Context> mActivity;

        private CustomShareListener(SquareFragment fragment) {
            mActivity = new WeakReference(fragment.getActivity());
        }


        @Override
        public void onStart(SHARE_MEDIA platform) {

            //分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The favorites platform is matched by enum name and gets its own message. Every other
            // platform goes on to the exclusion list below.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + " 收藏成功啦",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Platforms in this list finish without a success toast, and only the remaining
                // ones show one; for example, a result from SMS or EMAIL shows nothing.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(mActivity.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Uses the same exclusion list as onResult, so failures on those platforms are silent
            // too.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST

                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancellation is shown for every platform, with no exclusion list.
            Toast.makeText(mActivity.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_square);
        // Registers for REFRESH_SQUARE; the listener set further down reloads the square when that
        // broadcast arrives.
        initBroadcastReceiver(Constant.REFRESH_SQUARE);
        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //设置支持JS访问File权限
        webSettings.setAllowFileAccess(true);
        //设置支持使用js打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setDomStorageEnabled(true);


        //添加一个对象,让 JS 可以访问该对象的方法, 参数二: JS 通过该属性访问对象
        webView.addJavascriptInterface(new MyJavaScriptInterface(getActivity()), "toMobile");

        // Loading runs asynchronously after this call returns, so the WebViewClient set next still
        // gets this load's onPageFinished.
        webView.loadUrl(Constant.FRONT_BASE_URL + "/square");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only pages with the same scheme, host and port as FRONT_BASE_URL get the token.
                // Any other page that finishes loading in this WebView is skipped.
                if (!isFrontPage(url)) {
                    return;
                }
                SPUtils spUtils = new SPUtils(activity, Constant.SP_FILE_NAME);
                // A missing token defaults to the empty string, so getToken is still called when
                // no token is stored.
                String token = (String) spUtils.getSharedPreference(Constant.LOGIN_TOKEN, "");
                // The token is sent by loading a javascript: URL, which runs getToken in the page
                // that just finished.
                webView.loadUrl("javascript:getToken('" + token + "')");

            }

        });

        setOnReceiveListener(new BaseFragment.OnReceiveListener() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent or action is ignored. A reload also runs onPageFinished again, so
                // the token is pushed once more.
                if (intent != null) {
                    if (intent.getAction() != null) {
                        if (intent.getAction().equals(Constant.REFRESH_SQUARE)) {
                            webView.loadUrl(Constant.FRONT_BASE_URL + "/square");
                        }

                    }
                }

            }
        });
        mShareListener = new CustomShareListener(this);
    }

    private static boolean isFrontPage(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri front = Uri.parse(Constant.FRONT_BASE_URL);
        return front.getScheme() != null && front.getScheme().equalsIgnoreCase(page.getScheme())
                && front.getHost() != null && front.getHost().equalsIgnoreCase(page.getHost())
                && front.getPort() == page.getPort();
    }

    class MyJavaScriptInterface {
        private Context mContext;

        public MyJavaScriptInterface(Context context) {
            mContext = context;
        }

        //在js中调用window.toMobile.showInfoFromJs(order,params),便会触发此方法
        @JavascriptInterface
        public void showInfoFromJs(String order, String params) {
            // Each named order acts only when params is non-empty, and an empty params makes the
            // call do nothing. Any order not named here goes to the last branch.
            if (order.equals("recommendDetails")) {//推荐详情
                if (!CommonUtils.isNullOrEmpty(params)){
                    JSONObject dataObj=JSONObject.parseObject(params);
                    String id=dataObj.getString("id");
                    // For params {"id":"7","isComment":1}, the URL becomes FRONT_BASE_URL +
                    // /recommendDetails?id=7&isComment=1.
                    int isComment=dataObj.getInteger("isComment");
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", Constant.FRONT_BASE_URL + "/recommendDetails?id="+id+"&isComment="+isComment);
                    startActivity(intent);
                }
            }else if (order.equals("topicDetails")) {//话题详情
                if (!CommonUtils.isNullOrEmpty(params)){
                    // The topic is appended to the query as is and is also passed as its own topic
                    // extra.
                    String topic=   JSONObject.parseObject(params).getString("topic");
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", Constant.FRONT_BASE_URL + "/topicDetails?topic="+topic);
                    intent.putExtra("topic",topic);
                    startActivity(intent);
                }
            }else if (order.equals("otherUser")) {//他人信息
                if (!CommonUtils.isNullOrEmpty(params)){
                    String userId=  JSONObject.parseObject(params).getString("userId");
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", Constant.FRONT_BASE_URL + "/otherUser?userId="+userId);
                    startActivity(intent);
                }
            }else if (order.equals("result")) {//搜索
                if (!CommonUtils.isNullOrEmpty(params)){
                    String key=      JSONObject.parseObject(params).getString("key");
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", Constant.FRONT_BASE_URL + "/result?key="+key);
                    startActivity(intent);
                }
            }else if (order.equals("location")) {//定位
                if (!CommonUtils.isNullOrEmpty(params)){
                    String location=      JSONObject.parseObject(params).getString("location");
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", Constant.FRONT_BASE_URL + "/location?location="+location);
                    // Like topic, the location is passed both in the URL and as its own extra.
                    intent.putExtra("location",location);

                    startActivity(intent);
                }

            }else if (order.equals("fullplay")) {//全屏播放
                if (!CommonUtils.isNullOrEmpty(params)){
                    JSONObject dataObj=JSONObject.parseObject(params);
                    String videoUrl=dataObj.getString("url");
                    // getFloatValue gives 0 when progress is absent. Seconds are multiplied by
                    // 1000 and truncated, so 2.5 becomes 2500 ms.
                    float progress=dataObj.getFloatValue("progress");
                    Intent intent = new Intent(activity, VideoActivity.class);
                    intent.putExtra("videoUrl", videoUrl);
                    intent.putExtra("progress",(long) (progress * 1000));//秒转为 VideoActivity 读取的毫秒
                    startActivity(intent);
                }
            }else if (order.equals("share")){
                if (!CommonUtils.isNullOrEmpty(params)){
                    // The board callback below captures h5Url and shares it as the link, whichever
                    // platform the user picks.
                    String h5Url=  JSONObject.parseObject(params).getString("url");
                    // Builds a board listing five platforms. Nothing is shared until the user taps
                    // one, which calls onclick with that platform.
                    mShareAction = new ShareAction(activity)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,  SHARE_MEDIA.QZONE)
                            .setShareboardclickCallback(new ShareBoardlistener() {
                                @Override
                                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                                    // Each tap builds a new link card with a fixed title, a fixed
                                    // description and a bundled image as thumbnail. It then shares
                                    // the card to the tapped platform, and mShareListener reports
                                    // the outcome.
                                    UMWeb web = new UMWeb(h5Url);
                                    web.setTitle("宠遇分享");//标题
                                    web.setDescription("这是我分享的一个帖子，快来广场瞅瞅吧");//描述
                                    UMImage umImage = new UMImage(activity, R.mipmap.logo_test);//资源文件
                                    web.setThumb(umImage);  //本地分享图标
                                    new ShareAction(activity)
                                            .withMedia(web)
                                            .setPlatform(share_media)
                                            .setCallback(mShareListener)
                                            .share();
                                }
                            });
                    // mShareAction is replaced on every share order; opening the board is all this
                    // branch does.
                    mShareAction.open();
                }
            }
            else {
                // The order itself becomes the path and params are ignored, so order profile opens
                // FRONT_BASE_URL + /profile.
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", Constant.FRONT_BASE_URL+ "/"+order);
                startActivity(intent);
            }
        }

    }
}
