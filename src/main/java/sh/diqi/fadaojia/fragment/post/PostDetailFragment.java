/*
 * Shows one post. initView finds the views, draws whatever post the activity holds, and then asks
 * for the full post by its id. A successful answer is stored back in the activity and drawn again,
 * so refresh always reads the post through getPost rather than keeping its own copy. With no
 * OnPostListener activity or no current post, only the empty view shows.
 */
package sh.diqi.fadaojia.fragment.post;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.ImageActivity;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.post.Post;
import sh.diqi.fadaojia.util.FormatUtil;

/**
 * Shows the host's current post (OnPostListener), then refreshes it from "posts/{id}". Images open
 * full screen; the call button dials the contact.
 */
public class PostDetailFragment extends BaseFragment {

    private View mContent;
    private View mEmpty;
    private LinearLayout mImages;
    private TextView mTitle;
    private TextView mPrice;
    private TextView mInfo;
    private TextView mDetail;

    public static PostDetailFragment newInstance() {
        return new PostDetailFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_post_detail;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mNavTitle.setText("详情");
        mContent = view.findViewById(R.id.content);
        mEmpty = view.findViewById(R.id.empty);
        mImages = (LinearLayout) view.findViewById(R.id.post_images);
        mTitle = (TextView) view.findViewById(R.id.post_title);
        mPrice = (TextView) view.findViewById(R.id.post_price);
        mInfo = (TextView) view.findViewById(R.id.post_info);
        mDetail = (TextView) view.findViewById(R.id.post_detail);
        view.findViewById(R.id.call_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallBtnClicked();
            }
        });

        // Draws the held post right away so the screen is filled while the request runs; without
        // an objectId no request is made.
        refresh();
        Post post = getPost();
        if (post != null && post.getObjectId() != null) {
            loadPost(post.getObjectId());
        }
    }

    private Post getPost() {
        // Null when the activity does not implement OnPostListener, which refresh treats as no
        // post.
        return getActivity() instanceof OnPostListener ? ((OnPostListener) getActivity()).getCurrentPost() : null;
    }

    private void loadPost(String objectId) {
        Api.call(getActivity(), "GET", String.format("posts/%s", objectId), null, null, new Api.Callback<Map>() {
            @Override
            public void onSuccess(Map map, String next) {
                // Answers that arrive after the fragment is detached or hidden are dropped, so no
                // view is touched then.
                if (getActivity() == null || !isVisible()) return;
                Post post = Post.parse(map);
                if (post != null && getActivity() instanceof OnPostListener) {
                    ((OnPostListener) getActivity()).setCurrentPost(post);
                    refresh();
                }
            }

            @Override
            public void onFail(String message) {
                if (getActivity() == null || !isVisible()) return;
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void refresh() {
        final Post post = getPost();
        if (post == null) {
            mEmpty.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.INVISIBLE);
            return;
        }
        mEmpty.setVisibility(View.INVISIBLE);
        mContent.setVisibility(View.VISIBLE);

        // Old image views are removed, so the second refresh after the load does not add every
        // image twice.
        mImages.removeAllViews();
        final List<String> images = post.getImageList();
        // Each image is full width and three quarters as tall: on a 1080-pixel-wide screen that is
        // 810 pixels.
        int width = getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < images.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImages.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width * 3 / 4));
            Picasso.with(getActivity())
                    .load(PostListFragment.getImageUrl(images.get(i), 640))
                    .placeholder(R.drawable.image_loading)
                    .error(R.drawable.image_failed)
                    .into(imageView);
            // Copied to a final local so each click listener keeps its own index.
            final int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ImageActivity.class);
                    // The viewer gets the whole list and the tapped index, so it can open on that
                    // image.
                    intent.putExtra(ImageActivity.LIST, post.getImageList());
                    intent.putExtra(ImageActivity.INDEX, index);
                    startActivity(intent);
                }
            });
        }

        mTitle.setText(post.getTitle());
        if (post.getPrice() == 0) {
            mPrice.setVisibility(View.GONE);
        } else {
            mPrice.setVisibility(View.VISIBLE);
            mPrice.setText("￥" + FormatUtil.parseDouble(post.getPrice()));
        }
        // A missing type gives an empty string, so the line is two spaces followed by the time.
        String type = post.getType() == null ? "" : post.getType();
        mInfo.setText(type + "  " + PostListFragment.getTimeText(post.getCreatedAt()));
        // An empty or missing detail shows "无" in its place.
        mDetail.setText(TextUtils.isEmpty(post.getDetail()) ? "无" : post.getDetail());
    }

    private void onCallBtnClicked() {
        Post post = getPost();
        // A missing post or an empty contact gives a toast instead of opening the dialer.
        if (post == null || TextUtils.isEmpty(post.getContact())) {
            Toast.makeText(getActivity(), "没有联系方式", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // ACTION_DIAL only puts the number into the dialer, so the user still places the call.
            // A failure to start it, such as no app handling the intent, is shown as a toast.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + post.getContact())));
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
