/*
 * Order result screen whose only content is an OrderResultFragment supplied as the base activity's
 * first fragment.
 */
package sh.diqi.fadaojia.activity;

import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.fragment.orderresult.OrderResultFragment;

public class OrderResultActivity extends BaseActivity {

    @Override
    protected BaseFragment getFirstFragment() {
        return OrderResultFragment.newInstance();
    }

}
