/*
 * Generic market container: the ARG_TARGET extra picks which fragment to show (shop list, shop
 * home, goods list, goods detail or message list). handleIntent reads only the extras that target
 * needs into fields, and getFirstFragment builds the matching fragment from them.
 */
package sh.diqi.fadaojia.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.market.Item;
import sh.diqi.fadaojia.data.market.Shop;
import sh.diqi.fadaojia.fragment.market.ItemFragment;
import sh.diqi.fadaojia.fragment.market.ItemListFragment;
import sh.diqi.fadaojia.fragment.market.MessageListFragment;
import sh.diqi.fadaojia.fragment.market.ShopFragment;
import sh.diqi.fadaojia.fragment.market.ShopListFragment;

public class MarketActivity extends BaseActivity {

    public static final String TAG = "MarketActivity";

    public static final String ARG_TARGET = "arg_target";
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_PARAMS = "arg_params";
    public static final String ARG_SHOP = "arg_shop";
    public static final String ARG_OBJECT_ID = "arg_object_id";
    public static final String ARG_ITEM = "arg_item";

    /**
     * Target codes read from ARG_TARGET; they select both the extras to read and the fragment to
     * build.
     */
    public static final int TARGET_SHOP_LIST = 0;
    public static final int TARGET_SHOP_HOME = 1;
    public static final int TARGET_GOODS_LIST = 2;
    public static final int TARGET_GOODS_DETAIL = 3;
    public static final int TARGET_MESSAGE_LIST = 4;

    private int mTarget;
    private String mTitle;
    private HashMap<String, Object> mParams;
    private Shop mShop;
    private String mObjectId;
    private Item mItem;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // A missing ARG_TARGET defaults to 0, the shop list.
            mTarget = extras.getInt(ARG_TARGET, 0);
            // A missing title becomes "" so list fragments receive a non-null title when extras
            // exist.
            mTitle = extras.getString(ARG_TITLE) != null ? extras.getString(ARG_TITLE) : "";

            // Shop list, goods list and message list all read ARG_PARAMS; shop home and goods
            // detail read ARG_OBJECT_ID plus their own object.
            if (mTarget == TARGET_SHOP_LIST) {
                mParams = (HashMap<String, Object>) extras.getSerializable(ARG_PARAMS);

            } else if (mTarget == TARGET_SHOP_HOME) {
                mShop = (Shop) extras.getSerializable(ARG_SHOP);
                mObjectId = extras.getString(ARG_OBJECT_ID);

            } else if (mTarget == TARGET_GOODS_LIST) {
                mParams = (HashMap<String, Object>) extras.getSerializable(ARG_PARAMS);

            } else if (mTarget == TARGET_GOODS_DETAIL) {
                mItem = (Item) extras.getSerializable(ARG_ITEM);
                mObjectId = extras.getString(ARG_OBJECT_ID);

            } else if (mTarget == TARGET_MESSAGE_LIST) {
                mParams = (HashMap<String, Object>) extras.getSerializable(ARG_PARAMS);
            }
        }
    }

    @Override
    protected BaseFragment getFirstFragment() {
        // Chooses the fragment by mTarget, and an unknown target returns null. With no extras at
        // all, mTarget stays 0 and mTitle stays null, so ShopListFragment gets null params and a
        // null title. Target 3 builds ItemFragment from mItem and mObjectId.
        return mTarget == TARGET_SHOP_LIST ?
                ShopListFragment.newInstance(mParams, mTitle) : mTarget == TARGET_SHOP_HOME ?
                ShopFragment.newInstance(mObjectId) : mTarget == TARGET_GOODS_LIST ?
                ItemListFragment.newInstance(mParams, mTitle) : mTarget == TARGET_GOODS_DETAIL ?
                ItemFragment.newInstance(mItem, mObjectId) : mTarget == TARGET_MESSAGE_LIST ?
                MessageListFragment.newInstance(mParams, mTitle) : null;
    }

}
