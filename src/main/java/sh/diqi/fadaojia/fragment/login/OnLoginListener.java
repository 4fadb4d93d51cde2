/*
 * Callbacks the login screens use to hand their results to the host activity.
 */
package sh.diqi.fadaojia.fragment.login;

public interface OnLoginListener {

    void onVerifyClicked(String mobile, boolean isForgot);

    void onMobileVerified(String mobile, String code);

    void onLoginSuccessful();
}
