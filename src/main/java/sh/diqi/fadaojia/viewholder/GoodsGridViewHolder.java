/*
 * Binds one goods Item into a grid cell: thumbnail, name, tags, current price and struck-through
 * original price, and a buy button whose label and enabled state come from shop status and stock.
 * Buy taps log an analytics event and are passed to the adapter's GoodsViewHolder.ItemListener, so
 * the grid shares the list row's listener contract.
 */
package sh.diqi.fadaojia.viewholder;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.data.market.Item;
import sh.diqi.fadaojia.data.market.Tag;
import sh.diqi.fadaojia.util.FormatUtil;
import sh.diqi.fadaojia.util.ImageUtil;
import sh.diqi.fadaojia.widget.GoodsTagView;
import sh.diqi.fadaojia.widget.TagListView;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * EasyAdapter inflates this layout and injects the ViewId fields.
 */
@LayoutId(R.layout.item_grid_goods)
public class GoodsGridViewHolder extends ItemViewHolder<Item> {
    @ViewId(R.id.good_image)
    ImageView goodImage;
    @ViewId(R.id.good_name)
    TextView goodName;
    @ViewId(R.id.good_labels)
    TagListView goodLabels;
    @ViewId(R.id.price_actual)
    TextView priceActual;
    @ViewId(R.id.price_origin)
    TextView priceOrigin;
    @ViewId(R.id.buy)
    Button buyButton;

    public GoodsGridViewHolder(View view) {
        super(view);
    }

    public GoodsGridViewHolder(View view, Item item) {
        super(view, item);
    }

    /**
     * Every branch sets image, text and visibility explicitly because cells are recycled; skipping
     * one would leave the previous item's value showing.
     */
    @Override
    public void onSetValues(Item good, PositionInfo positionInfo) {
        // Only the first image is used, requested at size 160, then resized and centre-cropped to
        // the size_thumbnail dimension; an item with no images gets the local none drawable.
        if (good.getImageList().size() > 0) {
            Picasso.with(getContext())
                    .load(ImageUtil.getUrl(good.getImageList().get(0), 160))
                    .resize(getContext().getResources().getDimensionPixelSize(R.dimen.size_thumbnail), getContext().getResources().getDimensionPixelSize(R.dimen.size_thumbnail))
                    .centerCrop()
                    .placeholder(R.drawable.thumbnail_loading)
                    .error(R.drawable.thumbnail_failed)
                    .into(goodImage);
        } else {
            Picasso.with(getContext())
                    .load(R.drawable.thunbnail_none)
                    .into(goodImage);
        }
        String title = good.getName();
        if (!TextUtils.isEmpty(title))
            goodName.setText(title);
        else
            goodName.setText("");
        // With no tags the label row becomes INVISIBLE rather than GONE, so the cell's layout
        // keeps its space.
        if (good.getTagList().size() > 0) {
            goodLabels.setVisibility(View.VISIBLE);
            List labelViews = new ArrayList<>();
            for (Tag label : good.getTagList()) {
                labelViews.add(new GoodsTagView(label));
            }
            goodLabels.setTags(labelViews);
        } else {
            goodLabels.setVisibility(View.INVISIBLE);
        }

        priceActual.setText("￥" + FormatUtil.parseDouble(good.getPrice()));
        // The original price appears, struck through, only when the item has one and it differs
        // from the current price.
        if (good.isHasOrigin() && good.getOrigin() != good.getPrice()) {
            priceOrigin.setVisibility(View.VISIBLE);
            priceOrigin.setText("￥" + FormatUtil.parseDouble(good.getOrigin()));
            priceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            priceOrigin.setVisibility(View.INVISIBLE);
        }

        // Without a shop, only stock decides. With a shop, status 3 or 2 disables the button with
        // its own label before stock is checked, so such an item shows that state even at zero
        // stock.
        if (good.getShop() == null) {
            if (good.getStock() <= 0) {
                buyButton.setText("售完");
                buyButton.setEnabled(false);
            } else {
                buyButton.setText("购买");
                buyButton.setEnabled(true);
            }
        } else {
            if (good.getShop().getStatus() == 3) {
                buyButton.setText("未开通");
                buyButton.setEnabled(false);
            } else if (good.getShop().getStatus() == 2) {
                buyButton.setText("休息中");
                buyButton.setEnabled(false);
            } else if (good.getStock() <= 0) {
                buyButton.setText("售完");
                buyButton.setEnabled(false);
            } else {
                buyButton.setText("购买");
                buyButton.setEnabled(true);
            }
        }
        // A focusable button inside an adapter row takes focus from the row and blocks its item
        // clicks, so focus is turned off here.
        buyButton.setFocusable(false);
        buyButton.setFocusableInTouchMode(false);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> map = new HashMap<>();
                map.put("page", "listing");
                MobclickAgent.onEvent(getContext(), "plus_clicked", map);
                // The listener is looked up at click time, and the tap is ignored when the adapter
                // has none registered; getItem() returns the item bound when the click happens.
                GoodsViewHolder.ItemListener listener = getListener(GoodsViewHolder.ItemListener.class);
                if (listener != null) {
                    listener.onBuyButtonClicked(getItem(), goodImage);
                }
            }
        });
    }
}
