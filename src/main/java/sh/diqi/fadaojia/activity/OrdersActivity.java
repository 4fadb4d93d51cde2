/*
 * Shows the user's orders either as one list filtered by a single status or, when no status is
 * given, as five swipeable tabs with one tab per status. handleIntent stores the optional status
 * in mStatus. getContentViewId, getFirstFragment and onCreate all branch on whether mStatus is
 * still -1, so the tabbed layout with its pager and the single fragment are never set up together.
 */
package sh.diqi.fadaojia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.fragment.OrdersFragment;

public class OrdersActivity extends BaseActivity {
    public static final String ARG_STATUS = "ARG_STATUS";

    /**
     * -1 means no status was passed, which selects the tabbed screen.
     */
    int mStatus = -1;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        if (intent.hasExtra(ARG_STATUS)) {
            mStatus = intent.getIntExtra(ARG_STATUS, -1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This branch assumes mStatus already holds the intent value. Only the tabbed layout is
        // wired here; with a status, the single OrdersFragment from getFirstFragment fills the
        // screen instead.
        if (mStatus == -1) {
            TextView navTitle = (TextView)findViewById(R.id.nav_title);
            navTitle.setText("我的订单");

            findViewById(R.id.nav_back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            ViewPager vp = (ViewPager)findViewById(R.id.viewpager);
            OrdersPagerAdapter adapter = new OrdersPagerAdapter(getSupportFragmentManager());
            vp.setAdapter(adapter);
            TabLayout tabLayout = (TabLayout)findViewById(R.id.sliding_tabs);
            // Links tabs to pager pages, so the tab labels come from getPageTitle.
            tabLayout.setupWithViewPager(vp);
        }
    }

    @Override
    protected int getContentViewId() {
        return mStatus == -1 ? R.layout.activity_order : super.getContentViewId();
    }

    @Override
    protected BaseFragment getFirstFragment() {
        return mStatus == -1 ? null : OrdersFragment.newInstance(mStatus, true);
    }

    public static class OrdersPagerAdapter extends FragmentPagerAdapter {
        private static final String[] TITLES = {"待付款", "待处理", "配送中", "已取消", "已完成"};
        /**
         * Parallel to TITLES by index, so position 3 ("已取消") maps to status 0 and tab order
         * differs from status order. Both arrays must stay the same length, because PAGE_COUNT is
         * taken from TITLES.
         */
        private static final int[] STATUS = {1, 2, 3, 0, 4};

        final int PAGE_COUNT = TITLES.length;

        public OrdersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // The flag passed is false for these tabs and true in the single-status screen.
            return OrdersFragment.newInstance(STATUS[position], false);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
