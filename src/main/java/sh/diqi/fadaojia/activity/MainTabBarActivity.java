/*
 * Main screen of the app: a FragmentTabHost with four tabs whose built-in tab widget is hidden and
 * replaced by a custom bar of icon and label pairs. The bar and the host stay in sync through
 * setCurrentTab. On creation it restores the selected tab, batch-loads campus home data into
 * CampusManager, and starts an update check that records an update flag in Badge. While resumed,
 * it listens on EventBus for cart and personal-tab events. A double back press within two seconds
 * exits the process.
 */
package sh.diqi.fadaojia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.data.Badge;
import sh.diqi.fadaojia.data.cart.Cart;
import sh.diqi.fadaojia.fragment.main.MainPersonalFragment;
import sh.diqi.fadaojia.fragment.tab.TabCartFragment;
import sh.diqi.fadaojia.fragment.tab.TabMainFragment;
import sh.diqi.fadaojia.fragment.tab.TabMarketFragment;
import sh.diqi.fadaojia.manager.CampusManager;
import sh.diqi.fadaojia.manager.UserManager;
import sh.diqi.fadaojia.util.MiuiStatusBarUtil;
import sh.diqi.fadaojia.util.events.EventGoodsDropInCart;
import sh.diqi.fadaojia.util.events.EventUpdateCartQuantity;
import sh.diqi.fadaojia.util.events.EventUpdatePersonalTab;

public class MainTabBarActivity extends FragmentActivity {

    public static String TAG = "MainTabBarActivity";

    /**
     * TABS and CLASSES are parallel arrays: index i is both the tab id passed to setCurrentTab and
     * the position used by the clicked* methods (0 main, 1 market, 2 cart, 3 personal).
     */
    private static final String[] TABS = {"MAIN", "MARKET", "CART", "PERSONAL"};
    private static final Class[] CLASSES = {TabMainFragment.class, TabMarketFragment.class, TabCartFragment.class, MainPersonalFragment.class};

    @InjectView(android.R.id.tabhost)
    FragmentTabHost tabHost;

    @InjectView(R.id.iv_main)
    ImageView ivMain;
    @InjectView(R.id.tv_main)
    TextView tvMain;

    @InjectView(R.id.iv_market)
    ImageView ivMarket;
    @InjectView(R.id.tv_market)
    TextView tvMarket;

    @InjectView(R.id.iv_cart)
    ImageView ivCart;
    @InjectView(R.id.tv_cart)
    TextView tvCart;

    @InjectView(R.id.iv_personal)
    ImageView ivPersonal;
    @InjectView(R.id.tv_personal)
    TextView tvPersonal;

    @InjectView(R.id.cart_quantity)
    TextView mCartQuantity;
    @InjectView(R.id.cart_container)
    RelativeLayout mCartContainer;

    @OnClick(R.id.frame_main)
    public void clickedMain() {
        setCurrentTab(0);
    }

    @OnClick(R.id.frame_market)
    public void clickedMarket() {
        setCurrentTab(1);
    }

    @OnClick(R.id.frame_cart)
    public void clickedCart() {
        setCurrentTab(2);
    }

