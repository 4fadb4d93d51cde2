/*
 * Draws a filled circle behind the centred text of a TextView.
 */
package sh.diqi.fadaojia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView drawn on a filled circle of the colour given to setBackGroundColor.
 */
public class CircleTextView extends TextView {
    /**
     * Draws in Paint's default colour until setBackGroundColor is called.
     */
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setBackGroundColor(int color) {
        mCirclePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is drawn before super.onDraw, so the text lands on top of it. The radius is
        // half the shorter side: a view 40 by 30 pixels gets radius 15, centred at (20, 15).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mCirclePaint);
        super.onDraw(canvas);
    }
}
