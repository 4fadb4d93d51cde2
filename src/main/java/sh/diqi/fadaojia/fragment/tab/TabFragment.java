package sh.diqi.fadaojia.fragment.tab;

import sh.diqi.fadaojia.base.BaseFragment;

/**
 * Base of the main tabs. They live in MainTabBarActivity's FragmentTabHost, which is not an
 * AppActivity, so a tab must not push or pop fragments.
 */
public abstract class TabFragment extends BaseFragment {
}
