/*
 * Starts the voucher list as the first screen, filtered by a flag taken from the launching intent.
 */
package sh.diqi.fadaojia.activity;

import android.content.Intent;

import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.fragment.voucher.VoucherListFragment;

/**
 * The voucher list: valid vouchers unless the "voucher_valid" extra is false.
 */
public class VoucherActivity extends BaseActivity {
    public static final String ARG_VALID = "voucher_valid";

    private boolean mValid = true;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // A missing extra gives true, the same as the field's default, so the list shows valid
        // vouchers either way.
        mValid = intent.getBooleanExtra(ARG_VALID, true);
    }

    @Override
    protected BaseFragment getFirstFragment() {
        return VoucherListFragment.newInstance(mValid);
    }
}
