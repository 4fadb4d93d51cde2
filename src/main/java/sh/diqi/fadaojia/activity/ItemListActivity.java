/*
 * Hosts an order-item list screen: the item list arrives as a serializable intent extra, is kept
 * in mItemList, and is handed to OrderItemListFragment when the base class asks for its first
 * fragment. The same key also saves and restores the list across instance-state cycles.
 */
package sh.diqi.fadaojia.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.order.OrderItem;
import sh.diqi.fadaojia.fragment.order.OrderItemListFragment;

public class ItemListActivity extends BaseActivity {

    public static final String ARG_LIST = "arg_list";

    /**
     * Starts empty so a fragment built before any intent or restore still gets a non-null list; a
     * later read can replace it with null (see below).
     */
    private ArrayList<OrderItem> mItemList = new ArrayList<>();

    @Override
    protected BaseFragment getFirstFragment() {
        return OrderItemListFragment.newInstance(mItemList);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // Only reads when some extras exist; if extras exist but ARG_LIST is absent,
        // getSerializableExtra returns null and mItemList becomes null.
        if (intent.getExtras() != null)
            mItemList = (ArrayList<OrderItem>) intent.getSerializableExtra(ARG_LIST);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARG_LIST, mItemList);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this only with a non-null saved bundle, so the list written in
        // onSaveInstanceState comes back under the same key.
        mItemList = (ArrayList<OrderItem>) savedInstanceState.getSerializable(ARG_LIST);
    }

}
