/*
 * Base activity whose fragments are pushed by replacing the container's content and popped through
 * the support back stack, with Back sent through the same pop logic.
 */
package sh.diqi.fadaojia.app;

import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts a stack of AppFragments in getFragmentContainerId(). Every pushed fragment, the first one
 * included, goes on the back stack, so popping the last entry finishes the activity instead of
 * leaving it empty.
 */
public abstract class AppActivity extends AppCompatActivity {

    protected abstract int getContentViewId();

    protected abstract int getFragmentContainerId();

    public void pushFragment(AppFragment fragment) {
        // A null fragment does nothing. The tag is the simple class name, so pushing the same
        // class twice gives two entries with the same tag.
        if (fragment == null) {
            return;
        }
        String tag = fragment.getClass().getSimpleName();
        // commitAllowingStateLoss lets a push go through even after the state was saved, but such
        // a push can be missing when the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(getFragmentContainerId(), fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void popFragment() {
        // At least two entries are needed because the first fragment is on the back stack too.
        // Popping the only entry would leave the container empty, so the activity finishes
        // instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        popFragment();
    }

    @Override
    public Resources getResources() {
        // appcompat 23.2.1's TintResources adds nothing on API 21+ and breaks class-loaded
        // framework drawables under Robolectric.
        return getBaseContext() != null ? getBaseContext().getResources() : super.getResources();
    }
}
