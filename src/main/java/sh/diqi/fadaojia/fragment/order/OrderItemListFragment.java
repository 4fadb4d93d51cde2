/*
 * Shows a read-only list of order items that is passed in through the fragment arguments.
 * newInstance stores the list as a Serializable bundle entry. initView reads it back and hands it
 * to an EasyAdapter. Its holder class, OrderItemViewHolder, fills one row per item with the item's
 * first image, name, formatted price and count.
 */
package sh.diqi.fadaojia.fragment.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.order.OrderItem;
import sh.diqi.fadaojia.util.FormatUtil;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

public class OrderItemListFragment extends BaseFragment {

    /**
     * Starts empty, so the adapter still gets a non-null list when the fragment has no arguments.
     * Otherwise it is replaced by the argument list.
     */
    ArrayList<OrderItem> mOrderItemList = new ArrayList<>();

    @InjectView(R.id.list)
    ListView mListView;

    EasyAdapter<OrderItem> mAdapter;

    public static final String ARG_ITEMS = "arg_items";

    public static OrderItemListFragment newInstance(ArrayList<OrderItem> orderItemList) {
        OrderItemListFragment fragment = new OrderItemListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEMS, orderItemList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_item_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mNavTitle.setText("商品清单");
        // The unchecked cast relies on ARG_ITEMS holding an ArrayList<OrderItem>, which is how
        // newInstance stores it.
        if(getArguments() != null) mOrderItemList = (ArrayList<OrderItem>) getArguments().getSerializable(ARG_ITEMS);
        mAdapter = new EasyAdapter<>(getActivity(), OrderItemViewHolder.class, mOrderItemList);
        mListView.setAdapter(mAdapter);
    }

    @LayoutId(R.layout.item_list_order_item)
    public static class OrderItemViewHolder extends ItemViewHolder<OrderItem> {

        @ViewId(R.id.image)
        ImageView mImage;

        @ViewId(R.id.name)
        TextView mName;

        @ViewId(R.id.price)
        TextView mPrice;

        @ViewId(R.id.count)
        TextView mCount;

        public OrderItemViewHolder(View view) {
            super(view);
        }

        public OrderItemViewHolder(View view, OrderItem data) {
            super(view, data);
        }

        @Override
        public void onSetValues(OrderItem item, PositionInfo positionInfo) {

            // Items with no images show the image_none drawable. Otherwise only the first image
            // URL is loaded. A null image list would throw here.
            if(item.getImageList().size() == 0) {
                Picasso.with(getContext()).load(R.drawable.image_none).into(mImage);
            } else {
                Picasso.with(getContext()).load(item.getImageList().get(0)).into(mImage);
            }

            mName.setText(item.getName());
            // The price goes through FormatUtil.parseMoney and gets a yen sign in front. The count
            // shows as, for example, "× 3".
            mPrice.setText("￥" + FormatUtil.parseMoney(item.getPrice()));
            mCount.setText("× " + item.getCount());
        }
    }
}
