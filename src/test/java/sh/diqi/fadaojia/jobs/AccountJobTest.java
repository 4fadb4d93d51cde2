package sh.diqi.fadaojia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.LoginActivity;
import sh.diqi.fadaojia.activity.MainTabBarActivity;
import sh.diqi.fadaojia.activity.OrdersActivity;
import sh.diqi.fadaojia.manager.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * End-to-end tests of logging in, registering and resetting a password against the backend
 * replacement. Each test types into LoginActivity's fields or the personal tab, taps, and then
 * checks the toast, whether the activity finished, UserManager's state and the backend's request
 * log. toastAfterTap returns the toast caused by one tap. requests counts log lines by prefix, so
 * comparing counts before and after a step shows whether anything was sent.
 */
public class AccountJobTest extends AppTestSupport {

    /** A session the backend refuses logs the app out and opens the login page once, however many requests fail. */
    @Test
    public void refusedSessionLogsOutAndOpensLoginOnce() {
        useFirstCampus();
        // The session from this sign-up is unknown to the restarted server, so every request
        // OrdersActivity makes is refused.
        signUp("13900000009", "secret1");
        backend.stop();
        restartBackend();

        Activity orders = launch(OrdersActivity.class);
        assertFalse(UserManager.hasLoggedIn());
        int logins = 0;
        // Drains every intent the activity started. Several refused requests may each react, but
        // the login screen must open exactly once.
        for (Intent next; (next = shadowOf(orders).getNextStartedActivity()) != null; ) {
            if (LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                logins++;
            }
        }
        assertEquals(1, logins);
    }

    /** From the personal tab the user logs in with mobile and password. */
    @Test
    public void logInFromThePersonalTab() throws Exception {
        register("13900000001", "secret1");
        useFirstCampus();
        MainTabBarActivity main = launch(MainTabBarActivity.class);
        tapText(main, "我的");
        // Drops intents started by the tab switch, so launchNext gets the screen opened by the
        // next tap.
        shadowOf(main).clearNextStartedActivities();
        tapText(main, "登录 / 注册");
        Activity login = launchNext(main);

        type(login, R.id.login_mobile, "13900000001");
        type(login, R.id.login_password, "secret1");
        tap(login.findViewById(R.id.login_button));

        // Login answers asynchronously, so the test waits for the finish before checking the toast
        // and the result code.
        waitUntil("login", login::isFinishing);
        assertEquals("登录成功", lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserManager.hasLoggedIn());
        assertEquals("13900000001", UserManager.instance().getMobilePhoneNumber());
    }

    /** "注册新账号" takes the typed number to registration; the SMS code and a password make the account. */
    @Test
    public void registerWithAnSmsCode() {
        Activity login = launch(LoginActivity.class, page(LoginActivity.Page.LOGIN));
        type(login, R.id.login_mobile, "13900000010");
        tapText(login, "注册新账号");
        findText(login, "注册");

        tapText(login, "获取验证码");
        assertEquals("验证码已发送", lastToast());
        // After a code is sent, both send buttons stay disabled for the countdown.
        assertFalse(login.findViewById(R.id.button_verify).isEnabled());
        assertFalse(login.findViewById(R.id.voice_button).isEnabled());
        type(login, R.id.verify_code, smsCode("13900000010"));
        type(login, R.id.account_password, "pass10");
        tap(login.findViewById(R.id.button_next));

        waitUntil("registration", login::isFinishing);
        assertEquals("注册成功", lastToast());
        assertEquals("13900000010", UserManager.instance().getMobilePhoneNumber());
        // Logging in at the backend with the new password proves the account uses that password
        // and is the one now signed in.
        Map user = api("PUT", "users/login", null, map("mobile", "13900000010", "password", "pass10"));
        assertEquals(UserManager.instance().getUserId(), user.get("objectId"));
    }

    /** "忘记密码" resets the password with an SMS code and leaves the user logged in. */
    @Test
    public void resetAForgottenPassword() {
        register("13900000020", "old");
        Activity login = launch(LoginActivity.class, page(LoginActivity.Page.LOGIN));
        type(login, R.id.login_mobile, "13900000020");
        tapText(login, "忘记密码");
        findText(login, "重置密码");

        tapText(login, "获取验证码");
        assertEquals("验证码已发送", lastToast());
        type(login, R.id.verify_code, smsCode("13900000020"));
        type(login, R.id.account_password, "new");
        tap(login.findViewById(R.id.button_next));

        waitUntil("reset", login::isFinishing);
        assertEquals("重置密码成功", lastToast());
        assertEquals("13900000020", UserManager.instance().getMobilePhoneNumber());
        // api throws unless the backend accepts the new password.
        api("PUT", "users/login", null, map("mobile", "13900000020", "password", "new"));
    }

