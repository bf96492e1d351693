/*
 * Shows a small popup whose copy button puts the text given to create on the system clipboard. The
 * text is trimmed when copied; a toast confirms the copy and the popup then closes itself.
 */
package com.prilevio.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilevio.R;
import com.prilevio.utils.ToastUtils;
import com.zyyoona7.popup.BasePopup;

public class PopupTxtProcessWindow extends BasePopup<PopupTxtProcessWindow> {

    private TextView tvCopy;
    private String content;
    private Context context;
    /**
     * 创建 {@link PopupTxtProcessWindow}
     *
     * @param context
     * @return {@link PopupTxtProcessWindow}
     */
    public static PopupTxtProcessWindow create(Context context, String content) {
        return new PopupTxtProcessWindow(context, content);
    }

    protected PopupTxtProcessWindow(Context context, String content) {
        setContext(context);
        this.content = content;
        this.context = context;
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.popup_text_process, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Turns on the popup library's focus and outside-touch handling for this window.
        setFocusAndOutsideEnable(true);
    }

    @Override
    protected void initViews(View view, PopupTxtProcessWindow popupTxtProcessWindow) {
        tvCopy = findViewById(R.id.tvCopy);
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses setText on android.content.ClipboardManager. Leading and trailing
                // whitespace is dropped, e.g. "  abc\n" is copied as "abc".
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                //将文本内容放到系统剪贴板里。
                cmb.setText(content.trim());
                ToastUtils.showShort(context, "复制成功！");
                dismiss();
            }
        });
    }
}
