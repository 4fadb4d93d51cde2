/*
 * Hosts the order screen: the Order comes from the intent or from saved state, and OrderFragment
 * reads and replaces it through the OrderFragmentListener getOrder and setOrder methods.
 */
package sh.diqi.fadaojia.activity;

import android.content.Intent;
import android.os.Bundle;

import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.order.Order;
import sh.diqi.fadaojia.fragment.order.OrderFragment;
import sh.diqi.fadaojia.fragment.order.OrderFragmentListener;

public class OrderActivity extends BaseActivity implements OrderFragmentListener {

    public static final String ARG_ORDER = "arg_order";

    /**
     * Single copy of the order shared with the fragment; setOrder replaces it and the next save
     * stores the replacement.
     */
    private Order mOrder;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // Extras present without ARG_ORDER leave mOrder null.
        if (intent.getExtras() != null)
            mOrder = (Order) intent.getSerializableExtra(ARG_ORDER);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring overwrites whatever handleIntent set with the last saved order.
        mOrder = (Order) savedInstanceState.getSerializable(ARG_ORDER);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARG_ORDER, mOrder);
    }

    @Override
    protected BaseFragment getFirstFragment() {
        return OrderFragment.newInstance();
    }

    @Override
    public Order getOrder() {
        return mOrder;
    }

    @Override
    public void setOrder(Order order) {
        mOrder = order;
    }

}