    @OnClick(R.id.frame_personal)
    public void clickedPersonal() {
        setCurrentTab(3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tabbar);
        ButterKnife.inject(this);

        // setup must precede addTab, and the tab content container is the framework id
        // android.R.id.tabcontent.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        // The stock tab widget is hidden because the custom icon bar drives tab selection.
        tabHost.getTabWidget().setVisibility(View.GONE);

        for (int i = 0; i < TABS.length; i++)
            tabHost.addTab(tabHost.newTabSpec(TABS[i]).setIndicator(TABS[i]), CLASSES[i], null);

        // Restores the tab saved under "tab" in onSaveInstanceState; on a fresh start the host
        // keeps its first added tab.
        if (savedInstanceState != null)
            setCurrentTab(savedInstanceState.getInt("tab"));

        // Does nothing until a campus id exists; otherwise it fetches the home data described in
        // updateCampusData.
        updateCampusData();

        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateUIStyle(UpdateStatus.STYLE_DIALOG);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
                // Falls back to a fresh Badge when loading gives null, so the flag can always be
                // set and saved.
                Badge badge = new Badge().load();
                if (badge == null)
                    badge = new Badge();

                // Yes sets "update" to 1 and No sets it to 0; any other status leaves the loaded
                // value, which is still saved and refreshed.
                switch (updateStatus) {
                    case UpdateStatus.Yes: // has update
                        if (MainTabBarActivity.this != null) UmengUpdateAgent.showUpdateDialog(MainTabBarActivity.this, updateResponse);
                        badge.set("update", 1);
                        break;
                    case UpdateStatus.No:

                        badge.set("update", 0);
                        break;
                }
                badge.save();
                updatePersonalStatus();
            }
        });
        UmengUpdateAgent.update(this);

        // Resets the "ongoing" flag in the private "api" preferences to false each time this
        // activity is created.
        getSharedPreferences("api", Activity.MODE_PRIVATE).edit().putBoolean("ongoing", false).apply();

        UserManager.bindTokenWithUser(getApplicationContext());

        MobclickAgent.openActivityDurationTrack(false);

        MiuiStatusBarUtil.addStatusBgView(this, findViewById(R.id.activity_tabbar), getResources().getColor(R.color.nav_bar_bg));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the user is sent to city selection again until CampusManager has
        // a campus id.
        if (CampusManager.instance().getCampusId() == null)
            startActivity(new Intent(this, LocationActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cart badge and personal status are refreshed before registering, covering changes made
        // while this activity was paused.
        updateCartQuantity();
        updatePersonalStatus();

        // Registration here is paired with unregister in onPause, so events are delivered only
        // while the activity is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", tabHost.getCurrentTab());
    }

    /**
     * Sends three GET requests in one batch call. Responses are read by position, so index 0 is
     * home, 1 is lottery and 2 is homepage items, matching the order they are added to requests.
     * Each part is stored in CampusManager only if it parsed to non-null. The refresh event is
     * posted even when every part failed to parse. A failed call is silently ignored.
     */
    private void updateCampusData() {
        if (CampusManager.instance().getCampusId() == null) return;

        // batch home, lottery, item
        Map<String, Object> home = new HashMap<>();
        home.put("method", "GET");
        home.put("path", Api.makeBatchPath(String.format("pages/home?campuses=%s&embed=shop", CampusManager.instance().getCampusId())));

        Map<String, String> lottery = new HashMap<>();
        lottery.put("method", "GET");
        lottery.put("path", Api.makeBatchPath("lotteries/meta"));

        Map<String, String> homeItems = new HashMap<>();
        homeItems.put("method", "GET");
        homeItems.put("path", Api.makeBatchPath(String.format("items/homepage?campus=%s&embed=shop", CampusManager.instance().getCampusId())));

        List<Map> requests = new ArrayList<>();
        requests.add(home);
        requests.add(lottery);
        requests.add(homeItems);
        Api.callBatch(null, requests, new Api.Callback<List<Map>>() {
            @Override
            public void onSuccess(List<Map> responseList, String next) {
                Map homeMap = Api.parseBatchBody(responseList, 0);
                if (homeMap != null)
                    CampusManager.instance().setCampusPage(homeMap);

                Map lotteryMap = Api.parseBatchBody(responseList, 1);
                if (lotteryMap != null)
                    CampusManager.instance().setCampusLottery(lotteryMap);

                List<Map> items = Api.parseBatchBodyToList(responseList, 2);
                if (items != null)
                    CampusManager.instance().setCampusHomeItems(items);

                EventBus.getDefault().post(new TabMainFragment.EventRefreshHome());
            }

            @Override
            public void onFail(String message) {}
        });
    }

    public void onEvent(EventGoodsDropInCart event) {
        // Moves the cart container down by 20% of its own height (for example, 10 px for a 50 px
        // container) over 100 ms. With no fill-after, it snaps back when the animation ends.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.2f);
        animation.setDuration(100);
        mCartContainer.startAnimation(animation);
        updateCartQuantity();
    }

    public void onEvent(EventUpdateCartQuantity event) {
        updateCartQuantity();
    }

    public void onEvent(EventUpdatePersonalTab event) {
        updatePersonalStatus();
    }

    private void updatePersonalStatus() {
        UserManager.instance().isNeedSignIn();
    }

    /**
     * Returns early when the tab is already selected. Otherwise it switches the host, then gives
     * the chosen index its "2" drawable and selected color and gives the other three their "1"
     * drawable and unselected color.
     */
    private void setCurrentTab(int tabId) {
        if (tabId == tabHost.getCurrentTab())
            return;

        tabHost.setCurrentTab(tabId);

        int checkedColor = getResources().getColor(R.color.font_tab_bar_selected);
        int uncheckedColor = getResources().getColor(R.color.font_tab_bar_unselected);

        ivMain.setImageResource(tabId == 0 ? R.drawable.tab_bar_home2 : R.drawable.tab_bar_home1);
        tvMain.setTextColor(tabId == 0 ? checkedColor : uncheckedColor);

        ivMarket.setImageResource(tabId == 1 ? R.drawable.tab_bar_category2 : R.drawable.tab_bar_category1);
        tvMarket.setTextColor(tabId == 1 ? checkedColor : uncheckedColor);

        ivCart.setImageResource(tabId == 2 ? R.drawable.tab_bar_cart2 : R.drawable.tab_bar_cart1);
        tvCart.setTextColor(tabId == 2 ? checkedColor : uncheckedColor);

        ivPersonal.setImageResource(tabId == 3 ? R.drawable.tab_bar_personal2 : R.drawable.tab_bar_personal1);
        tvPersonal.setTextColor(tabId == 3 ? checkedColor : uncheckedColor);
    }

    private void updateCartQuantity() {
        // INVISIBLE keeps the badge's layout space, so the cart icon does not shift when the count
        // goes from 0 to 1.
        if (Cart.instance().getCount() == 0)
            mCartQuantity.setVisibility(View.INVISIBLE);
        else {
            mCartQuantity.setVisibility(View.VISIBLE);
            mCartQuantity.setText(String.valueOf(Cart.instance().getCount()));
        }
    }

    //记录用户首次点击返回键的时间
    private long mExitTime = 0;

    /**
     * The first back press, or any press more than 2000 ms after the last recorded one, shows a
     * toast and records the time; a press within 2000 ms reports the kill to MobclickAgent and
     * exits. For example, presses at t=10000 and t=11500 differ by 1500 ms, so the second one
     * exits. Returning true consumes the back key, and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出发到家", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                MobclickAgent.onKillProcess(this);
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
