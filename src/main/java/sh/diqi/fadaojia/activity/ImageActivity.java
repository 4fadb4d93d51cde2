/*
 * Full-screen image viewer. onCreate reads a list of image strings and a starting index from the
 * intent, then pages through the list with one ImageFragment per entry. A one-based position
 * counter is shown beside the total. The position label is kept as a field because the page-change
 * listener rewrites it on every page change. The back button closes the activity.
 */
package sh.diqi.fadaojia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.List;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.app.DLActivity;
import sh.diqi.fadaojia.fragment.ImageFragment;

public class ImageActivity extends DLActivity {

    public static final String LIST = "picture_list";
    public static final String INDEX = "picture_index";

    /**
     * This is the position label, which is set only when the list is non-empty and is read by the
     * page listener.
     */
    private TextView mCurrentIndex;

    @InjectView(R.id.nav_title)
    TextView mNavTitle;

    @OnClick(R.id.nav_back_button)
    void onNavBackButtonClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        ButterKnife.inject(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        if (getIntent() != null) {
            // The list arrives as a Serializable extra and is cast unchecked, so a missing extra
            // gives null.
            List<String> images = (List<String>) getIntent().getSerializableExtra(LIST);
            int index = getIntent().getIntExtra(INDEX, 0);

            // With a null or empty list no pager is set up, and the counter views keep their
            // layout text.
            if (images != null && images.size() > 0) {
                mCurrentIndex = (TextView) findViewById(R.id.picture_current);
                TextView total = (TextView) findViewById(R.id.picture_total);
                ViewPager pager = (ViewPager) findViewById(R.id.picture_viewpager);
                // The position is shown one-based, so index 0 of three images reads 1 over 3.
                mCurrentIndex.setText(String.valueOf(index + 1));
                total.setText(String.valueOf(images.size()));

                pager.setAdapter(new ImageAdapter(getSupportFragmentManager(), images));
                pager.setCurrentItem(index);
                pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Selecting page 2 shows 3.
                        mCurrentIndex.setText(String.valueOf(i + 1));
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            }
        }
    }

    /**
     * Pager adapter that creates one ImageFragment per image string. As a state adapter, it can
     * drop off-screen fragments and keep only their saved state.
     */
    class ImageAdapter extends FragmentStatePagerAdapter {

        private final List<String> mImages;

        ImageAdapter(FragmentManager fm, List<String> images) {
            super(fm);

            mImages = images;
        }

        @Override
        public Fragment getItem(int i) {
            return ImageFragment.newInstance(mImages.get(i));
        }

        @Override
        public int getCount() {
            return mImages == null ? 0 : mImages.size();
        }
    }
}
