/*
 * Portrait-only activity base that reads the launching intent, shows activity_base with the action
 * bar hidden, pushes the subclass's first fragment into fragment_container, and passes that
 * container and the light-dark nav bar colour to MiuiStatusBarUtil.addStatusBgView.
 */
package sh.diqi.fadaojia.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.app.AppActivity;
import sh.diqi.fadaojia.util.MiuiStatusBarUtil;

public abstract class BaseActivity extends AppActivity {

    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // handleIntent runs before the layout and the first fragment exist, so subclasses can
        // parse extras that getFirstFragment later uses.
        if (getIntent() != null) {
            handleIntent(getIntent());
        }

        setContentView(getContentViewId());

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The first fragment is pushed only while the fragment list is null; a non-null list
        // leaves the existing fragments as they are.
        if (getSupportFragmentManager().getFragments() == null) {
            BaseFragment fragment = getFirstFragment();
            if (fragment != null) {
                pushFragment(fragment);
            }
        }

        MiuiStatusBarUtil.addStatusBgView(this, findViewById(R.id.fragment_container),
                getResources().getColor(R.color.nav_bar_bg_light_dark));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_base;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    protected abstract BaseFragment getFirstFragment();
}
