/*
 * Adds a floating cart to a collection fragment. Its badge shows the count held by the shared Cart
 * singleton, and tapping it opens CartActivity. The badge is refreshed on every resume and after
 * the add-to-cart flight. startAnimation copies a product image into the cart's parent container
 * and flies the copy along a quadratic curve to the cart. At the end it removes the copy, nudges
 * the cart and refreshes the badge.
 */
package sh.diqi.fadaojia.fragment;

import android.content.Intent;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.OnClick;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.CartActivity;
import sh.diqi.fadaojia.animation.PathAnimation;
import sh.diqi.fadaojia.data.cart.Cart;
import sh.diqi.fadaojia.widget.FloatCart;

/**
 * Base market collection fragment with a floating cart.
 */
public abstract class BaseMarketCollectionFragment<T> extends BaseCollectionFragment<T> {

    /**
     * Set by the generated injector and nulled by its reset, so updateCartQuantity and
     * startAnimation need the view to be bound.
     */
    @InjectView(R.id.float_cart) public FloatCart mFloatCart;

    @Override
    protected int getLayoutId() {
        // The injector requires float_cart, so this layout must contain it.
        return R.layout.fragment_collection_item;
    }

    @OnClick(R.id.float_cart)
    public void onFloatCartClicked() {
        startActivity(new Intent(getActivity(), CartActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cart counts changed while this fragment was paused show up here.
        updateCartQuantity();
    }

    public void startAnimation(ImageView imageView) {
        // Sizes are converted from dp to px for the device: a 40 dp flying copy, a 60 dp cart icon
        // square and a 120 dp curve lift. At density 2.0 these give 80, 120 and 240 px.
        final int bitmapSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getActivity().getResources().getDisplayMetrics());
        final int cartIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getActivity().getResources().getDisplayMetrics());
        final int curveHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getActivity().getResources().getDisplayMetrics());

        // The copy is added to the cart's parent so it draws over the content and shares the
        // coordinate space computed below; that parent must be a ViewGroup.
        final ImageView goods = new ImageView(getActivity());
        goods.setImageDrawable(imageView.getDrawable());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                bitmapSize,
                bitmapSize);
        ((ViewGroup) mFloatCart.getParent()).addView(goods, params);

        // Window positions are made container-relative by subtracting the container's window
        // origin.
        final int[] containerLocation = new int[2];
        ((View) mFloatCart.getParent()).getLocationInWindow(containerLocation);
        final int[] sourceLocation = new int[2];
        imageView.getLocationInWindow(sourceLocation);
        final int[] targetLocation = new int[2];
        mFloatCart.getLocationInWindow(targetLocation);
        // This centres the copy on the source. For example, a source at window x 100 inside a
        // container at x 0, 200 px wide with an 80 px copy, gives 100 + (200 - 80) / 2 = 160. The
        // integer division happens before the conversion to float.
        float sourceX = sourceLocation[0] - containerLocation[0] + (imageView.getWidth() - bitmapSize) / 2;
        float sourceY = sourceLocation[1] - containerLocation[1] + (imageView.getHeight() - bitmapSize) / 2;
        // The target is centred on a cartIconSize square at the cart's origin, not on mFloatCart's
        // measured size.
        float targetX = targetLocation[0] - containerLocation[0] + (cartIconSize - bitmapSize) / 2;
        float targetY = targetLocation[1] - containerLocation[1] + (cartIconSize - bitmapSize) / 2;

        Path path = new Path();
        path.moveTo(sourceX, sourceY);
        // The control point sits midway in x and curveHeight above the source, so the copy arcs
        // upward before it drops into the cart.
        path.quadTo((sourceX + targetX) / 2, sourceY - curveHeight, targetX, targetY);
        PathAnimation animation = new PathAnimation(path);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The copy is removed in any case. The rest is skipped once the fragment is
                // detached or hidden, and the badge waits for the next onResume.
                ((ViewGroup) goods.getParent()).removeView(goods);
                if (getActivity() != null && isVisible()) {
                    // The cart moves down by 20% of its own height over 100 ms. fillAfter is not
                    // set, so the cart snaps back when this ends.
                    TranslateAnimation cartAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0.2f);
                    cartAnimation.setDuration(100);
                    mFloatCart.startAnimation(cartAnimation);

                    updateCartQuantity();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The copy stays in the container until onAnimationEnd removes it.
        goods.startAnimation(animation);
    }

    protected void updateCartQuantity() {
        // Reads the count from the shared Cart singleton.
        mFloatCart.setQuantity(Cart.instance().getCount());
    }
}
