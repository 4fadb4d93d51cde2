/*
 * Activity whose first screen is the cart, which it supplies to BaseActivity as its opening
 * fragment.
 */
package sh.diqi.fadaojia.activity;

import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.fragment.cart.CartFragment;

public class CartActivity extends BaseActivity {
    @Override
    protected BaseFragment getFirstFragment() {
        return CartFragment.newInstance();
    }
}
