/*
 * Lists posts page by page on top of BaseListFragment. newInstance stores the filter and title as
 * arguments, onCreate reads them back, and getListData sends them with offset and limit to the
 * "posts" endpoint. Each answer is parsed into Posts and handed to dataFetched. This class then
 * picks between the empty view, for a first page with no rows, and the error view, for a failure
 * with no rows. A tapped post is put into the activity through OnPostListener before the detail
 * screen is pushed, which is how PostDetailFragment finds it.
 */
package sh.diqi.fadaojia.fragment.post;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import org.joda.time.DateTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.data.post.Post;
import sh.diqi.fadaojia.fragment.BaseListFragment;
import sh.diqi.fadaojia.util.FormatUtil;
import sh.diqi.fadaojia.util.ImageUtil;
import sh.diqi.fadaojia.util.TimeUtil;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * Paged posts filtered by api=value (PostActivity.API_TYPE or API_QUERY); a tap opens the post.
 */
public class PostListFragment extends BaseListFragment<Post> {
    private static final String ARG_CATEGORY = "post_category";
    private static final String ARG_API = "post_api";
    private static final String ARG_VALUE = "post_value";
    private static final String ARG_TITLE = "post_title";

    private String mApi;
    private String mValue;
    private String mTitle;

    /**
     * api is a query parameter name and value is its value; both go into every request when api is
     * non-empty and value is non-null.
     */
    public static PostListFragment newInstance(int category, String api, String value, String title) {
        PostListFragment fragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        args.putString(ARG_API, api);
        args.putString(ARG_VALUE, value);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null, which gives an unfiltered list and an empty
        // title.
        if (getArguments() != null) {
            mApi = getArguments().getString(ARG_API);
            mValue = getArguments().getString(ARG_VALUE);
            mTitle = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mNavTitle.setText(mTitle);
    }

    @Override
    protected EasyAdapter<Post> getAdapter(List<Post> items) {
        return new EasyAdapter<>(getActivity(), PostViewHolder.class, items);
    }

    @Override
    protected void onItemClicked(Post item) {
        // Without an OnPostListener activity a tap does nothing, since the detail screen would
        // have no way to find the post.
        if (getActivity() instanceof OnPostListener) {
            ((OnPostListener) getActivity()).setCurrentPost(item);
            pushFragment(PostDetailFragment.newInstance());
        }
    }

    @Override
    protected void getListData(final int from, int limit) {
        Map<String, Object> params = new HashMap<>();
        // The filter is left out when either half is missing, so the request asks for all posts.
        if (!TextUtils.isEmpty(mApi) && mValue != null) {
            params.put(mApi, mValue);
        }
        params.put("offset", from);
        params.put("limit", limit);
        Api.call(getActivity(), "GET", "posts", params, null, new Api.Callback<List<Map>>() {
            @Override
            public void onSuccess(List<Map> data, String next) {
                // Answers after the fragment is detached or hidden are dropped before any view is
                // touched.
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                // A success hides any earlier error view.
                mEmptyView.setVisibility(View.INVISIBLE);
                dataFetched(Post.parse(data));
                // The empty view shows only when the first page left no rows; an empty later page
                // keeps the loaded rows and hides it.
                if (from == 0 && getAdapter().getCount() == 0) {
                    mListEmpty.setVisibility(View.VISIBLE);
                } else {
                    mListEmpty.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFail(String message) {
                // Unlike a success, a failure is still reported while the fragment is hidden, as
                // long as it is attached.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                // The error view shows only when there are no rows and the empty view is not
                // already up, so a failed later page leaves the loaded rows in view.
                if (mEmptyView != null && getAdapter().getCount() == 0 && mListEmpty.getVisibility() != View.VISIBLE) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                // Clears isRefreshing so a pull or reload can start again.
                finishLoading();
            }
        });
    }

    /**
     * Image entries that are not URLs are image ids on the image host.
     */
    static String getImageUrl(String image, int size) {
        // The size is passed through to ImageUtil: 640 for detail images and 160 for list
        // thumbnails.
        return image.startsWith("http") ? ImageUtil.getUrl(image, size) : ImageUtil.getHttpsUrl(image, size);
    }

    /**
     * "刚刚", "N分钟前", … for an ISO-8601 time; empty when there is none.
     */
    static String getTimeText(String createdAt) {
        // Joda's DateTime parses the text, and text it cannot parse throws; tillNow then turns the
        // milliseconds into the relative text.
        return TextUtils.isEmpty(createdAt) ? "" : TimeUtil.tillNow(new DateTime(createdAt).getMillis());
    }

    @LayoutId(R.layout.item_list_post)
    public static class PostViewHolder extends ItemViewHolder<Post> {
        @ViewId(R.id.post_image)
        ImageView mImage;
        @ViewId(R.id.post_title)
        TextView mTitle;
        @ViewId(R.id.post_price)
        TextView mPrice;
        @ViewId(R.id.post_time)
        TextView mTime;

        public PostViewHolder(View view) {
            super(view);
        }

        public PostViewHolder(View view, Post item) {
            super(view, item);
        }

        @Override
        public void onSetValues(Post post, PositionInfo positionInfo) {
            // Thumbnails are resized to the square size_thumbnail dimension and center-cropped, so
            // wide and tall images fill the same box.
            int size = getContext().getResources().getDimensionPixelSize(R.dimen.size_thumbnail);
            // Only the first image is shown; a post without images gets the no-image drawable.
            if (post.getImageList().size() > 0) {
                Picasso.with(getContext())
                        .load(getImageUrl(post.getImageList().get(0), 160))
                        .resize(size, size)
                        .centerCrop()
                        .placeholder(R.drawable.thumbnail_loading)
                        .error(R.drawable.thumbnail_failed)
                        .into(mImage);
            } else {
                Picasso.with(getContext()).load(R.drawable.thunbnail_none).into(mImage);
            }
            mTitle.setText(post.getTitle() == null ? "" : post.getTitle());
            // A zero price leaves the text empty but the view still in place, unlike the detail
            // screen, which hides it.
            mPrice.setText(post.getPrice() == 0 ? "" : "￥" + FormatUtil.parseDouble(post.getPrice()));
            mTime.setText(getTimeText(post.getCreatedAt()));
        }
    }
}
