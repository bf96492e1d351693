package com.prilevio.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Lets a page's file input pick a file: the chooser is started from the activity, and the
 * activity hands its result back through onActivityResult.
 */
public class PhotoWebChromeClient extends WebChromeClient {
    public static final int REQUEST_FILE_CHOOSER = 1001;
    private Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public PhotoWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A chooser still open is answered with nothing before the new one starts.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        activity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_CHOOSER);
        return true;
    }

    /**
     * Delivers the chosen file (or null when cancelled) to the page that asked for it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        // Read here rather than by FileChooserParams.parseResult, which needs the platform WebView provider.
        Uri[] chosen = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            chosen = new Uri[]{data.getData()};
        }
        filePathCallback.onReceiveValue(chosen);
        filePathCallback = null;
    }
}
