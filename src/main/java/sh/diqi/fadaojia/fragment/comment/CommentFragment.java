/*
 * Feedback screen built on the base fragment. It supplies its own layout id, relabels the
 * inherited back button and title, and turns on a right-hand text button. A click on that button
 * shows a short toast containing the handler's name.
 */
package sh.diqi.fadaojia.fragment.comment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment;

public class CommentFragment extends BaseFragment {

    @InjectView(R.id.nav_right_text_button)
    TextView mNavRightTextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment;
    }

    public static CommentFragment newInstance() {
        return new CommentFragment();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // The base setup runs first, so the inherited navigation views are prepared before their
        // text is replaced here.
        super.initView(rootView, savedInstanceState);
        mNavBackButton.setText("我");
        mNavTitle.setText("意见反馈");
        // The right text button is made visible here before its label is set, so the submit action
        // appears only on this screen's navigation bar.
        mNavRightTextButton.setVisibility(View.VISIBLE);
        mNavRightTextButton.setText("提交");
    }

    @OnClick(R.id.nav_right_text_button)
    public void onRightTextButtonClicked() {
        Toast.makeText(getActivity(), "onRightTextButtonClicked", Toast.LENGTH_SHORT).show();
    }
}
