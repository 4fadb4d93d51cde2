/*
 * Sets single-line text with marquee ellipsizing at construction, and overrides isFocused so the
 * marquee starts without real focus.
 */
package sh.diqi.fadaojia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Single-line TextView whose text scrolls sideways as a marquee without needing focus.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
        // Marquee ellipsizing works only on a single line, so both settings are made together.
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    /**
     * A marquee only runs in a focused view, so this view always reports focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
