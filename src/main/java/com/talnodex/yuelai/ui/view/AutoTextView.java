package com.talnodex.yuelai.ui.view;

import android.content.Context;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shows as much of a text as fits in its maxLines, leaving emptyWidth pixels free
 * at the end of the last line (room for an expand arrow). The text is cut there, without "...".
 */
public class AutoTextView extends AppCompatTextView {
    private int emptyWidth;

    public AutoTextView(Context context) {
        this(context, null);
    }

    public AutoTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public int getEmptyWidth() {
        return emptyWidth;
    }

    public void setEmptyWidth(int emptyWidth) {
        this.emptyWidth = emptyWidth;
    }

    public void setAutoText(String text) {
        if (text == null) text = "";
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            // Not laid out yet: show the whole text now and fit it once the width is known.
            setText(text);
            final String pending = text;
            post(() -> {
                if (getWidth() > 0) setAutoText(pending);
            });
            return;
        }
        int maxLines = getMaxLines();
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), width).build();
        if (maxLines <= 0 || layout.getLineCount() <= maxLines && lastLineFits(layout, maxLines, width)) {
            setText(text);
            return;
        }
        int end = maxLines >= 2 ? layout.getLineEnd(maxLines - 2) : 0;
        String rest = text.substring(end);
        int newline = rest.indexOf('\n');
        if (newline >= 0) rest = rest.substring(0, newline);
        int count = getPaint().breakText(rest, true, Math.max(0, width - emptyWidth), null);
        setText(text.substring(0, end) + rest.substring(0, count));
    }

    /** Whether the line at maxLines, if the text reaches it, leaves emptyWidth free. */
    private boolean lastLineFits(StaticLayout layout, int maxLines, int width) {
        if (layout.getLineCount() < maxLines) return true;
        return layout.getLineWidth(maxLines - 1) <= width - emptyWidth;
    }
}
