/*
 * Shows the user's saved addresses in a pull-to-refresh list, in one of two modes chosen by
 * whether an Order arrived in the arguments. Without one it is a manager list with set-default,
 * edit and delete actions on each row; with one it is a picker that hands the tapped address back
 * to the calling activity and finishes it. initView builds the adapter and listeners, onStart
 * starts a refresh that runs getList, and each successful reply (list, delete, set-default)
 * refills the shared mAddressList and notifies the adapter. Row view holders reach back into the
 * fragment only through the listener objects given to the adapter.
 */
package sh.diqi.fadaojia.fragment.address;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.address.Address;
import sh.diqi.fadaojia.data.order.Order;
import sh.diqi.fadaojia.widget.ProgressHUD;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

public class AddressListFragment extends BaseFragment {
    /**
     * Null selects manager mode in initView; filled from the arguments in onCreate.
     */
    private Order mOrder;
    @InjectView(R.id.list_container)
    PullToRefreshListView mListContainer;

    ListView mListView;
    EasyAdapter<Address> mAdapter;
    /**
     * Shared by reference with the adapter and only cleared and refilled in place, so the adapter
     * sees new data after notifyDataSetChanged without being rebuilt.
     */
    List<Address> mAddressList = new ArrayList<>();
    /**
     * Key under which newInstance stores the order and onCreate reads it back.
     */
    public static String ARG_ORDER = "arg_order";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_address_list;
    }

    /**
     * A null order is stored as null and read back as null, which gives manager mode.
     */
    public static AddressListFragment newInstance(Order order) {
        AddressListFragment fragment = new AddressListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ORDER, order);
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.submit)
    void onSubmitClicked() {
        // Opens the detail screen with no existing address.
        pushFragment(AddressDetailFragment.newInstance(null));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mOrder = (Order) getArguments().getSerializable(ARG_ORDER);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // mAdapter is created in initView, so this relies on initView having run;
        // setRefreshing(true) shows the spinner and, through the refresh listener set in initView,
        // leads to getList.
        mAdapter.notifyDataSetChanged();
        mListContainer.setRefreshing(true);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mListView = mListContainer.getRefreshableView();
        // The order's presence picks the row layout, the listener handed to the rows, the title
        // and the row-tap behaviour.
        if (mOrder == null) {
            mNavTitle.setText("管理地址");
            mAdapter = new EasyAdapter<>(getActivity(), AddressManagerViewHolder.class, mAddressList, mManagerListener);
            mListView.setAdapter(mAdapter);
            // In manager mode a row tap does nothing; all actions come from the row's own buttons.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
        } else {
            mNavTitle.setText("选择地址");
            mAdapter = new EasyAdapter<>(getActivity(), AddressSelectViewHolder.class, mAddressList, mSelectListener);
            mListContainer.setBackgroundColor(Color.WHITE);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reading through parent.getAdapter() rather than mAddressList lets the
                    // position account for any header views the list adds.
                    Address address = (Address) parent.getAdapter().getItem(position);
                    // The tap can arrive after the fragment is detached, when there is no activity
                    // to return a result to.
                    if (getActivity() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("address", address);
                        // The caller gets RESULT_OK with the chosen address under the "address"
                        // extra.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            });
        }
        // Both a pull gesture and onStart's setRefreshing arrive here.
        mListContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getList();
            }
        });
    }


    /**
     * Fetches the full address list with no query or body; on success it replaces mAddressList, on
     * failure it keeps the old rows and shows a toast.
     */
    private void getList() {
        Api.call(getActivity(), "GET", "addresses", null, null, new Api.Callback<List<Map>>() {
            @Override
            public void onSuccess(List<Map> resList, String next) {
                // Drops replies that arrive after the activity is gone or the fragment is hidden,
                // so no views are touched then; onStop ends the spinner for that case.
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                mListContainer.onRefreshComplete();
                mAddressList.clear();
                mAddressList.addAll(Address.parse(resList));
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String message) {
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                mListContainer.onRefreshComplete();
                // Falls back to a fixed text when the server gives no message.
                Toast.makeText(getActivity(), message == null ? "加载失败" : message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes one address by its object id and treats the reply as the new list, so no separate
     * reload is needed; for example, deleting one of three rows shows whatever two entries come
     * back.
     */
    private void deleteAddress(Address address) {
        final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");
        Api.call(getActivity(), "DELETE", String.format("addresses/%s", address.getObjectId()), null, null, new Api.Callback<List<Map>>() {
            @Override
            public void onSuccess(List<Map> resList, String next) {
                // Dismissed before the visibility guard so the progress HUD never outlives the
                // request.
                dialog.dismiss();
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                mAddressList.clear();
                mAddressList.addAll(Address.parse(resList));
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String message) {
                dialog.dismiss();
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                Toast.makeText(getActivity(), message == null ? "删除失败" : message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @LayoutId(R.layout.item_list_address_select)
    public static class AddressSelectViewHolder extends ItemViewHolder<Address> {
        @ViewId(R.id.name)
        TextView mName;
        @ViewId(R.id.mobile)
        TextView mMobile;
        @ViewId(R.id.address)
        TextView mAddress;
        @ViewId(R.id.edit)
        ImageView mEdit;
        @ViewId(R.id.selected)
        ImageView mSelected;
        /**
         * Cached per holder and fetched only while still null; because holders are reused across
         * rows, the id read on first bind is kept for the holder's life.
         */
        String mAddressId;

        public AddressSelectViewHolder(View view) {
            super(view);
        }

        public AddressSelectViewHolder(View view, Address address) {
            super(view, address);
        }

        @Override
        public void onSetValues(Address item, PositionInfo positionInfo) {
            if (mAddressId == null) {
                AddressSelectListener listener = getListener(AddressSelectListener.class);
                if (listener != null) {
                    mAddressId = listener.getSelectedAddressId();
                }
            }
            // With no cached id, equals(null) is false and no row is marked; getObjectId must not
            // be null here.
            mSelected.setSelected(item.getObjectId().equals(mAddressId));
            mName.setText(item.getName());
            mMobile.setText(item.getMobile());
            mAddress.setText(item.getResult());
        }

        @Override
        public void onSetListeners() {
            super.onSetListeners();
            mEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read at click time, so a reused holder reports the row it
                    // currently shows.
                    AddressSelectListener listener = getListener(AddressSelectListener.class);
                    if (listener != null) {
                        listener.onEditClicked(getItem());
                    }
                }
            });
        }

        /**
         * Implemented by mSelectListener and reached through the adapter's listener lookup.
         */
        public interface AddressSelectListener {
            void onEditClicked(Address address);

            String getSelectedAddressId();
        }
    }

    @LayoutId(R.layout.item_list_address_manager)
    public static class AddressManagerViewHolder extends ItemViewHolder<Address> {
        @ViewId(R.id.name)
        TextView mName;
        @ViewId(R.id.mobile)
        TextView mMobile;
        @ViewId(R.id.address)
        TextView mAddress;
        @ViewId(R.id.selected)
        TextView mSelected;
        @ViewId(R.id.edit)
        TextView mEdit;
        @ViewId(R.id.delete)
        TextView mDelete;
        /**
         * Looked up once and then reused across binds of this holder.
         */
        AddressManagerListener mListener;

        public AddressManagerViewHolder(View view) {
            super(view);
        }

        public AddressManagerViewHolder(View view, Address address) {
            super(view, address);
        }

        @Override
        public void onSetValues(Address item, PositionInfo positionInfo) {
            mName.setText(item.getName());
            mMobile.setText(item.getMobile());
            mAddress.setText(item.getResult());
            Drawable drawable;
            if (item.isDefaultAddress()) {
                drawable = getContext().getResources().getDrawable(R.drawable.btn_check_on);
            } else {
                drawable = getContext().getResources().getDrawable(R.drawable.btn_check_off);
            }
            if (drawable != null) {
                // setCompoundDrawables draws nothing without bounds, so the drawable gets its
                // minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            mSelected.setCompoundDrawables(drawable, null, null, null);
        }

        @Override
        public void onSetListeners() {
            super.onSetListeners();
            // If no listener is found, none of the three buttons gets a click handler.
            if (mListener == null) {
                mListener = getListener(AddressManagerListener.class);
            }
            if (mListener != null) {
                mSelected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getItem() at click time keeps the action on the row now bound to this
                        // reused holder.
                        mListener.onSelectClicked(getItem());
                    }
                });
                mEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onEditClicked(getItem());
                    }
                });
                mDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onDeleteClicked(getItem());
                    }
                });
            }
        }

        public interface AddressManagerListener {
            void onSelectClicked(Address address);

            void onEditClicked(Address address);

            void onDeleteClicked(Address address);
        }
    }

    /**
     * Created with the fragment, so it already exists when initView hands it to the adapter.
     */
    private AddressSelectViewHolder.AddressSelectListener mSelectListener = new AddressSelectViewHolder.AddressSelectListener() {
        @Override
        public void onEditClicked(Address address) {
            pushFragment(AddressDetailFragment.newInstance(address));
        }

        @Override
        public String getSelectedAddressId() {
            // Used only in picker mode, where mOrder is set; an order with no address yields null,
            // so no row is marked.
            return mOrder.getAddress() == null ? null : mOrder.getAddress().getObjectId();
        }
    };

    private AddressManagerViewHolder.AddressManagerListener mManagerListener = new AddressManagerViewHolder.AddressManagerListener() {
        @Override
        public void onSelectClicked(Address address) {
            // Tapping the address that is already the default sends no request.
            if (address.isDefaultAddress()) {
                return;
            }
            final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");
            Map<String, Object> body = new HashMap<>();
            // PATCH with using=true; the reply is parsed as the whole list, so every row's default
            // check is redrawn from the server's state at once.
            body.put("using", true);
            Api.call(getActivity(), "PATCH", String.format("addresses/%s", address.getObjectId()), null, body, new Api.Callback<List<Map>>() {
                @Override
                public void onSuccess(List<Map> resList, String next) {
                    dialog.dismiss();
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    mAddressList.clear();
                    mAddressList.addAll(Address.parse(resList));
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(String message) {
                    dialog.dismiss();
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    Toast.makeText(getActivity(), message == null ? "修改失败" : message, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onEditClicked(Address address) {
            pushFragment(AddressDetailFragment.newInstance(address));
        }

        @Override
        public void onDeleteClicked(final Address address) {
            // Only the positive button goes on to deleteAddress; either button closes the dialog
            // first.
            final MaterialDialog dialog = new MaterialDialog(getActivity());
            dialog.setMessage("是否确认删除该地址？")
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    deleteAddress(address);
                }
            });
            dialog.show();
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Ends any running refresh animation, which otherwise stays on when a late reply is
        // dropped by the visibility guard.
        mListContainer.onRefreshComplete();
    }
}
