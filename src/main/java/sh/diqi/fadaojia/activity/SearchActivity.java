/*
 * Hosts search by reading a target and a search value from the intent and keeping both across
 * recreation through the saved state. Only the item target produces a fragment, a SearchFragment
 * seeded with the value. The action bar is hidden whenever it exists.
 */
package sh.diqi.fadaojia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.fragment.SearchFragment;

public class SearchActivity extends BaseActivity {
    public static final String ARG_TARGET = "search_target";
    public static final String ARG_VALUE = "search_value";

    public static final String TARGET_ITEM = "target_item";
    public static final String TARGET_POST = "target_post";

    private String mTarget;
    private String mValue;

    @Override
    protected BaseFragment getFirstFragment() {
        // TARGET_POST, a null target or any other string gives no fragment.
        return TARGET_ITEM.equals(mTarget) ? SearchFragment.newInstance(mValue) : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        Bundle args = intent.getExtras();
        if (args != null) {
            // Read through the intent rather than from args, which holds the same extras.
            mTarget = intent.getStringExtra(ARG_TARGET);
            mValue = intent.getStringExtra(ARG_VALUE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the pair written by onSaveInstanceState under the same keys, so both fields
        // must stay in step between the two methods.
        mTarget = savedInstanceState.getString(ARG_TARGET);
        mValue = savedInstanceState.getString(ARG_VALUE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(ARG_TARGET, mTarget);
        outState.putString(ARG_VALUE, mValue);
    }
}
