/*
 * Colours given substrings of a text with one foreground colour.
 */
package sh.diqi.fadaojia.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class UiUtil {
    /**
     * Only the last occurrence of each key is coloured, found via lastIndexOf. A key missing from
     * content gives position -1, and setSpan then throws.
     */
    public static CharSequence getStyledString(int color, String content, String... keyTexts) {
        int[] poss = new int[keyTexts.length];
        for (int i = 0; i < poss.length; i++) {
            poss[i] = content.lastIndexOf(keyTexts[i]);
        }
        SpannableStringBuilder spans = new SpannableStringBuilder(content);
        for (int i = 0; i < keyTexts.length; i++) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            spans.setSpan(colorSpan, poss[i], poss[i] + keyTexts[i].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spans;
    }
}
