package com.prilevio.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Post editor. Its text is sent as HTML where line breaks are written as &lt;br&gt;; the feed
 * shows such content through Html.fromHtml.
 */
public class MyRichEditText extends AppCompatEditText {

    public MyRichEditText(Context context) {
        super(context);
    }

    public MyRichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * "a\nb" gives "a&lt;br&gt;b"; an empty editor gives "".
     */
    public String toHtml() {
        return getText().toString().replace("\n", "<br>");
    }
}
