/*
 * Shows campus contact details and acts on taps on them. The QQ number and QQ group are copied to
 * the clipboard, the phone row opens the dialer, and the common-questions row opens a web page in
 * WebActivity. initView reads every value from the CampusManager singleton. It hides the group and
 * phone rows, along with their spacers, when that value is empty.
 */
package sh.diqi.fadaojia.fragment.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.WebActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.manager.CampusManager;
import sh.diqi.fadaojia.util.ClipBoardUtil;

public class ServiceFeedbackFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_servicefeedback;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        mNavTitle.setText("服务与反馈");

        TextView mContact = (TextView) rootView.findViewById(R.id.tv_contact);
        mContact.setText(CampusManager.instance().getCampusQQ());

        // TextUtils.isEmpty treats null and "" alike, so a missing group hides its row and spacer
        // instead of showing blank text.
        if (TextUtils.isEmpty(CampusManager.instance().getCampusQQGroup())) {
            rootView.findViewById(R.id.groupcontact_container)
                    .setVisibility(View.GONE);
            rootView.findViewById(R.id.space_group).setVisibility(View.GONE);
        } else {
            TextView mGroupContact = (TextView) rootView.findViewById(R.id.tv_group_contact);
            mGroupContact.setText(CampusManager.instance().getCampusQQGroup());
        }

        // Only visibility is handled here, because the phone text is not shown on screen; the
        // number is read again when the row is clicked.
        if (TextUtils.isEmpty(CampusManager.instance().getCampusPhone())) {
            rootView.findViewById(R.id.phone_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.space_phone).setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.contact_container, R.id.groupcontact_container, R.id.phone_container, R.id.common_container})
    void onClicked(View v) {
        // Hidden rows cannot be tapped, so the group and phone cases run only if initView found a
        // value for them.
        switch (v.getId()) {
            case R.id.contact_container:
                ClipBoardUtil.setClipText(getActivity(), CampusManager.instance().getCampusQQ());
                break;
            case R.id.groupcontact_container:
                ClipBoardUtil.setClipText(getActivity(), CampusManager.instance().getCampusQQGroup());
                break;

            case R.id.phone_container:
                // ACTION_DIAL opens the dialer with the number prefilled, for example tel:12345,
                // and does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CampusManager.instance().getCampusPhone()));
                // This flag starts the dialer activity in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case R.id.common_container:
                // The page URL and title are passed to WebActivity as the web_url and web_title
                // extras.
                Intent intent2 = new Intent(getActivity(), WebActivity.class);
                intent2.putExtra("web_url", "https://app.example/board/qa");
                intent2.putExtra("web_title", "常见问题");
                startActivity(intent2);

                break;
        }
    }
}
