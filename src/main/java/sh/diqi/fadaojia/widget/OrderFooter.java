/*
 * Holds view references for an order footer with a coupon section and a promotion section, each
 * with a hint and a non-scrolling list. The constructors only call the superclass, so the
 * ButterKnife fields stay null until injection runs against this view.
 */
package sh.diqi.fadaojia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.data.market.Tag;
import sh.diqi.fadaojia.data.order.OrderCoupon;

import uk.co.ribot.easyadapter.EasyAdapter;

public class OrderFooter extends LinearLayout{

    @InjectView(R.id.coupon_layout)
    public View mCouponLayout;
    @InjectView(R.id.coupon_hint)
    public TextView mCouponHint;
    @InjectView(R.id.coupon_badge)
    public TextView mCouponBadge;
    @InjectView(R.id.coupon_list)
    public NoScrollListView mCouponListView;

    @InjectView(R.id.promotion_layout)
    public View mPromotionLayout;
    @InjectView(R.id.promotion_hint)
    public View mPromotionHint;
    @InjectView(R.id.promotion_list)
    public NoScrollListView mPromotionListView;
    /**
     * No code here assigns the two adapters; they are public fields for other code to set.
     */
    public EasyAdapter<OrderCoupon> mCouponAdapter;
    public EasyAdapter<Tag> mPromotionAdapter;

    public OrderFooter(Context context) {
        super(context);
    }

    public OrderFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
