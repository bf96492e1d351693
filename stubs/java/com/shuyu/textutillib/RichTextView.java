// Stand-in for textutillib (com.shuyu.textutillib), which no registry serves: only the members this app calls.
package com.shuyu.textutillib;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.shuyu.textutillib.listener.SpanAtUserCallBack;
import com.shuyu.textutillib.listener.SpanTopicCallBack;
import com.shuyu.textutillib.model.TopicModel;
import com.shuyu.textutillib.model.UserModel;

import java.util.List;

/**
 * A TextView showing text in which every "@name" of a given user and every "#name#" of a given
 * topic is a coloured, tappable span that reports that user or topic to its callback.
 */
public class RichTextView extends TextView {
    private int atColor = Color.BLUE;
    private int topicColor = Color.BLUE;
    private SpanAtUserCallBack spanAtUserCallBack;
    private SpanTopicCallBack spanTopicCallBack;

    public RichTextView(Context context) {
        this(context, null);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAtColor(int atColor) {
        this.atColor = atColor;
    }

    public void setTopicColor(int topicColor) {
        this.topicColor = topicColor;
    }

    public void setSpanAtUserCallBackListener(SpanAtUserCallBack spanAtUserCallBack) {
        this.spanAtUserCallBack = spanAtUserCallBack;
    }

    public void setSpanTopicCallBackListener(SpanTopicCallBack spanTopicCallBack) {
        this.spanTopicCallBack = spanTopicCallBack;
    }

    public void setRichText(String text, List<UserModel> users, List<TopicModel> topics) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (users != null) {
            for (final UserModel user : users) {
                markAll(builder, "@" + user.getUser_name(), new ColoredSpan(atColor) {
                    @Override
                    public void onClick(View widget) {
                        if (spanAtUserCallBack != null) {
                            spanAtUserCallBack.onClick(widget, user);
                        }
                    }
                });
            }
        }
        if (topics != null) {
            for (final TopicModel topic : topics) {
                markAll(builder, "#" + topic.getTopicName() + "#", new ColoredSpan(topicColor) {
                    @Override
                    public void onClick(View widget) {
                        if (spanTopicCallBack != null) {
                            spanTopicCallBack.onClick(widget, topic);
                        }
                    }
                });
            }
        }
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        setText(builder);
    }

    /** Puts a copy of span's click on every occurrence of token not already covered by a span. */
    private static void markAll(SpannableStringBuilder builder, String token, ColoredSpan span) {
        String text = builder.toString();
        int from = 0;
        int index;
        while ((index = text.indexOf(token, from)) >= 0) {
            int end = index + token.length();
            if (builder.getSpans(index, end, ClickableSpan.class).length == 0) {
                builder.setSpan(span.copy(), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            from = end;
        }
    }

    /** A clickable span drawn in its colour without underline. */
    private abstract static class ColoredSpan extends ClickableSpan {
        private final int color;

        ColoredSpan(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }

        /** Another span with the same colour and click, since one span object marks one range. */
        ColoredSpan copy() {
            final ColoredSpan original = this;
            return new ColoredSpan(color) {
                @Override
                public void onClick(View widget) {
                    original.onClick(widget);
                }
            };
        }
    }
}
