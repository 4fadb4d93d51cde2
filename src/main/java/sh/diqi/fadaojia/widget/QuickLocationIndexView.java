/*
 * Keeps the labels, the chosen index and a listener. onTouchEvent maps the finger's y position to
 * a slot, updates mChosen and calls invalidate, and onDraw then paints the chosen label in the
 * accent colour.
 */
package sh.diqi.fadaojia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import sh.diqi.fadaojia.R;

/**
 * Vertical index strip: the labels given to setLetters share its height evenly. Touching or
 * dragging over it reports each newly touched label; lifting the finger reports onActionUp.
 */
public class QuickLocationIndexView extends View {
    private String[] mLetters = new String[0];
    private OnTouchingLetterChangedListener mListener;
    /**
     * -1 means that no label is being touched.
     */
    private int mChosen = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 sp converted to pixels once, at construction.
     */
    private final float mTextSize;

    public QuickLocationIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The array is kept as given, and the chosen index is left unchanged.
     */
    public void setLetters(String[] letters) {
        mLetters = letters;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.length == 0) {
            return;
        }
        // A height of 520 with 26 labels gives slots 20 pixels tall.
        float slot = (float) getHeight() / mLetters.length;
        for (int i = 0; i < mLetters.length; i++) {
            mPaint.setColor(getResources().getColor(i == mChosen ? R.color.widget_accent : R.color.widget_text_light));
            // A label wider than the strip, such as a hot-city caption, is shrunk to fit.
            mPaint.setTextSize(mTextSize);
            float width = mPaint.measureText(mLetters[i]);
            // A label 48 pixels wide on a strip 24 pixels wide gets half the text size.
            if (width > getWidth() && width > 0) {
                mPaint.setTextSize(mTextSize * getWidth() / width);
            }
            // The baseline sits half a slot plus half the text size below the top of its slot:
            // with slot 20 and size 12, label 2 sits at 40 + 16 = 56.
            canvas.drawText(mLetters[i], getWidth() / 2f, slot * i + (slot + mPaint.getTextSize()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.length == 0) {
            return false;
        }
        // y 95 on a height of 520 with 26 labels gives 95 / 520 * 26 = 4.75, which becomes 4. The
        // clamp keeps drags above or below the strip on the first or last label.
        int index = (int) (event.getY() / getHeight() * mLetters.length);
        index = Math.max(0, Math.min(mLetters.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling clears the highlight, and onActionUp fires even when no
                // label changed.
                mChosen = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onActionUp();
                }
                break;
            default:
                // Only a change of slot is reported, so a drag that stays within one slot fires
                // once.
                if (index != mChosen) {
                    mChosen = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(mLetters[index]);
                    }
                }
                break;
        }
        // Consuming every event, the down included, keeps the moves and the up that follow coming
        // to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);

        void onActionUp();
    }
}
