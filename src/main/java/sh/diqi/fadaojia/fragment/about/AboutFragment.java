/*
 * Shows the app's version on the about screen and lets the user ask for an update check. initView
 * sets the nav title and the version label once the views are bound. A check-version click opens a
 * progress dialog, configures the update agent, registers a listener and then forces a check. The
 * check's result closes the dialog and shows either the update dialog or a toast.
 */
package sh.diqi.fadaojia.fragment.about;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.util.DeviceUtil;
import sh.diqi.fadaojia.widget.ProgressHUD;

public class AboutFragment extends BaseFragment {
	@InjectView(R.id.version)
	TextView mVersion;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_about;
	}

	public static AboutFragment newInstance() {
		return new AboutFragment();
	}

	@OnClick(R.id.check_version)
	public void onCheckVersionClicked() {
		// The listener below dismisses this dialog whatever the status is, so it must exist before
		// the check starts.
		final ProgressHUD dialog = ProgressHUD.show(getActivity(), "正在获取版本");
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateUIStyle(UpdateStatus.STYLE_DIALOG);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {

				dialog.dismiss();
				switch (updateStatus) {
				case UpdateStatus.Yes: // has update
					// The check returns asynchronously and the fragment may be detached by then,
					// so a null activity skips the UI step.
					if (getActivity() != null) {
						UmengUpdateAgent.showUpdateDialog(getActivity(),
								updateInfo);
					}
					break;
				case UpdateStatus.No: // has no update
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "当前已是最新版本",
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.forceUpdate(getActivity());
	}

	@Override
	protected void initView(View root, Bundle savedInstanceState) {
		super.initView(root, savedInstanceState);
		mNavTitle.setText("关于");
		String version = DeviceUtil.getVersion(getActivity());
		// A null or empty version hides the label with INVISIBLE, which keeps its layout space. A
		// version of 1.2 is shown as v1.2.
		if (!TextUtils.isEmpty(version)) {
			mVersion.setVisibility(View.VISIBLE);
			mVersion.setText("v" + version);
		} else {
			mVersion.setVisibility(View.INVISIBLE);
		}
	}
}
