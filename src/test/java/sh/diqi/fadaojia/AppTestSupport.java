/*
 * Base class for Robolectric tests that drive the app's real activities against a local
 * BackendServer. Before each test a server starts and the fadaojia.api.url property points the app
 * at it. After each test the server stops, the payment SDK answers go back to unpaid, and
 * singletons are nulled by reflection. In between, tests launch activities, find and tap views by
 * their visible text, and call settle or waitUntil so the main looper runs callbacks from the
 * Api's background executor. The api helper calls the backend directly through Api.call to seed
 * users, campuses, addresses and orders.
 */
package sh.diqi.fadaojia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.data.cart.Cart;
import sh.diqi.fadaojia.data.location.Campus;
import sh.diqi.fadaojia.manager.CampusManager;
import sh.diqi.fadaojia.manager.LocationManager;
import sh.diqi.fadaojia.manager.UserManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: a fresh backend replacement per test, the app's Api pointed
 * at it, and the app's singletons dropped afterwards so that each test starts as a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestSupport {
    protected BackendServer backend;

    @Before
    public void startBackend() {
        // The URL is read from the started server rather than built here, so the property always
        // matches the address the server actually got.
        backend = BackendServer.start(0);
        System.setProperty("fadaojia.api.url", backend.baseUrl());
    }

    @After
    public void stopBackend() throws Exception {
        // The server stops first, then both SDKs' answers go back to unpaid, and each singleton's
        // static field is nulled. This way the next test sees none of this test's user, campus,
        // location, cart or EventBus subscribers.
        backend.stop();
        PayTask.testAnswerPaid(false);
        WXAPIFactory.testAnswerPaid(false);
        clearStatic(UserManager.class, "sInstance");
        clearStatic(CampusManager.class, "sInstance");
        clearStatic(LocationManager.class, "sInstance");
        clearStatic(Cart.class, "mInstance");
        clearStatic(EventBus.class, "defaultInstance");
    }

    /** Brings a fresh backend up after a test stopped the old one (a network outage). */
    protected void restartBackend() {
        // The new server starts from its own store, so a session issued by the stopped server is
        // unknown to it; the refused-session test depends on this.
        backend = BackendServer.start(0);
        System.setProperty("fadaojia.api.url", backend.baseUrl());
    }

    /** A field of the backend replacement's store ("seed", "cityById", ...), for a test that changes what it serves. */
    @SuppressWarnings("unchecked")
    protected <T> T backendData(String name) throws ReflectiveOperationException {
        // Reads BackendServer's private store, then the named field of the object held there. A
        // wrong name throws NoSuchFieldException. The object returned is the store's own, so
        // changing it changes what the backend serves.
        Field store = BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Object data = store.get(backend);
        Field field = data.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(data);
    }

    protected static void clearStatic(Class<?> cls, String name) throws Exception {
        // The name must be the declared one: Cart keeps mInstance, while the managers keep
        // sInstance.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper (and its clock) while the app's background requests answer. */
    protected static void settle() {
        // First phase: ten rounds, each advancing the looper clock by 100 ms (1 s in all) and
        // sleeping 30 ms of real time so background threads can post their results.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(30);
        }
        // on a slow machine: wait for the requests still under way and run their callbacks
        long end = System.currentTimeMillis() + 10000;
        // Second phase: loops until the Api executor is idle or 10 s have passed. Timing out does
        // not fail the test; it only stops the waiting.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        } while (apiBusy() && System.currentTimeMillis() < end);
        // One last idle runs whatever the final request posted just before the executor went idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean apiBusy() {
        try {
            // Api's private static EXECUTOR is "busy" while a task is running or queued. A
            // reflection failure becomes IllegalStateException, because settle cannot work without
            // this field.
            Field field = Api.class.getDeclaredField("EXECUTOR");
            field.setAccessible(true);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
            return executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Unlike settle, a timeout here fails the test. Each round advances the looper clock by 50
        // ms and sleeps 20 ms of real time before the condition is checked again.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent());
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through creation to resumed and visible; settle then lets the
        // requests it started get their answers.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Launches the activity that the given one started last, as Android would. */
    protected static Activity launchNext(Activity from) throws Exception {
        // Each call takes one intent off the shadow's queue. The class named by that intent's
        // component is launched with the same intent, so its extras carry over.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** The visible text of the activity's window, one view a line. */
    protected static String screenText(Activity activity) {
        List<String> lines = new ArrayList<>();
        collectText(activity.getWindow().getDecorView(), lines);
        return String.join("\n", lines);
    }

    /**
     * A view that isn't VISIBLE is skipped along with all its children, and empty texts add no
     * line. The walk is depth-first, so lines come out in layout order; buttons count too, since
     * Button is a TextView.
     */
    private static void collectText(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }

    /** The first visible view whose text is exactly the given one. */
    protected static View findText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        // On failure the message lists the whole screen text, so the report shows what was there
        // instead.
        assertNotNull("no visible \"" + text + "\" on " + activity.getClass().getSimpleName()
                + ":\n" + screenText(activity), view);
        return view;
    }

    protected static View findText(View view, String text) {
        // Depth-first search where the first match wins. The whole text must be equal, so part of
        // a label is never a match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view, or the nearest clickable parent, as a finger would, and lets the app react. */
    protected static void tap(View view) {
        View target = view;
        // Climbs to the nearest clickable ancestor, because labels often sit inside a clickable
        // layout.
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (target.getParent() instanceof android.widget.AdapterView && !target.isClickable()) {
            target = view;
        }
        // performClick returns false when no click listener ran on the target.
        if (!target.performClick()) {
            // a row of a list: the list handles the tap
            View row = view;
            while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
                row = (View) row.getParent();
            }
            if (row.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                // getPositionForView gives the row's adapter position, and the item id is looked
                // up from that position.
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
        // Settling after every tap lets the requests the tap started get their answers before the
        // test reads the screen.
        settle();
    }

    protected static void tapText(Activity activity, String text) {
        tap(findText(activity, text));
    }

    protected static String lastToast() {
        // The newest toast text Robolectric recorded, or null if none has been shown since
        // ShadowToast.reset.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Calls the backend through the app's own Api, as the app does, and waits for the answer. */
    @SuppressWarnings("unchecked")
    protected static <T> T api(String method, String path, Map<String, Object> query, Map<String, Object> body) {
        // result[0] holds data on success and result[1] the failure message. The latch blocks the
        // test thread until one of the two callbacks runs.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        Api.call(null, method, path, query, body, new Api.Callback<Object>() {
            @Override
            public void onSuccess(Object data, String next) {
                result[0] = data;
                done.countDown();
            }

            @Override
            public void onFail(String message) {
                result[1] = message;
                done.countDown();
            }
        });
        try {
            // Waits up to 10 s. No answer fails the test, and a failure message becomes an
            // AssertionError, so callers only ever receive successful data.
            if (!done.await(10, TimeUnit.SECONDS)) {
                fail("no answer to " + method + " " + path);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (result[1] != null) {
            throw new AssertionError(method + " " + path + " failed: " + result[1]);
        }
        // Unchecked cast: the caller's T must match the shape the backend returns, for example
        // List<Map> for a list.
        return (T) result[0];
    }

    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Keys and values alternate: map("a", 1, "b", 2) gives {a=1, b=2}. An odd count throws
            // ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a
            // repeated key keeps its last value.
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Chooses the first campus of the first city, as CampusFragment does once a campus is picked. */
    protected static Campus useFirstCampus() {
        // Walks the first city, its first campus, and that campus's home page with the shop
        // embedded. It then stores both campus and page in CampusManager, so activities launched
        // afterwards find a campus already chosen.
        List<Map> cities = api("GET", "cities", null, null);
        List<Map> campuses = api("GET", "cities/" + cities.get(0).get("objectId") + "/campuses", null, null);
        Campus campus = Campus.parse(campuses.get(0));
        Map page = api("GET", "pages/home", map("campuses", campus.getObjectId(), "embed", "shop"), null);
        CampusManager.instance().setCampus(campus);
        CampusManager.instance().setCampusPage(page);
        return campus;
    }

    /** The code the backend "sent by SMS" to the mobile number, read from its log. */
    protected String smsCode(String mobile) {
        String code = null;
        // Pattern.quote makes the mobile match literally. The whole log is scanned and the last
        // match kept, so after a resend the newest code wins; for example "SMS to 13900000010:
        // 482915" yields 482915.
        Pattern pattern = Pattern.compile("SMS to " + Pattern.quote(mobile) + ": (\\d+)");
        for (String line : backend.log()) {
            Matcher m = pattern.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        assertNotNull("no SMS to " + mobile, code);
        return code;
    }

    /** Registers a user at the backend (code, check, account) and signs the app in as that user. */
    protected Map signUp(String mobile, String password) {
        Map user = register(mobile, password);
        // Signs in by giving the backend's user map to UserManager.update, without going through
        // the login screen.
        UserManager.instance().update(user);
        return user;
    }

    /** Registers a user at the backend (code, check, account) without signing the app in. */
    protected Map register(String mobile, String password) {
        // Asks for a register code, verifies it using the code read from the log, and only then
        // creates the account.
        api("POST", "verifications/code", null, map("mobile", mobile, "action", "register", "type", "sms"));
        api("POST", "verifications", null,
                map("type", "sms", "mobile", mobile, "code", smsCode(mobile), "action", "register"));
        return api("POST", "users", null, map("mobile", mobile, "password", password));
    }

    /** Taps the view with this text in the dialog on top (a MaterialDialog's buttons, say). */
    protected static void tapDialogText(String text) {
        View found = findInDialogs(text);
        if (found == null) {
            fail("no dialog shows \"" + text + "\"");
        }
        tap(found);
    }

    /** The view with this text in the newest showing dialog that has one, or null. */
    protected static View findInDialogs(String text) {
        List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Searches from the newest dialog backwards and only among dialogs still showing, so a
        // dismissed dialog with the same text is passed over.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View found = dialogs.get(i).isShowing() ? findText(dialogs.get(i).getWindow().getDecorView(), text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the image of the home banner with this title. */
    protected static void tapBanner(Activity main, String title) {
        // The title's view and R.id.banner_image are looked up under the same parent, so they must
        // stay siblings in the banner layout.
        tap(((View) findText(main, title).getParent()).findViewById(R.id.banner_image));
    }

    /** Buys the item at the backend as OrderFragment submits it: checkout, an address, the first delivery slot. */
    @SuppressWarnings("unchecked")
    protected static Map placeOrder(String itemId, int count, String payKey) {
        // Checkout takes the item id as the key and the count as the value. For payKey "cash",
        // payment is switched to offline cash before ordering. An address is created only if the
        // user has none, and the first shop gets its first delivery time.
        Map checkout = api("POST", "checkout", null, map(itemId, count));
        String id = (String) checkout.get("objectId");
        if ("cash".equals(payKey)) {
            api("PUT", "checkout/" + id + "/payments/offline/cash", null, null);
        }
        List<Map> addresses = api("GET", "addresses", null, null);
        Map address = addresses.isEmpty() ? api("POST", "addresses", null,
                map("name", "张三", "mobile", "13800000000", "address", "1号楼101")) : addresses.get(0);
        String shopId = (String) ((List<Map>) checkout.get("shops")).get(0).get("objectId");
        List<String> times = api("GET", "shops/" + shopId + "/delivery", null, null);
        return api("POST", "orders/" + id, null, map("address", address.get("objectId"),
                "shops", map(shopId, map("delivery", times.get(0)))));
    }
}
