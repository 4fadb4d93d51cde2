package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row container for a list item: an optional header above the item, otherwise an optional divider
 * strip above it. The item's top offset is kept in itemTop.
 */
public class WrapperView extends ViewGroup {

	View item;
	View header;
	Drawable divider;
	int dividerHeight;
	int itemTop;

	WrapperView(Context c) {
		super(c);
	}

	public boolean hasHeader() {
		return header != null;
	}
	
	public View getItem() {
	    return item;
	}
	
	public View getHeader() {
	    return header;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);

		// Children always get the parent's full width, whatever mode the parent used.
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

		int height = 0;
		if (header != null) {
			LayoutParams lp = header.getLayoutParams();
			// A fixed positive header height is honoured; any other value lets the header choose
			// its own height.
			if (lp != null && lp.height > 0) {
				int headerHeightSpec = MeasureSpec.makeMeasureSpec(lp.height,
						MeasureSpec.EXACTLY);
				header.measure(widthSpec, headerHeightSpec);
			} else {
				header.measure(widthSpec,
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			height += header.getMeasuredHeight();

		} else if (divider != null && item.getVisibility() != View.GONE) {
			height += dividerHeight;
		}

		LayoutParams lp = item.getLayoutParams();
		// A GONE item is measured at zero height and adds nothing.
		if (item.getVisibility() == View.GONE) {
			item.measure(widthSpec,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
		} else if (lp != null && lp.height >= 0) {
			item.measure(
					widthSpec,
					MeasureSpec.makeMeasureSpec(
							lp.height,
							MeasureSpec.EXACTLY));
			height += item.getMeasuredHeight();
		} else {
			item.measure(widthSpec,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}


		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = this.getWidth();
		final int height = this.getHeight();

		if (null != header) {
			int headerHeight = header.getMeasuredHeight();
			header.layout(0, 0, width, headerHeight);
			// The item starts below the header, so a 48px header over a 100px item gives itemTop
			// 48.
			itemTop = headerHeight;
			item.layout(0, headerHeight, width, height);
		} else if (divider != null) {
			divider.setBounds(0, 0, width, dividerHeight);
			itemTop = dividerHeight;
			item.layout(0, dividerHeight, width, height);
		} else {
			itemTop = 0;
			item.layout(0, 0, width, height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The divider is drawn after the children, on top of the strip left above the item.
		super.dispatchDraw(canvas);

		if (null == header) {
			if (divider != null && item.getVisibility() != View.GONE) {
				// Clip to the area occupied by the divider only on
				// versions before Honeycomb
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					canvas.clipRect(0, 0, getWidth(), dividerHeight);
				}

				divider.draw(canvas);
			}
		}
	}

}
