/*
 * Shows a list of home items and handles their buy buttons. A buy click sends a PUT to the cart
 * API behind a progress dialog. On success it updates the Cart count and flies a copy of the item
 * image to a target view in the parent fragment, then posts EventGoodsDropInCart when the flight
 * ends. Copies in flight are tracked in mAnimationViewList, so onStart can clear any that were
 * never removed. The fragment listens on the EventBus only between onStart and onStop, and an
 * EventRefreshHomeItems reloads the list from CampusManager.
 */
package sh.diqi.fadaojia.fragment;

import android.content.Intent;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.MarketActivity;
import sh.diqi.fadaojia.animation.PathAnimation;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.data.cart.Cart;
import sh.diqi.fadaojia.data.market.Item;
import sh.diqi.fadaojia.manager.CampusManager;
import sh.diqi.fadaojia.util.events.EventGoodsDropInCart;
import sh.diqi.fadaojia.viewholder.GoodsViewHolder;
import sh.diqi.fadaojia.widget.ProgressHUD;

import uk.co.ribot.easyadapter.EasyAdapter;

public class HomeItemsFragment extends Fragment {

    private ListView mItemsList;
    /**
     * Backed directly by mHomeItems, so changes to that list need notifyDataSetChanged.
     */
    private EasyAdapter mItemsAdapter;

    private RelativeLayout mListContainer;

    private View mRootView;

    private List<Item> mHomeItems = new ArrayList<>();
    /**
     * Holds image copies still on screen. onAnimationEnd removes finished ones, and onStart clears
     * any left behind.
     */
    List<View> mAnimationViewList = new ArrayList<>();

    GoodsViewHolder.ItemListener mItemListener = new GoodsViewHolder.ItemListener() {
        @Override
        public void onBuyButtonClicked(Item item, final ImageView source) {
            // The dialog is dismissed in both onSuccess and onFail.
            final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");
            Api.call(getActivity(), "PUT",
                    String.format("cart/shops/%s/items/%s", item.getShop().getObjectId(), item.getObjectId()), null, null,
                    new Api.Callback<Map>() {
                        @Override
                        public void onSuccess(Map map, String next) {
                            dialog.dismiss();
                            // The count is updated before the detach check, so the Cart stays
                            // current even if the view work is skipped.
                            Cart.instance().updateCount(map);
                            // A late reply after the fragment lost its activity or view does no
                            // view work.
                            if (getActivity() == null || mRootView == null) {
                                return;
                            }

                            final int bitmapSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getActivity().getResources().getDisplayMetrics());
                            final int curveHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getActivity().getResources().getDisplayMetrics());

                            final ImageView goods = new ImageView(getActivity());
                            goods.setBackgroundColor(0xffff0000);
                            goods.setImageDrawable(source.getDrawable());
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    bitmapSize,
                                    bitmapSize);
                            // Added to mListContainer so the copy draws over the list; the copy's
                            // coordinates are relative to this container.
                            mListContainer.addView(goods, params);
                            mAnimationViewList.add(goods);

                            final int[] containerLocation = new int[2];
                            mListContainer.getLocationInWindow(containerLocation);
                            final int[] sourceLocation = new int[2];
                            source.getLocationInWindow(sourceLocation);
                            final int[] targetLocation = new int[2];
                            // The target is looked up in the parent fragment's view, so this
                            // fragment must be nested in one whose view holds R.id.target.
                            getParentFragment().getView().findViewById(R.id.target).getLocationInWindow(targetLocation);
                            float sourceX = sourceLocation[0] - containerLocation[0] + (source.getWidth() - bitmapSize) / 2;
                            float sourceY = sourceLocation[1] - containerLocation[1] + (source.getHeight() - bitmapSize) / 2;
                            // The copy is centred on the target's left edge and aligned to its
                            // top. With an 80 px copy the x offset is (0 - 80) / 2 = -40.
                            float targetX = targetLocation[0] - containerLocation[0] + (0 - bitmapSize) / 2;
                            float targetY = targetLocation[1] - containerLocation[1];

                            Path path = new Path();
                            path.moveTo(sourceX, sourceY);
                            // The control point is midway in x and curveHeight above the start,
                            // giving an upward arc.
                            path.quadTo((sourceX + targetX) / 2, sourceY - curveHeight, targetX, targetY);
                            PathAnimation animation = new PathAnimation(path);
                            animation.setDuration(500);
                            animation.setInterpolator(new LinearInterpolator());
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The event is posted even when the fragment has lost its
                                    // activity or view.
                                    EventBus.getDefault().post(new EventGoodsDropInCart());
                                    if (getActivity() == null || mRootView == null) {
                                        return;
                                    }
                                    mListContainer.removeView(goods);
                                    // The copy must leave the list too, or onStart would try to
                                    // remove it again.
                                    mAnimationViewList.remove(goods);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            goods.startAnimation(animation);
                        }

                        @Override
                        public void onFail(String msgOrRes) {
                            dialog.dismiss();
                            // No toast once the fragment is detached.
                            if (getActivity() == null) {
                                return;
                            }
                            Toast.makeText(getActivity(), msgOrRes, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    };

    /**
     * The root view is cached, so the views, adapter and listeners are built only on the first
     * call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment only once and reuse the cached root view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_home_items, container, false);
            mItemsList = (ListView) mRootView.findViewById(R.id.homeItems);
            mListContainer = (RelativeLayout) mRootView.findViewById(R.id.listContainer);

            init();
        }
        return mRootView;
    }

    private void init() {
        // Each row gets mItemListener, which is how the buy buttons reach the cart call above.
        mItemsAdapter = new EasyAdapter<>(getActivity(), GoodsViewHolder.class, mHomeItems, mItemListener);
        mItemsList.setAdapter(mItemsAdapter);
        mItemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent's adapter, which holds the Item for that
                // row.
                Item item = (Item) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), MarketActivity.class);
                // These keys and the target must match what MarketActivity reads.
                intent.putExtra("arg_target", MarketActivity.TARGET_GOODS_DETAIL);
                intent.putExtra("arg_item", item);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Removes copies whose flight never reached onAnimationEnd, such as ones interrupted by a
        // stop.
        for (View view : mAnimationViewList) {
            mListContainer.removeView(view);
        }
        mAnimationViewList.clear();

        // Registration is paired with the unregister in onStop, so onEvent runs only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces the whole list with the items parsed from CampusManager and shows the container.
     */
    public void onEvent(EventRefreshHomeItems event) {
        mListContainer.setVisibility(View.VISIBLE);

        mHomeItems.clear();
        mHomeItems.addAll(Item.parse(CampusManager.instance().getCampusHomeItems()));
        mItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Has no fields; it only tells the fragment to reload its items.
     */
    public static class EventRefreshHomeItems {

    }
}
