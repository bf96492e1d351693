/*
 * Hosts a web page from the "url" extra in an embedded web view and links it to native screens in
 * both directions. The page path picks the title bar text. When a page on the front base URL's
 * scheme, host and port finishes loading, the stored login token is passed to it through the
 * page's getToken function. The page calls back through the "toMobile" bridge: one showInfoFromJs
 * overload closes the screen or shows a toast on status words, and the other parses a JSON payload
 * to open native screens, further WebActivity pages or the complaint dialog. showActionDialog
 * serves both the title-bar complain button and the bridge.
 */
package com.prilevio.activity.square;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.R;
import com.prilevio.activity.base.BaseActivity;
import com.prilevio.activity.chat.ChatActivity;
import com.prilevio.activity.chat.ComplainActivity;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.SPUtils;
import com.prilevio.utils.ToastUtils;
import com.prilevio.utils.UIUtils;
import com.prilevio.widget.PhotoWebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebActivity extends BaseActivity {
    private WebView webView;
    private String url;
    private TextView tvTitle;
    private RelativeLayout layoutTitle;
    private PhotoWebChromeClient webChromeClient;
    private LinearLayout layoutReturn;
    private RelativeLayout layoutComplain;
    /**
     * Set only for recommendDetails pages and passed to the complaint dialog.
     */
    private String feelingId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.webView);
        tvTitle = findViewById(R.id.tvTitle);
        layoutTitle = findViewById(R.id.layoutTitle);
        layoutReturn = findViewById(R.id.layoutReturn);
        layoutComplain = findViewById(R.id.layoutComplain);
        url = getIntent().getStringExtra("url");
        // Strips the base URL and its slash to get the page path: the base followed by "/notify"
        // leaves "notify", which the equals branch needs exactly, while "topicDetails?topic=x"
        // still matches by contains. Branches are tried in order and the first match wins. The
        // last three test the full url, and a url matching none leaves the title bar as the layout
        // declares it.
        String pagePath = url.replace(Constant.FRONT_BASE_URL + "/", "");
        if (pagePath.contains("recommendDetails")) {
            layoutTitle.setVisibility(View.VISIBLE);
            layoutComplain.setVisibility(View.VISIBLE);
            tvTitle.setText("动态内容");
            feelingId = getIntent().getStringExtra("feelingId");
            // Type 1 marks a complaint raised from this page's title bar; the bridge's complain
            // call uses type 2 with a comment id.
            layoutComplain.setOnClickListener(view -> showActionDialog(feelingId, 1));
        } else if (pagePath.contains("topicDetails")) {
            String topic = getIntent().getStringExtra("topic");
            layoutTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("#" + topic);
        } else if (pagePath.equals("notify")) {
            layoutTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("通知消息");
        } else if (pagePath.contains("location")) {
            String address = getIntent().getStringExtra("location");
            layoutTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(address);
        } else if (pagePath.contains("search")) {
            layoutTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("搜索");
        } else if (url.contains("publicity")) {
            layoutTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("新的功能");
        } else if (url.contains("moreUser")) {
            layoutTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("更多用户");
        } else if (url.contains("Explain")) {
            layoutTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("宠物功能介绍");
        }

        layoutReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        WebSettings webSettings = webView.getSettings();
        // A wide viewport with overview mode lays the page out at its own width and zooms out to
        // fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源
        webSettings.setAllowFileAccess(true);    // 是否可访问本地文件
        // 是否允许通过file url加载的Javascript读取本地文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        // 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 开启JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        // 支持缩放
        webSettings.setSupportZoom(true);

        webChromeClient = new PhotoWebChromeClient(activity);
        webView.setWebChromeClient(webChromeClient);

        //设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Only pages whose scheme, host and port equal the front base URL receive the
                // token. Uri.getPort is -1 when no port is written, so a page URL with an explicit
                // ":443" does not match a base written without one.
                if (!isFrontPage(s)) {
                    return;
                }
                try {
                    SPUtils spUtils = new SPUtils(activity, Constant.SP_FILE_NAME);
                    // Reads the saved login token (empty when none is stored) and calls the page's
                    // global getToken with it as a single-quoted string literal.
                    String token = (String) spUtils.getSharedPreference(Constant.LOGIN_TOKEN, "");
                    WebActivity.this.webView.loadUrl("javascript:getToken('" + token + "')");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.loadUrl(url);
        // Exposes the bridge object to page scripts as window.toMobile; the page can call its
        // @JavascriptInterface methods.
        webView.addJavascriptInterface(new MyJavaScriptInterface(activity), "toMobile");
    }

    /**
     * Compares scheme and host ignoring case, and port exactly. A null page URL, or a base URL
     * without a scheme or host, yields false.
     */
    private boolean isFrontPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri front = Uri.parse(Constant.FRONT_BASE_URL);
        return front.getScheme() != null && front.getScheme().equalsIgnoreCase(page.getScheme())
                && front.getHost() != null && front.getHost().equalsIgnoreCase(page.getHost())
                && front.getPort() == page.getPort();
    }

    class MyJavaScriptInterface {

        private Context mContext;

        public MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showInfoFromJs(String data) {
            // "cancel" closes the screen and "send_success" shows a toast, then closes.
            // "send_error" and "empty" only show a toast. "moreUser" opens another WebActivity at
            // the base URL's /moreUser path, whose url then picks the matching title. Any other
            // word does nothing.
            if (data.equals("cancel")) {
                finish();
            } else if (data.equals("send_success")) {
                ToastUtils.showShort(activity, "发布成功！");
                finish();
            } else if (data.equals("send_error")) {
                ToastUtils.showShort(activity, "发布失败！");
            } else if (data.equals("empty")) {
                ToastUtils.showShort(activity, "不能发布空内容哦！");
            } else if (data.equals("moreUser")) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", Constant.FRONT_BASE_URL + "/moreUser");
                startActivity(intent);
            }

        }

        @JavascriptInterface
        public void showInfoFromJs(String name, String data) {
            // name selects the action and data is a JSON object string. The first five branches do
            // nothing when data is null or empty.
            if (name.equals("recommendDetails")) {
                if (!CommonUtils.isNullOrEmpty(data)) {
                    JSONObject dataObj = JSONObject.parseObject(data);
                    String feelingId = dataObj.getString("id");
                    Intent intent = new Intent(activity, FeelingDetailsActivity.class);
                    intent.putExtra("feelingId", feelingId);
                    startActivity(intent);
                }
            } else if (name.equals("topicDetails")) {
                if (!CommonUtils.isNullOrEmpty(data)) {
                    JSONObject dataObj = JSONObject.parseObject(data);
                    String topic = dataObj.getString("topic");
                    // The new WebActivity's path contains topicDetails, so its title becomes "#"
                    // followed by the topic extra.
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", Constant.FRONT_BASE_URL + "/topicDetails?topic=" + topic);
                    intent.putExtra("topic", topic);
                    startActivity(intent);
                }
            } else if (name.equals("otherUser")) {
                if (!CommonUtils.isNullOrEmpty(data)) {
                    JSONObject dataObj = JSONObject.parseObject(data);
                    String otherId = dataObj.getString("userId");
                    Intent intent = new Intent(activity, MainPageActivity.class);
                    intent.putExtra("otherId", otherId);
                    startActivity(intent);
                }
            } else if (name.equals("result")) {
                if (!CommonUtils.isNullOrEmpty(data)) {
                    JSONObject dataObj = JSONObject.parseObject(data);
                    String key = dataObj.getString("key");
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", Constant.FRONT_BASE_URL + "/result?key=" + key);
                    startActivity(intent);
                }
            } else if (name.equals("chat")) {
                if (!CommonUtils.isNullOrEmpty(data)) {
                    JSONObject dataObj = JSONObject.parseObject(data);
                    String remark = dataObj.getString("remark");
                    String userName = dataObj.getString("userName");
                    String userId = dataObj.getString("userId");
                    String userHead = dataObj.getString("userHead");
                    // The chat screen gets the user fields as they arrived, plus a jid derived
                    // from userId by CommonUtils.getJid.
                    Intent intent = new Intent(activity, ChatActivity.class);
                    intent.putExtra("remark", remark);
                    intent.putExtra("userName", userName);
                    intent.putExtra("userId", userId);
                    intent.putExtra("userJid", CommonUtils.getJid(userId));
                    intent.putExtra("userHead", userHead);
                    startActivity(intent);
                }
            } else if (name.equals("complain")) {
                // Reads the comment id and offers the complaint dialog as type 2.
                JSONObject dataObj = JSONObject.parseObject(data);
                String id = dataObj.getString("commentsId");
                // The page calls in on the web view's own thread; the dialog is built on the main one.
                runOnUiThread(() -> showActionDialog(id, 2));
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyWebView();
    }

    /**
     * 释放内存
     */
    public void destroyWebView() {
        // Clears the back history and the cache (true includes disk files), frees memory and drops
        // the reference. The null check makes a repeat call do nothing.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.freeMemory();
            webView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the chrome client before the superclass sees it.
        webChromeClient.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 举报对话框
     */
    private void showActionDialog(String id, int type) {
        // Bottom sheet offering a complaint or cancel; id and type pass unchanged to
        // ComplainActivity.
        Dialog bottomDialog = new Dialog(activity, R.style.BottomDialog);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_feeling_action, null);
        TextView tvComplain = contentView.findViewById(R.id.tvComplain);
        TextView tvCancel = contentView.findViewById(R.id.tvCancel);
        tvComplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(activity, ComplainActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("type", type);
                    startActivity(intent);
                    // The dialog closes after the complaint screen starts. If starting it throws,
                    // the error is printed and the dialog stays open.
                    bottomDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
            }
        });

        bottomDialog.setContentView(contentView);
        // Inflating with a null parent leaves the view without layout params. setContentView adds
        // it to the dialog window and gives it margin-capable params, so this read must come after
        // it.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // Width is the screen width minus dip2px of 16, leaving a gap at the sides, and the bottom
        // margin is dip2px of 8. If dip2px gives 48 for 16, a 1080-pixel-wide screen yields a
        // width of 1032.
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels - UIUtils.dip2px(activity, 16);
        layoutParams.bottomMargin = UIUtils.dip2px(activity, 8);
        contentView.setLayoutParams(layoutParams);
        // Tapping outside closes the dialog; the gravity and animation pin it to the bottom of the
        // screen.
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();
    }
}
