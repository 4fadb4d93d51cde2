/*
 * Holds the shop views and the row of category tabs. build makes the tabs from a Shop, update
 * fills the name, description and logo, and select is the one place that changes the current tab.
 * Each tab carries its Category in its view tag, which select reads back to compare ids. A tab
 * click selects the tab and tells the listener, and the detail button only forwards to the
 * listener.
 */
package sh.diqi.fadaojia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.data.market.Category;
import sh.diqi.fadaojia.data.market.Shop;

/**
 * List header of a shop: its logo, name and description, a detail button, and a row of category
 * tabs led by an "all" tab whose category has a null id. The fields are null until
 * ShopHeader$$ViewInjector.inject fills them; build and update need them.
 */
public class ShopHeader extends LinearLayout {

    @InjectView(R.id.shop_logo)
    public ImageView mShopLogo;
    @InjectView(R.id.shop_name)
    public TextView mShopName;
    @InjectView(R.id.shop_desc)
    public TextView mShopDesc;
    @InjectView(R.id.category_layout)
    public LinearLayout mCategoryLayout;

    private ShopHeaderListener mListener;
    /**
     * The id of the selected tab. It is compared with TextUtils.equals, so two nulls match.
     */
    private String mCurrentCategoryId;

    public ShopHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ShopHeaderListener listener) {
        mListener = listener;
    }

    /**
     * Bound by the injector to the shop_detail view, and does nothing when no listener is set.
     */
    @OnClick(R.id.shop_detail)
    void onDetailClicked() {
        if (mListener != null) {
            mListener.onDetailClicked();
        }
    }

    /**
     * Builds one tab per category of the shop and marks the current one; a null id marks "all".
     */
    public void build(Shop shop, String currentCategoryId) {
        // The old tabs are removed first, so calling build again does not duplicate them.
        mCategoryLayout.removeAllViews();
        // The "all" category is built from a map that holds only a name.
        Map<String, Object> all = new HashMap<>();
        all.put("name", getResources().getString(R.string.widget_shop_all));
        // The "all" tab is always the first child.
        addTab(Category.parse(all));
        for (Category category : shop.getCategoryList()) {
            addTab(category);
        }
        // Selection runs once every tab exists. An id that matches no tab leaves every tab
        // unselected.
        select(currentCategoryId);
    }

    /**
     * Shows the shop's name, description and logo.
     */
    public void update(Shop shop) {
        mShopName.setText(shop.getName());
        mShopDesc.setText(shop.getDesc());
        // Picasso rejects an empty path, so a shop without a logo keeps the placeholder.
        if (TextUtils.isEmpty(shop.getLogo())) {
            mShopLogo.setImageResource(R.drawable.thumbnail_loading);
        } else {
            Picasso.with(getContext()).load(shop.getLogo()).placeholder(R.drawable.thumbnail_loading).error(R.drawable.thumbnail_failed).into(mShopLogo);
        }
    }

    private void addTab(final Category category) {
        // 12 dp of side padding, for example 24 pixels at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        TextView tab = new TextView(getContext());
        tab.setText(category.getName());
        // select reads this Category back from the tag.
        tab.setTag(category);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the tab already shown changes nothing.
                if (TextUtils.equals(category.getObjectId(), mCurrentCategoryId)) {
                    return;
                }
                select(category.getObjectId());
                if (mListener != null) {
                    // The listener is told after the tabs are recoloured.
                    mListener.onCategoryChoosed(category);
                }
            }
        });
        // Tabs are as wide as their text and fill the height of the row.
        mCategoryLayout.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void select(String categoryId) {
        mCurrentCategoryId = categoryId;
        for (int i = 0; i < mCategoryLayout.getChildCount(); i++) {
            // The cast relies on every child of the row being a tab made by addTab.
            TextView tab = (TextView) mCategoryLayout.getChildAt(i);
            boolean selected = TextUtils.equals(((Category) tab.getTag()).getObjectId(), categoryId);
            tab.setSelected(selected);
            // The selected tab gets the accent colour, and every other tab the dark text colour.
            tab.setTextColor(getResources().getColor(selected ? R.color.widget_accent : R.color.widget_text_dark));
        }
    }

    public interface ShopHeaderListener {
        void onCategoryChoosed(Category category);

        void onDetailClicked();
    }
}
