/*
 * Reuses the tab cart screen as a pushed screen: initView shows the inherited back button, and a
 * click on that button pops this fragment off the stack.
 */
package sh.diqi.fadaojia.fragment.cart;

import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.fragment.tab.TabCartFragment;

public class CartFragment extends TabCartFragment {

    public static CartFragment newInstance() {
        return new CartFragment();
    }

    @OnClick(R.id.nav_back_button)
    void onBackButtonClicked() {
        popFragment();
    }


    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // The parent setup runs before the back button's visibility is changed here.
        super.initView(rootView, savedInstanceState);

        mBackButton.setVisibility(View.VISIBLE);
    }
}
