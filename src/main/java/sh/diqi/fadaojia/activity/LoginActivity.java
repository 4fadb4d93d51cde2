/*
 * Drives the login, registration and password-reset flows: the intent chooses the starting page
 * and prefilled mobile number, and fragment callbacks then push the verify or password step onto
 * the stack. A successful login binds the token to the user, returns RESULT_OK and finishes.
 */
package sh.diqi.fadaojia.activity;

import android.content.Intent;
import android.os.Bundle;

import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.fragment.login.LoginFragment;
import sh.diqi.fadaojia.fragment.login.OnLoginListener;
import sh.diqi.fadaojia.fragment.login.PasswordFragment;
import sh.diqi.fadaojia.fragment.login.VerifyFragment;
import sh.diqi.fadaojia.manager.UserManager;

public class LoginActivity extends BaseActivity implements OnLoginListener {

    public static final String ARG_PAGE = "page_enum";
    public static final String ARG_MOBILE = "mobile_number";

    private String mMobile;

    private BaseFragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseFragment getFirstFragment() {
        // LoginFragment is the default, so a null or LOGIN page opens the plain login form.
        mCurrentFragment = LoginFragment.newInstance(mMobile);
        if (Page.REGISTER == mPage || Page.FORGET == mPage)
            mCurrentFragment = VerifyFragment.newInstance(mMobile, Page.REGISTER != mPage);
        return mCurrentFragment;
    }

    private Page mPage;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // A missing extra yields null, which getFirstFragment treats like LOGIN.
        mPage = (Page) intent.getSerializableExtra(ARG_PAGE);
        mMobile = intent.getStringExtra(ARG_MOBILE);
    }

    @Override
    public void onLoginSuccessful() {
        // The token is bound before RESULT_OK is set, so the caller sees a bound user when it gets
        // the result.
        UserManager.bindTokenWithUser(getApplicationContext());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onVerifyClicked(String mobile, boolean isForget) {
        // Called from the login form; mCurrentFragment always tracks the most recently pushed
        // step.
        mCurrentFragment = VerifyFragment.newInstance(mobile, isForget);
        pushFragment(mCurrentFragment);
    }

    @Override
    public void onMobileVerified(String mobile, String vcode) {
        // Called after the code is verified; the mobile and code are carried into the password
        // step.
        mCurrentFragment = PasswordFragment.newInstance(mobile, vcode);
        pushFragment(mCurrentFragment);
    }

    public enum Page {
        LOGIN, REGISTER, FORGET
    }

}