    /** Login: the form checks mobile and password itself; the backend refuses unknown users and wrong passwords. */
    @Test
    public void loginRefusesBadInput() {
        register("13900000030", "right");
        Activity login = launch(LoginActivity.class, page(LoginActivity.Page.LOGIN));
        // Each row is mobile, password and expected toast. The first three rows are stopped by the
        // form, and only the last two reach the backend, which is why exactly 2 login requests are
        // counted below.
        String[][] cases = {
                {"", "right", "请输入手机号"},
                {"1390000003", "right", "手机号格式不正确"},
                {"13900000030", "", "密码不能为空"},
                {"13900000039", "right", "该手机号尚未注册"},
                {"13900000030", "wrong", "密码错误"},
        };
        for (String[] c : cases) {
            type(login, R.id.login_mobile, c[0]);
            type(login, R.id.login_password, c[1]);
            // The assertion message names the case, for example "1390000003/right", so a failure
            // shows which row broke.
            assertEquals(c[0] + "/" + c[1], c[2], toastAfterTap(login, R.id.login_button));
            assertFalse(login.isFinishing());
        }
        assertEquals(2, requests("PUT /1.0/users/login"));
        assertFalse(UserManager.hasLoggedIn());
    }

    /** Register: mobile, code and password are checked in order before anything is sent; then the backend's code check. */
    @Test
    public void registerChecksMobileCodeAndPassword() {
        register("13900000040", "taken");
        Activity login = launch(LoginActivity.class, page(LoginActivity.Page.REGISTER));
        findText(login, "注册");

        type(login, R.id.verify_mobile, "139");
        // A malformed number on next shows two toasts. lastToast holds the form's own, and
        // showedToast confirms the other one appeared too.
        assertEquals("请输入正确的手机号码", toastAfterTap(login, R.id.button_next));
        assertTrue("CheckUtil's toast too", ShadowToast.showedToast("手机号格式不正确"));
        assertEquals("手机号格式不正确", toastAfterTap(login, R.id.button_verify));

        // Verification checks sent so far; the three form errors below must not add to this count.
        int checks = requests("POST /1.0/verifications ->");
        type(login, R.id.verify_mobile, "13900000041");
        type(login, R.id.account_password, "pw");
        type(login, R.id.verify_code, "");
        assertEquals("验证码不能为空", toastAfterTap(login, R.id.button_next));
        type(login, R.id.verify_code, "12a456");
        assertEquals("验证码格式有误", toastAfterTap(login, R.id.button_next));
        type(login, R.id.verify_code, "123456");
        type(login, R.id.account_password, "");
        assertEquals("密码不能为空", toastAfterTap(login, R.id.button_next));
        assertEquals("nothing sent", checks, requests("POST /1.0/verifications ->"));

        type(login, R.id.verify_mobile, "13900000040");
        assertEquals("该手机号已注册，请直接登录", toastAfterTap(login, R.id.button_verify));
        // A refused number starts no countdown, so the send button stays enabled.
        assertTrue("no countdown after a refusal", login.findViewById(R.id.button_verify).isEnabled());

        int accounts = requests("POST /1.0/users ->");
        type(login, R.id.verify_mobile, "13900000041");
        type(login, R.id.account_password, "pw");
        assertEquals("验证码已发送", toastAfterTap(login, R.id.button_verify));
        // Picks a code sure to differ from the one sent: 111111 if the real one is 000000,
        // otherwise 000000.
        type(login, R.id.verify_code, smsCode("13900000041").equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfterTap(login, R.id.button_next));
        assertFalse(login.isFinishing());
        assertEquals("no account made", accounts, requests("POST /1.0/users ->"));
    }

    /** Reset: an unregistered number gets no code; a wrong code leaves the old password. */
    @Test
    public void resetRefusesUnknownNumberAndWrongCode() {
        register("13900000050", "old");
        Activity login = launch(LoginActivity.class, page(LoginActivity.Page.FORGET));
        findText(login, "重置密码");

        type(login, R.id.verify_mobile, "13900000051");
        assertEquals("该手机号尚未注册", toastAfterTap(login, R.id.button_verify));

        type(login, R.id.verify_mobile, "13900000050");
        assertEquals("验证码已发送", toastAfterTap(login, R.id.button_verify));
        type(login, R.id.verify_code, smsCode("13900000050").equals("000000") ? "111111" : "000000");
        type(login, R.id.account_password, "new");
        assertEquals("验证码错误", toastAfterTap(login, R.id.button_next));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.hasLoggedIn());
        // The old password still works, which shows the wrong code reset nothing.
        api("PUT", "users/login", null, map("mobile", "13900000050", "password", "old"));
    }

    private static Intent page(LoginActivity.Page page) {
        return new Intent().putExtra(LoginActivity.ARG_PAGE, page);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String toastAfterTap(Activity activity, int id) {
        // Resetting first keeps lastToast null until this tap's own toast appears; otherwise a
        // toast from an earlier step would satisfy the wait.
        ShadowToast.reset();
        tap(activity.findViewById(id));
        waitUntil("a toast", () -> lastToast() != null);
        return lastToast();
    }

    private int requests(String prefix) {
        // Counts backend log lines that start with the prefix, for example "PUT /1.0/users/login".
        return (int) backend.log().stream().filter(line -> line.startsWith(prefix)).count();
    }
}
