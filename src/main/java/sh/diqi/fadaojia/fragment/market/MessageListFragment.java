/*
 * Shows a paged list of posts from the "posts" API endpoint, with a caller-supplied query and
 * navigation title. newInstance stores both in the arguments Bundle, and onCreate reads them back
 * into mParams and mTitle. The base list class then drives getListData for each page: it copies
 * mParams, adds offset and limit, and hands parsed Message objects to dataFetched. onResume
 * refreshes the list, and a tapped item pushes a MessageFragment for it.
 */
package sh.diqi.fadaojia.fragment.market;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.data.message.Message;
import sh.diqi.fadaojia.fragment.BaseMarketListFragment;
import sh.diqi.fadaojia.viewholder.MessagesViewHolder;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * 继承ListFragment的类中
 *   在获取数据的回调中调用 dataFetched(List list); 统一处理
 *   在item的onClick中调用 onItemClicked(T item);
 */
public class MessageListFragment extends BaseMarketListFragment<Message> {
    /**
     * The same keys are written by newInstance and read by onCreate, so renaming one means
     * renaming both.
     */
    private static final String ARG_PARAMS = "message_params";
    private static final String ARG_TITLE = "message_title";

    /**
     * Base query for every page request; it stays null unless onCreate finds arguments.
     */
    private HashMap<String, Object> mParams;
    private String mTitle;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param params query parameters for the posts request.
     * @param title  navigation title.
     * @return A new instance of fragment MessageListFragment.
     */
    public static MessageListFragment newInstance(HashMap<String, Object> params, String title) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        // The params map is stored as Serializable, so its values must be serializable for the
        // arguments to be saved with the fragment.
        args.putSerializable(ARG_PARAMS, params);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast: this assumes the Bundle holds exactly the HashMap that newInstance
            // stored.
            mParams = (HashMap<String, Object>) getArguments().getSerializable(ARG_PARAMS);
            mTitle = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    protected void initView(View inflatedView, Bundle savedInstanceState) {
        super.initView(inflatedView, savedInstanceState);
        mListContent.setPadding(0, 0, 0, 0);
        mNavTitle.setText(mTitle);
        // The floating cart that the base list layout provides is not used on this screen.
        mFloatCart.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, including on return from a pushed message page, the base
        // class is told its data changed.
        updateListing();
    }

    @Override
    protected EasyAdapter<Message> getAdapter(List<Message> data) {
        return new EasyAdapter<Message>(getActivity(), MessagesViewHolder.class, data);
    }

    @Override
    protected void onItemClicked(Message item) {
        pushFragment(MessageFragment.newInstance(item, item.getObjectId()));
    }

    @Override
    protected void getListData(final int from, int limit) {
        super.getListData(from, limit);
        // 配置 api
        Map<String, Object> params = new HashMap<String, Object>(mParams);
        params.put("offset", from);
        params.put("limit", limit);
        final String url = "posts";
        final String method = "GET";
        Api.call(getActivity(), method, url, params, null, new Api.Callback<List<Map>>() {
            @Override
            public void onSuccess(List<Map> data, String next) {
                if (getActivity() == null || !isVisible())            // 页面已销毁或未打开时，不进行后续操作
                    return;
                // A successful response hides the error view that an earlier failure may have
                // shown.
                mEmptyView.setVisibility(View.INVISIBLE);
                // 数据获取成功
                List<Message> posts = Message.parse(data);
                dataFetched(posts);
                // The "no messages" view appears only for the first page (from == 0) when nothing
                // has been loaded; a later empty page just marks the footer as loaded.
                if (mListEmpty != null && from == 0 && getAdapter().getCount() == 0) {
                    mListEmpty.setVisibility(View.VISIBLE);
                    mFooter.setVisibility(View.GONE);
                } else {
                    mListEmpty.setVisibility(View.INVISIBLE);
                    mFooter.setLoadSuccessUIStatus();
                }
            }

            @Override
            public void onFail(String msg) {
                if (getActivity() == null)
                    return;
                // The error view replaces the list only when nothing has loaded yet and the "no
                // messages" view is not showing; otherwise only the footer shows the failure.
                if (mEmptyView != null && getAdapter().getCount() == 0 && (mListEmpty.getVisibility() == View.INVISIBLE || mListEmpty.getVisibility() == View.GONE)) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mFooter.setVisibility(View.GONE);
                } else {
                    mFooter.setLoadFailUIStatus();
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                finishLoading();
            }
        });
    }

    private void updateListing() {
        notifyDataSetChanged();
    }

}
