/*
 * Builds a one-row strip of order item thumbnails, followed by an optional "more" icon, a count
 * label and a trailing arrow. Both constructors run initViews, which adds those children once;
 * setCount must then be called to fill the strip. setCount works out how many thumbnails fit from
 * the screen width in pixels, not the view's measured width. It then rebuilds the thumbnail
 * container and loads each image through Picasso.
 */
package sh.diqi.fadaojia.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.data.order.OrderItem;
import sh.diqi.fadaojia.util.ImageUtil;

public class HorizotalItemListView extends LinearLayout {
	public HorizotalItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public HorizotalItemListView(Context context) {
		super(context);
		initViews(context);
	}

	private LinearLayout itemContainer;
	private ImageView moreIcon;
	private TextView countText;

	/**
	 * LinearLayout defaults to horizontal orientation, so the children sit side by side; zero
	 * width with weight 1 lets the thumbnail container take whatever width the others leave.
	 */
	private void initViews(Context context) {
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.drawable.bg_btn_solid_white_rect);
		final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
		setPadding(padding, 0, 0, 0);

		final int itemSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
		itemContainer = new LinearLayout(context);
		LayoutParams lp_itemContainer = new LayoutParams(0, itemSize, 1);
		this.addView(itemContainer, lp_itemContainer);

		moreIcon = new ImageView(context);
		moreIcon.setImageResource(R.drawable.order_more);
		LayoutParams lp_moreIcon = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		this.addView(moreIcon, lp_moreIcon);
		
		countText = new TextView(context);
		countText.setTextColor(0xFF999999);
		countText.setTextSize(14);
		LayoutParams lp_countText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.addView(countText, lp_countText);

		ImageView arrow = new ImageView(context);
		arrow.setScaleType(ImageView.ScaleType.CENTER);
		arrow.setImageResource(R.drawable.shop_arrow);
		// The arrow's width equals itemSize, the same amount setCount subtracts next to the label
		// width.
		LayoutParams lp_arrow = new LayoutParams(itemSize, LayoutParams.WRAP_CONTENT);
		this.addView(arrow, lp_arrow);
	}

	public void setCount(List<OrderItem> items, int count) {
		String countStr = "共" + count + "件";
		countText.setText(countStr);
		
		Paint paint = new Paint();
		// getTextSize returns pixels, so the measured label width is in the same units as the
		// screen width; ceil keeps a fractional width from being cut short.
		paint.setTextSize(countText.getTextSize());
		float length = paint.measureText(countStr);
		int countTextWidth = (int)Math.ceil(length);
		
		final int itemSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		final int displayWidthPixel = getResources().getDisplayMetrics().widthPixels;
		int availableWidth = displayWidthPixel - padding;
		final int moreIconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, getResources().getDisplayMetrics());
		// One thumbnail slot is the 40dp image plus the 5dp left margin set below.
		final int contentWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
		int imageCount = 0;
		// At density 3 on a 1080 px screen, with a 150 px label: padding 15, item 120, content 135.
		// Five items give 690 < 795 and all fit. More than five show (1065-120-150-204)/135 = 4.
		if (items.size() * contentWidth + padding < availableWidth - itemSize - countTextWidth) {
			imageCount = items.size();
			moreIcon.setVisibility(View.GONE);
		} else {
			// Integer division drops any partial slot, and a narrow screen can give zero or less,
			// in which case the loop adds nothing.
			imageCount = (availableWidth - itemSize - countTextWidth - moreIconWidth) / contentWidth;
			moreIcon.setVisibility(View.VISIBLE);
		}

		// Clearing first makes repeated calls replace the thumbnails rather than append to them.
		itemContainer.removeAllViews();
		for (int i = 0; i < imageCount; i++) {
			ImageView iv = new ImageView(getContext());
			LayoutParams lp = new LayoutParams(itemSize, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.setMargins(padding, 0, 0, 0);
			itemContainer.addView(iv, lp);

			// Only each item's first image is shown; an empty list gets the placeholder, otherwise
			// a URL sized to itemSize with a fallback drawable on failure.
			final List<String> imageList = items.get(i).getImageList();
			if (imageList.size() == 0) {
				Picasso.with(getContext()).load(R.drawable.image_none).into(iv);
			} else {
				Picasso.with(getContext()).load(ImageUtil.getUrl(imageList.get(0), itemSize)).error(R.drawable.image_failed).into(iv);
			}
		}
	}
}
