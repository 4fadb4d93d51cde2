/*
 * Starts the address list as the first screen and hands it the order taken from the launching
 * intent.
 */
package sh.diqi.fadaojia.activity;

import android.content.Intent;

import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.order.Order;
import sh.diqi.fadaojia.fragment.address.AddressListFragment;

/**
 * Address list. With an "arg_order" extra a tapped address is returned to the caller as the
 * "address" extra; without it the list only manages the addresses.
 */
public class AddressActivity extends BaseActivity {
    public static final String ARG_ORDER = "arg_order";

    private Order mOrder;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // mOrder stays null when the extra is missing. getFirstFragment reads mOrder, so it only
        // sees the order if handleIntent has already run.
        mOrder = (Order) intent.getSerializableExtra(ARG_ORDER);
    }

    @Override
    protected BaseFragment getFirstFragment() {
        return AddressListFragment.newInstance(mOrder);
    }
}
