/*
 * Inflates the cart layout into itself and keeps a reference to the count badge, which setQuantity
 * fills, shows or hides.
 */
package sh.diqi.fadaojia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import sh.diqi.fadaojia.R;

/**
 * Floating cart button with a count badge. The screens that hold it fly item images into it and
 * bump it with their own animations; this view only shows the count.
 */
public class FloatCart extends FrameLayout {
    private TextView mCount;

    public FloatCart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attach true makes the layout's views children of this frame, so
        // findViewById can then find the badge.
        LayoutInflater.from(context).inflate(R.layout.widget_float_cart, this, true);
        mCount = (TextView) findViewById(R.id.widget_float_cart_count);
    }

    /**
     * Shows the badge with the count, or hides it when the cart is empty.
     */
    public void setQuantity(int quantity) {
        mCount.setText(String.valueOf(quantity));
        // Zero and negative counts both hide the badge.
        mCount.setVisibility(quantity > 0 ? View.VISIBLE : View.GONE);
    }
}
