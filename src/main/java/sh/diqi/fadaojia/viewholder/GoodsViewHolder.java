/*
 * Binds one goods Item into a list row with the same rules as the grid cell: first image as
 * thumbnail, name, tags, price with an optional struck-through original, and a buy button driven
 * by shop status and stock. It also declares ItemListener, the callback both goods holders look up
 * from the adapter when buy is tapped.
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

@LayoutId(R.layout.item_list_good)
public class GoodsViewHolder extends ItemViewHolder<Item> {
    /**
     * Receives the tapped item together with the row's thumbnail ImageView.
     */
    public interface ItemListener {
        void onBuyButtonClicked(Item item, ImageView image);
    }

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
    @ViewId(R.id.good_buy)
    Button goodBuy;

    public GoodsViewHolder(View view) {
        super(view);
    }

    public GoodsViewHolder(View view, Item item) {
        super(view, item);
    }

    /**
     * Called on each bind, possibly with a recycled row, so every view is reset in every branch
     * rather than only when data is present.
     */
    @Override
    public void onSetValues(Item good, PositionInfo positionInfo) {
        // The image URL comes from ImageUtil.getUrl with 160; Picasso shows the loading drawable
        // meanwhile and the failed drawable on error.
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
        // A null or empty name clears the text instead of leaving the recycled row's old name.
        if (!TextUtils.isEmpty(title))
            goodName.setText(title);
        else
            goodName.setText("");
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
        // Example: price 8 with origin 10 shows the origin struck through; an origin equal to the
        // price, or no origin, hides it while keeping its space.
        if (good.isHasOrigin() && good.getOrigin() != good.getPrice()) {
            priceOrigin.setVisibility(View.VISIBLE);
            priceOrigin.setText("￥" + FormatUtil.parseDouble(good.getOrigin()));
            priceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            priceOrigin.setVisibility(View.INVISIBLE);
        }

        if (good.getShop() == null) {
            if (good.getStock() <= 0) {
                goodBuy.setText("售完");
                goodBuy.setEnabled(false);
            } else {
                goodBuy.setText("购买");
                goodBuy.setEnabled(true);
            }
        } else {
            // Shop status is checked before stock: status 3 and 2 each disable the button with
            // their own label; otherwise stock of zero or below means sold out.
            if (good.getShop().getStatus() == 3) {
                goodBuy.setText("未开通");
                goodBuy.setEnabled(false);
            } else if (good.getShop().getStatus() == 2) {
                goodBuy.setText("休息中");
                goodBuy.setEnabled(false);
            } else if (good.getStock() <= 0) {
                goodBuy.setText("售完");
                goodBuy.setEnabled(false);
            } else {
                goodBuy.setText("购买");
                goodBuy.setEnabled(true);
            }
        }
        // Keeping the button non-focusable lets the row still receive list item clicks.
        goodBuy.setFocusable(false);
        goodBuy.setFocusableInTouchMode(false);
        goodBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap reports the plus_clicked event with page=listing through Umeng before
                // calling the listener, even if no listener is set.
                HashMap<String, String> map = new HashMap<>();
                map.put("page", "listing");
                MobclickAgent.onEvent(getContext(), "plus_clicked", map);
                ItemListener listener = getListener(ItemListener.class);
                if (listener != null) {
                    listener.onBuyButtonClicked(getItem(), goodImage);
                }
            }
        });
    }
}
