/*
 * Shows the web front end's "/Setups" page in a WebView and links it to native screens in both
 * directions. onCreateView sets up the WebView, loads the page and registers MyJavaScriptInterface
 * under the name "toMobile". It also installs a WebViewClient that hands the stored login token to
 * the page by calling its getToken function. The token is sent only after a page finishes loading
 * from the same scheme, host and port as FRONT_BASE_URL. Page scripts call showInfoFromJs with an
 * order name and a JSON parameter string, and the fragment opens the matching activity.
 */
package com.prilevio.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.R;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.activity.my.SettingActivity;
import com.prilevio.activity.square.WebActivity;
import com.prilevio.fragment.base.BaseFragment;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.SPUtils;

/**
 * @Description 我的Fragment
 **/
public class MyWebFragment extends BaseFragment {

    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_web, container, false);
        webView = view.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        //设置可以运行JS脚本
        webSettings.setJavaScriptEnabled(true);
        //DOM存储
        webSettings.setDomStorageEnabled(true);
        //设置允许访问文件数据
        webSettings.setAllowFileAccess(true);
        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);

        webView.loadUrl(Constant.FRONT_BASE_URL+"/Setups");
        //添加js与Android交互
        webView.addJavascriptInterface(new MyJavaScriptInterface(getActivity()), "toMobile");


        /*页面加载*/
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished fires for every page the WebView finishes loading, including
                // pages reached by navigation. This check sends the token only to pages from the
                // front end's own origin.
                if (!isFrontPage(url)) {
                    return;
                }
                // The token is read from the shared-preferences file named by SP_FILE_NAME. An
                // empty default is used when no token is stored, so getToken is still called.
                SPUtils spUtils = new SPUtils(activity, Constant.SP_FILE_NAME);
                String token = (String) spUtils.getSharedPreference(Constant.LOGIN_TOKEN, "");

                webView.loadUrl("javascript:getToken('" + token + "')");

            }
        });
        return view;
    }

    /**
     * Returns false for a null URL or for a base URL without a scheme or host. Scheme and host are
     * compared ignoring case, and ports are compared exactly. Uri.getPort gives -1 when no port is
     * written. For example, a base with no port and a page naming port 8080 compare -1 with 8080,
     * so no token is sent.
     */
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

    /**
     * 自定义 Class，提供JavaScript调用的方法
     */
     class MyJavaScriptInterface {
        private Context mContext;

        /**
         * 实例化
         *
         * @param c
         */
        public MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        //定义JS可调用的方法,此处@JavascriptInterface必须加,否则无法调用
        @JavascriptInterface
        public void showInfoFromJs(String order, String params) {
            // Each order opens a different activity. An unknown order does nothing. order is
            // dereferenced directly, so a call with a null order throws.
            if(order.equals("config")){
                Intent intent=new Intent(activity, SettingActivity.class);
                activity.startActivity(intent);
            }
            else if(order.equals("recommendDetails")){
                // Orders that carry data do nothing when params is null or empty. Otherwise params
                // is parsed as a JSON object.
                if(!CommonUtils.isNullOrEmpty(params)){
                    JSONObject dataObj= JSONObject.parseObject(params);
                    String id=dataObj.getString("id");
                    // isComment is unboxed to int, so it must be present in the JSON. For example,
                    // {"id":"7","isComment":1} opens WebActivity with FRONT_BASE_URL +
                    // "/recommendDetails?id=7&isComment=1".
                    int isComment=dataObj.getInteger("isComment");

                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url",Constant.FRONT_BASE_URL+"/recommendDetails?id="+id+"&isComment="+isComment);
                    startActivity(intent);
                }
            }else if(order.equals("topicDetails")){
                if(!CommonUtils.isNullOrEmpty(params)){
                    JSONObject dataObj= JSONObject.parseObject(params);
                    String topic=dataObj.getString("topic");

                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url",Constant.FRONT_BASE_URL+"/topicDetails?topic="+topic);
                    // The topic is passed both inside the URL and as a separate "topic" extra for
                    // WebActivity.
                    intent.putExtra("topic",topic);
                    startActivity(intent);
                }
            }
          else if(order.equals("otherUser")){
                if(!CommonUtils.isNullOrEmpty(params)){
                    JSONObject dataObj= JSONObject.parseObject(params);
                    String userId=dataObj.getString("userId");

                    // Opens another user's main page, passing the JSON field userId as the
                    // "otherId" extra.
                    Intent intent=new Intent(activity, MainPageActivity.class);
                    intent.putExtra("otherId", userId);
                    startActivity(intent);
                }
            }
            else if(order.equals("result")){
                if(!CommonUtils.isNullOrEmpty(params)){
                    JSONObject dataObj= JSONObject.parseObject(params);
                    String key=dataObj.getString("key");

                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url",Constant.FRONT_BASE_URL+"/result?key="+key);
                    startActivity(intent);
                }
            }

        }
    }
}
