/*
 * Opens the service feedback screen, using a new ServiceFeedbackFragment as its first fragment.
 */
package sh.diqi.fadaojia.activity;

import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.fragment.feedback.ServiceFeedbackFragment;

public class ServiceFeedbackActivity extends BaseActivity {
    @Override
    protected BaseFragment getFirstFragment() {
        return new ServiceFeedbackFragment();
    }
}
