/*
 * Extends a list fragment with a floating cart and a load-more footer. The cart badge mirrors the
 * Cart singleton's count on resume and after the add-to-cart flight in startAnimation. Tapping the
 * cart opens CartActivity. The footer is appended to the list in initView, and getListData
 * switches it between hidden and loading. The Footer status setters show the finished or failed
 * states. Tapping the footer after a failure calls getListData again, starting from the number of
 * items already in the adapter.
 */
package sh.diqi.fadaojia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.CartActivity;
import sh.diqi.fadaojia.animation.PathAnimation;
import sh.diqi.fadaojia.data.cart.Cart;
import sh.diqi.fadaojia.widget.FloatCart;

/**
 * Base market list fragment with a floating cart and a load-more footer.
 */
public abstract class BaseMarketListFragment<T> extends BaseListFragment<T> {

    /**
     * Bound by the generated injector; null after reset.
     */
    @InjectView(R.id.float_cart) public FloatCart mFloatCart;

    /**
     * Created in initView, so it is null before that runs.
     */
    public Footer mFooter;

    @Override
    protected int getLayoutId() {
        // Must contain float_cart, because the injector requires it.
        return R.layout.fragment_list_market;
    }

    @OnClick(R.id.float_cart)
    public void onFloatCartClicked() {
        startActivity(new Intent(getActivity(), CartActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCartQuantity();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // mListContent is used below, after the superclass has set up the view.
        super.initView(view, savedInstanceState);

        mFooter = new Footer(getActivity());
        mFooter.setVisibility(View.GONE);
        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFooter.getStatus() == Footer.LOAD_FAIL) {
                    // The retry resumes at the current item count. With 20 items loaded this calls
                    // getListData(20, PAGE_SIZE), which takes the loading branch. Taps while the
                    // status is LOADING, LOAD_SUCCESS or the initial -1 do nothing.
                    BaseMarketListFragment.this.getListData(BaseMarketListFragment.this.getAdapter().getCount(), PAGE_SIZE);
                }
            }
        });
        // The footer's view, not the Footer wrapper, goes into the list.
        mListContent.addFooterView(mFooter.getView());
    }

    @Override
    protected void getListData(int offset, int count) {
        // No fetching happens here; only the footer state changes. A fresh load at offset 0 hides
        // the footer, and any later page shows the spinner.
        if (offset == 0) {
            mFooter.setVisibility(View.GONE);
        } else {
            mFooter.setLoadingUIStatus();
        }
    }

    public void startAnimation(ImageView imageView) {
        // The sizes are converted from dp to px: 40 for the copy, 60 for the cart icon and 120 for
        // the curve lift.
        final int bitmapSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getActivity().getResources().getDisplayMetrics());
        final int cartIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getActivity().getResources().getDisplayMetrics());
        final int curveHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getActivity().getResources().getDisplayMetrics());

        // The copy lives in the cart's parent so it draws above the list, and its coordinates are
        // taken relative to that container.
        final ImageView goods = new ImageView(getActivity());
        goods.setImageDrawable(imageView.getDrawable());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                bitmapSize,
                bitmapSize);
        ((ViewGroup) mFloatCart.getParent()).addView(goods, params);

        final int[] containerLocation = new int[2];
        ((View) mFloatCart.getParent()).getLocationInWindow(containerLocation);
        final int[] sourceLocation = new int[2];
        imageView.getLocationInWindow(sourceLocation);
        final int[] targetLocation = new int[2];
        mFloatCart.getLocationInWindow(targetLocation);
        // This centres the copy on the source. Source x 100, container x 0, width 200 and copy 80
        // give 100 + 60 = 160. The integer division runs before the conversion to float.
        float sourceX = sourceLocation[0] - containerLocation[0] + (imageView.getWidth() - bitmapSize) / 2;
        float sourceY = sourceLocation[1] - containerLocation[1] + (imageView.getHeight() - bitmapSize) / 2;
        float targetX = targetLocation[0] - containerLocation[0] + (cartIconSize - bitmapSize) / 2;
        float targetY = targetLocation[1] - containerLocation[1] + (cartIconSize - bitmapSize) / 2;

        Path path = new Path();
        path.moveTo(sourceX, sourceY);
        // The control point lies midway in x and curveHeight above the start, which makes the path
        // arc upward.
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
                // The copy is removed in any case. The rest is skipped when detached or hidden,
                // and the badge updates on the next onResume.
                ((ViewGroup) goods.getParent()).removeView(goods);
                if (getActivity() != null && isVisible()) {
                    // The cart is nudged down by 20% of its height for 100 ms. It is not held, so
                    // it returns to place.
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
        // The copy remains in the container until onAnimationEnd removes it.
        goods.startAnimation(animation);
    }

    protected void updateCartQuantity() {
        // The count comes from the shared Cart singleton; mFloatCart must be bound.
        mFloatCart.setQuantity(Cart.instance().getCount());
    }

    /**
     * Wraps the inflated footer layout and tracks which of three display states it shows.
     */
    public class Footer {

        public static final int LOADING = 0;
        public static final int LOAD_SUCCESS = 1;
        public static final int LOAD_FAIL = 2;

        private View mFooterLoadMore;
        private ProgressBar mProgressBar;
        private TextView mLoadMoreLable;

        /**
         * -1 means no state has been set yet. It matches none of the constants, so the retry click
         * ignores it.
         */
        private int mStatus = -1;

        public Footer(Context context) {
            // Inflated with a null root, so the ListView supplies the layout parameters when the
            // footer is added.
            mFooterLoadMore = LayoutInflater.from(context).inflate(R.layout.footer_loadmore, null, false);
            mProgressBar = (ProgressBar) mFooterLoadMore.findViewById(R.id.loadmore_progress);
            mLoadMoreLable = (TextView) mFooterLoadMore.findViewById(R.id.loadmore_lable);
        }

        public void setVisibility(int visibility) {
            mFooterLoadMore.setVisibility(visibility);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            mFooterLoadMore.setOnClickListener(listener);
        }

        public View getView() {
            return mFooterLoadMore;
        }

        public int getStatus() {
            return mStatus;
        }

        /**
         * Shows the spinner and the loading text, and sets status to LOADING.
         */
        public void setLoadingUIStatus() {
            mStatus = LOADING;
            mFooterLoadMore.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mLoadMoreLable.setText(R.string.msg_loading_more);
        }

        /**
         * Hides the spinner and shows the no-more text.
         */
        public void setLoadSuccessUIStatus() {
            mStatus = LOAD_SUCCESS;
            mFooterLoadMore.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mLoadMoreLable.setText(R.string.msg_no_more);
        }

        /**
         * Hides the spinner and shows the failure text. This is the only state in which a footer
         * tap retries.
         */
        public void setLoadFailUIStatus() {
            mStatus = LOAD_FAIL;
            mFooterLoadMore.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mLoadMoreLable.setText(R.string.msg_fail_load);
        }
    }
}
