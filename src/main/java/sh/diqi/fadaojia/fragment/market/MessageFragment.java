/*
 * Shows one posted message: a square, swipeable image header with a page counter, then the title,
 * an optional price and a description, plus a button that dials the poster's contact. The message
 * arrives in the arguments, or, when absent, is fetched by id from "posts/<id>", and refresh fills
 * the views from it. As the content scrolls, onScrollChanged fades the navigation bar in and swaps
 * the back icon between two drawables. A reload button repeats the fetch after a failure.
 */
package sh.diqi.fadaojia.fragment.market;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.message.Message;
import sh.diqi.fadaojia.fragment.ImageFragment;
import sh.diqi.fadaojia.util.FormatUtil;
import sh.diqi.fadaojia.util.MiuiStatusBarUtil;
import sh.diqi.fadaojia.widget.ObservableScrollView;
import sh.diqi.fadaojia.widget.ProgressHUD;

/**
 * Fragment to show Detail Info of a Message
 */
public class MessageFragment extends BaseFragment implements ObservableScrollView.ObservableScrollViewListener {
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_MESSAGE_ID = "message_id";

    /**
     * A null mMessage after onCreate means it must be fetched; mMessageId is used only for that
     * request.
     */
    private Message mMessage;
    private String mMessageId;

    @InjectView(R.id.content)
    ObservableScrollView mContent;
    @InjectView(R.id.empty)
    View mEmpty;

    @InjectView(R.id.btn_back)
    ImageView mBackImage;

    // Header Image Views
    @InjectView(R.id.image_container)
    RelativeLayout mImageContainer;
    @InjectView(R.id.image_viewpager)
    ViewPager mImageViewpager;
    @InjectView(R.id.image_count)
    TextView mImageCount;

    // Message title
    @InjectView(R.id.message_name)
    TextView mMessageName;
    @InjectView(R.id.price)
    TextView mPrice;
    @InjectView(R.id.price_container)
    RelativeLayout mPriceContainer;

    // Message desc
    @InjectView(R.id.message_desc)
    TextView mMessageDesc;

