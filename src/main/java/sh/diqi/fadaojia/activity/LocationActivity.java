/*
 * Location screen whose only content is a CityFragment supplied as the base activity's first
 * fragment.
 */
package sh.diqi.fadaojia.activity;

import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.fragment.location.CityFragment;

public class LocationActivity extends BaseActivity {

    @Override
    protected BaseFragment getFirstFragment() {
        return CityFragment.newInstance();
    }

}
