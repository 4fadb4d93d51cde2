/*
 * Lays out tag badges side by side in one row, centred vertically. setTags empties the row, then
 * appends the view that each GoodsTagView builds, with the same gap to its right.
 */
package sh.diqi.fadaojia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A single row of tag badges, one per GoodsTagView.
 */
public class TagListView extends LinearLayout {

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Replaces the shown badges, since list rows reuse this view. Each element must be a
     * GoodsTagView.
     */
    public void setTags(List tags) {
        removeAllViews();
        // 4dp converted to pixels for this screen's density, for example 8px at xhdpi, where
        // density is 2.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        for (Object tag : tags) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Every badge gets the right-hand gap, the last one included, and the row has no gap
            // on its left.
            params.setMargins(0, 0, margin, 0);
            addView(((GoodsTagView) tag).build(getContext()), params);
        }
    }
}
