/*
 * Wraps a Tag and turns it into a small rounded TextView badge, styled from the tag's colour and
 * stroke flag. Nothing is cached, so each build call makes a new view.
 */
package sh.diqi.fadaojia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import sh.diqi.fadaojia.data.market.Tag;

/**
 * Describes one tag badge of an item. TagListView turns each into a view with build.
 */
public class GoodsTagView {
    private final Tag mTag;

    public GoodsTagView(Tag tag) {
        mTag = tag;
    }

    /**
     * A small badge with the tag's key: outlined with coloured text for stroked tags, filled with
     * white text otherwise. The tag colour is RGB without alpha, so it is made opaque here.
     */
    TextView build(Context context) {
        // OR-ing in the alpha byte makes the colour fully opaque whatever its top byte held:
        // 0x33AA00 becomes 0xFF33AA00.
        int color = mTag.getColor() | 0xFF000000;
        TextView view = new TextView(context);
        view.setText(mTag.getKey());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        view.setGravity(Gravity.CENTER);
        // The 2 dp padding also serves as the corner radius, for example 3 pixels on a screen of
        // density 1.5.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        view.setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(padding);
        if (mTag.isStroke()) {
            background.setColor(Color.TRANSPARENT);
            // The outline is one pixel wide and is not scaled by density.
            background.setStroke(1, color);
            view.setTextColor(color);
        } else {
            background.setColor(color);
            view.setTextColor(Color.WHITE);
        }
        view.setBackgroundDrawable(background);
        return view;
    }
}
