package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Row container for a list item: an optional header above the item, otherwise an optional divider
 * strip above it. The item's top offset is kept in mItemTop.
 */
public class WrapperView extends ViewGroup {

	View mItem;
	View mHeader;
	Drawable mDivider;
	int mDividerHeight;
	int mItemTop;

	WrapperView(Context c) {
		super(c);
	}

	public boolean hasHeader() {
		return mHeader != null;
	}
	
	public View getItem() {
	    return mItem;
	}
	
	public View getHeader() {
	    return mHeader;
	}

	/**
	 * Called by the list's adapter for each row: puts the given item and header (null for none)
	 * into this row, detaching views it replaces, and keeps the divider shown when there is no
	 * header.
	 */
	void update(View item, View header, Drawable divider, int dividerHeight) {
		if (item == null) {
			throw new NullPointerException("List view item must not be null.");
		}
		if (mItem != item) {
			if (mItem != null) {
				removeView(mItem);
			}
			mItem = item;
			adopt(item);
		}
		if (mHeader != header) {
			if (mHeader != null) {
				removeView(mHeader);
			}
			mHeader = header;
			if (header != null) {
				adopt(header);
			}
		}
		if (mDivider != divider || mDividerHeight != dividerHeight) {
			mDivider = divider;
			mDividerHeight = dividerHeight;
			requestLayout();
			invalidate();
		}
	}

	private void adopt(View child) {
		// A recycled view may still sit in another row.
		ViewParent parent = child.getParent();
		if (parent != this) {
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(child);
			}
			addView(child);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);

		// Children always get the parent's full width, whatever mode the parent used.
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

		int height = 0;
		if (mHeader != null) {
			LayoutParams lp = mHeader.getLayoutParams();
			// A fixed positive header height is honoured; any other value lets the header choose
			// its own height.
			if (lp != null && lp.height > 0) {
				int headerHeightSpec = MeasureSpec.makeMeasureSpec(lp.height,
						MeasureSpec.EXACTLY);
				mHeader.measure(widthSpec, headerHeightSpec);
			} else {
				mHeader.measure(widthSpec,
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			height += mHeader.getMeasuredHeight();

		} else if (mDivider != null && mItem.getVisibility() != View.GONE) {
			height += mDividerHeight;
		}

		LayoutParams lp = mItem.getLayoutParams();
		// A GONE item is measured at zero height and adds nothing.
		if (mItem.getVisibility() == View.GONE) {
			mItem.measure(widthSpec,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
		} else if (lp != null && lp.height >= 0) {
			mItem.measure(
					widthSpec,
					MeasureSpec.makeMeasureSpec(
							lp.height,
							MeasureSpec.EXACTLY));
			height += mItem.getMeasuredHeight();
		} else {
			mItem.measure(widthSpec,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height += mItem.getMeasuredHeight();
		}


		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = this.getWidth();
		final int height = this.getHeight();

		if (null != mHeader) {
			int headerHeight = mHeader.getMeasuredHeight();
			mHeader.layout(0, 0, width, headerHeight);
			// The item starts below the header, so a 48px header over a 100px item gives mItemTop
			// 48.
			mItemTop = headerHeight;
			mItem.layout(0, headerHeight, width, height);
		} else if (mDivider != null) {
			mDivider.setBounds(0, 0, width, mDividerHeight);
			mItemTop = mDividerHeight;
			mItem.layout(0, mDividerHeight, width, height);
		} else {
			mItemTop = 0;
			mItem.layout(0, 0, width, height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The divider is drawn after the children, on top of the strip left above the item.
		super.dispatchDraw(canvas);

		if (null == mHeader) {
			if (mDivider != null && mItem.getVisibility() != View.GONE) {
				// Clip to the area occupied by the divider only on
				// versions before Honeycomb
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					canvas.clipRect(0, 0, getWidth(), mDividerHeight);
				}

				mDivider.draw(canvas);
			}
		}
	}

}
