/*
 * Shows one image in a full fragment view. The image string is passed through newInstance as an
 * argument and read back in onCreate. onCreateView loads it with Picasso, using loading and
 * failure placeholders, or shows a fixed "no image" drawable when the string is empty or missing.
 */
package sh.diqi.fadaojia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.util.ImageUtil;

public class ImageFragment extends Fragment {

    private static final String ARG_IMAGE = "image";

    private String mImage;

    /**
     * Passing the image through arguments lets it survive the fragment being recreated.
     */
    public static ImageFragment newInstance(String image) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mImage stays null when no arguments were set, and that null falls into the "no
            // image" branch below.
            mImage = getArguments().getString(ARG_IMAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        if (!TextUtils.isEmpty(mImage)) {
            // Strings starting with https go through ImageUtil.getUrl, and all others through
            // getHttpsUrl. Both are given the screen width in pixels.
            String url = mImage.startsWith("https") ? ImageUtil.getUrl(mImage, getResources().getDisplayMetrics().widthPixels)
                    : ImageUtil.getHttpsUrl(mImage, getResources().getDisplayMetrics().widthPixels);
            Picasso.with(getActivity())
                    .load(url)
                    .placeholder(R.drawable.image_loading)
                    .error(R.drawable.image_failed)
                    .into(imageView);
        } else {
            // Shown when mImage is null or empty.
            Picasso.with(getActivity()).load(R.drawable.image_none).into(imageView);
        }
        return view;
    }
}
