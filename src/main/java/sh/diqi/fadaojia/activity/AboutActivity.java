/*
 * Activity whose first screen is the about page, which it supplies to BaseActivity as its opening
 * fragment.
 */
package sh.diqi.fadaojia.activity;

import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.fragment.about.AboutFragment;

public class AboutActivity extends BaseActivity {
    @Override
    protected BaseFragment getFirstFragment() {
        return AboutFragment.newInstance();
    }
}
