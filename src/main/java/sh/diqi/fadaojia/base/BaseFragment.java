/*
 * Base for screens that share a navigation bar: initView binds nav_bar, nav_back_button, nav_title
 * and nav_divider and can switch them to a dark style, and releaseView unbinds them. It also sets
 * the status bar background colour to match the title style, pops the fragment when the back
 * button is clicked, and reports each screen's start and end to MobclickAgent under its simple
 * class name.
 */
package sh.diqi.fadaojia.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.app.AppFragment;
import sh.diqi.fadaojia.util.MiuiStatusBarUtil;

public abstract class BaseFragment extends AppFragment {
    @InjectView(R.id.nav_bar)
    public View mNavBar;

    @InjectView(R.id.nav_back_button)
    public TextView mNavBackButton;

    @InjectView(R.id.nav_title)
    public TextView mNavTitle;

    @InjectView(R.id.nav_divider)
    public View mNavDivider;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Subclasses that override initView must call this first, because the nav fields stay null
        // until injected, and every subclass layout needs all four ids.
        ButterKnife.inject(this, view);

        // A subclass returning false from isLightTitle gets the nav_bar_bg background, white text,
        // the nav_back icon and no divider.
        if (!isLightTitle()) {
            mNavBar.setBackgroundResource(R.color.nav_bar_bg);
            mNavBackButton.setTextColor(getResources().getColor(android.R.color.white));
            mNavTitle.setTextColor(getResources().getColor(android.R.color.white));
            mNavDivider.setVisibility(View.GONE);
            mNavBackButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_back, 0, 0, 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setStatusBgViewBg();
    }

    protected void setStatusBgViewBg() {
        // Does nothing unless isMiUIV6or7 is true and the fragment is attached; the colour choice
        // follows isLightTitle, just as initView does.
        if (MiuiStatusBarUtil.isMiUIV6or7()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (!isLightTitle()) {
                    MiuiStatusBarUtil.setStatusBgViewBgColor(activity,
                            getResources().getColor(R.color.nav_bar_bg));
                } else {
                    MiuiStatusBarUtil.setStatusBgViewBgColor(activity,
                            getResources().getColor(R.color.nav_bar_bg_light_dark));
                }
            }
        }
    }

    @Override
    public void releaseView() {
        ButterKnife.reset(this);
    }

    @OnClick(R.id.nav_back_button)
    protected void onNavBackButtonClicked() {
        popFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Two fragment classes with the same simple name are reported as the same page.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    protected boolean isLightTitle() {
        return true;
    }
}
