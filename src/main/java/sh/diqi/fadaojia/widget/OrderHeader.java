/*
 * Holds view references for an order header with an address block (name, mobile, address text) and
 * a payment row. The constructors only call the superclass, so these injected fields stay null
 * until ButterKnife binds them.
 */
package sh.diqi.fadaojia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;

import sh.diqi.fadaojia.R;

public class OrderHeader extends LinearLayout {

    @InjectView(R.id.address_layout)
    public View mAddressLayout;
    @InjectView(R.id.address_hint)
    public View mAddressHint;
    @InjectView(R.id.address_content)
    public View mAddressContent;
    @InjectView(R.id.name)
    public TextView mName;
    @InjectView(R.id.mobile)
    public TextView mMobile;
    @InjectView(R.id.address)
    public TextView mAddress;

    @InjectView(R.id.payment_layout)
    public View mPaymentLayout;
    @InjectView(R.id.payment)
    public TextView mPayment;

    public OrderHeader(Context context) {
        super(context);
    }

    public OrderHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