    public static final String TAG = "MessageFragment";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param message A Message object.
     * @return A new instance of fragment MessageFragment.
     */
    public static MessageFragment newInstance(final Message message, final String messageId) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MESSAGE, message);
        args.putString(ARG_MESSAGE_ID, messageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMessage = (Message) getArguments().getSerializable(ARG_MESSAGE);
            mMessageId = getArguments().getString(ARG_MESSAGE_ID);
        }
    }

    @Override
    protected void setStatusBgViewBg() {
        // Sets a white status-bar background only on MIUI V6 or V7 hosted by a BaseActivity;
        // otherwise it does nothing.
        if (getActivity() instanceof BaseActivity && MiuiStatusBarUtil.isMiUIV6or7()) {
            MiuiStatusBarUtil.setStatusBgViewBgColor((BaseActivity) getActivity(), Color.WHITE);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // The header is square at the full screen width; a 1080-pixel-wide screen gives a 1080 by
        // 1080 container.
        mImageContainer.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels, metrics.widthPixels));
        // Messages passed in are shown at once; otherwise the views wait for the network result.
        if (mMessage == null) {
            loadMessage();
        } else {
            refresh();
        }
        mContent.addListener(this);
        // Full opacity matches scroll position 0, before onScrollChanged has run.
        mBackImage.getDrawable().setAlpha(0xff);
    }

    @OnClick(R.id.btn_back)
    protected void onBackButtonClicked() {
        popFragment();
    }

    @OnClick(R.id.reload)
    void onReloadClicked() {
        loadMessage();
    }

    @OnClick(R.id.call_btn)
    public void onCallBtnClicked() {
        try {
            // The contact is appended as is to a "tel:" URI. Any exception, such as no activity
            // handling ACTION_DIAL, is logged and shown as a long toast.
            String uri = "tel:" + mMessage.getContact();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void loadMessage() {
        // The error view is hidden while the request runs and shown again only by onFail.
        mEmpty.setVisibility(View.INVISIBLE);
        final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");
        Api.call(getActivity(), "GET", String.format("posts/%s", mMessageId), null, null, new Api.Callback<Map>() {
            @Override
            public void onSuccess(Map map, String next) {
                dialog.dismiss();
                // The HUD is dismissed before this check, so it closes even when the result is
                // dropped.
                if (getActivity() == null || !isVisible()) return;
                mMessage = Message.parse(map);
                refresh();
            }

            @Override
            public void onFail(String msg) {
                dialog.dismiss();
                if (getActivity() == null || !isVisible()) return;
                // The empty view holds the reload button, so a failed fetch leaves a way to retry.
                mEmpty.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void refresh() {
        // With no message, the empty view replaces the content.
        if (mMessage == null) {
            mEmpty.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.INVISIBLE);
            return;
        }
        mEmpty.setVisibility(View.INVISIBLE);
        mContent.setVisibility(View.VISIBLE);

        if (mMessage.getImageList().size() > 0) {
            // Image pages are nested fragments, so they use the child fragment manager.
            ImageAdapter adapter = new ImageAdapter(getChildFragmentManager(), mMessage.getImageList());
            mImageViewpager.setAdapter(adapter);
            mImageViewpager.setCurrentItem(0);

            mImageCount.setVisibility(View.VISIBLE);
            // The counter starts at "1/N"; with 3 images it reads "1/3", and selecting page index
            // 1 changes it to "2/3".
            mImageCount.setText("1/" + mMessage.getImageList().size());
            mImageViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    mImageCount.setText((position + 1) + "/" + mMessage.getImageList().size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            // An empty adapter replaces any earlier one, so images from a previous message are not
            // left in the pager.
            ImageAdapter adapter = new ImageAdapter(getChildFragmentManager(), new ArrayList<String>(0));
            mImageViewpager.setAdapter(adapter);
            mImageViewpager.setCurrentItem(0);
            mImageCount.setVisibility(View.GONE);
        }

        mMessageName.setText(mMessage.getTitle());
        // A price of 0 hides the whole price row; any other value is formatted by FormatUtil after
        // the currency sign.
        if (mMessage.getPrice() == 0) {
            mPriceContainer.setVisibility(View.GONE);

        } else {
            mPrice.setText("￥" + FormatUtil.parseDouble(mMessage.getPrice()));
        }
        String desc = mMessage.getDetail();
        if (TextUtils.isEmpty(desc)) {
            // An empty or null detail shows a fixed placeholder text.
            mMessageDesc.setText("无");
        } else {
            mMessageDesc.setText(desc);
        }
    }

    @Override
    public void onScrollChanged(int l, int t) {
        int bgColor;
        // Negative scroll (overscroll) leaves the bar fully transparent with no divider.
        if (mContent.getScrollY() < 0) {
            bgColor = Color.argb(0, 249, 249, 249);
            mNavDivider.setVisibility(View.GONE);
        } else if (mContent.getScrollY() <= mImageContainer.getMeasuredHeight()) {
            // Bar opacity grows linearly across the header; with a height of 1000 and scroll 500,
            // alpha is 500*255/1000 = 127.
            int alpha = mContent.getScrollY() * 255 / mImageContainer.getMeasuredHeight();
            bgColor = Color.argb(alpha, 249, 249, 249);
            mNavDivider.setVisibility(View.GONE);
            // In the first half the dark icon fades out as 255 - y*510/h, so y=250 and h=1000 give
            // 128. In the second half the light icon fades in as y*510/h - 255, so y=750 gives
            // 127.
            if (mContent.getScrollY() < mImageContainer.getMeasuredHeight() / 2) {
                mBackImage.setImageResource(R.drawable.ic_detail_back);
                mBackImage.getDrawable().setAlpha(0xff - mContent.getScrollY() * 255 * 2 / mImageContainer.getMeasuredHeight());
            } else {
                mBackImage.setImageResource(R.drawable.nav_back_light);
                mBackImage.getDrawable().setAlpha(mContent.getScrollY() * 255 * 2 / mImageContainer.getMeasuredHeight() - 0xff);
            }
        } else {
            // Past the header the bar is opaque and the divider appears.
            bgColor = Color.argb(255, 249, 249, 249);
            mNavDivider.setVisibility(View.VISIBLE);
        }
        mNavBar.setBackgroundColor(bgColor);
    }

    /**
     * Builds one ImageFragment per image string, and the state adapter destroys pages that are off
     * screen to limit memory.
     */
    class ImageAdapter extends FragmentStatePagerAdapter {
        private final List<String> images;

        ImageAdapter(FragmentManager fm, List<String> images) {
            super(fm);
            this.images = images;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageFragment.newInstance(images.get(position));
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }
}
