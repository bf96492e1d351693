package com.prilevio.activity.login;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilevio.R;
import com.prilevio.base.IBaseActivity;

/**
 * 用户协议：在WebView中打开登录页传来的"url"
 */
public class ProtocolActivity extends IBaseActivity {

    @Override
    public int generateLayout() {
        return R.layout.activity_protocol;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.layoutReturn).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Links inside the agreement stay in this page.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
