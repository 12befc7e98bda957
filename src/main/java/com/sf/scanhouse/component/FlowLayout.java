/*
 * Places visible children left to right and starts a new row when the next child would pass the
 * right padding edge. onMeasure and onLayout run the same wrapping walk. The first sizes the
 * layout from the widest row and the summed row heights; the second places each child at its
 * measured size. The two must change together, or children will land outside the measured area.
 * Gone children are skipped and take no spacing.
 */
package com.sf.scanhouse.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件从左到右排列，超出宽度自动换行
 */
public class FlowLayout extends ViewGroup {
	private int horizontalSpacing = 0;
	private int verticalSpacing = 0;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHorizontalSpacing(int px) {
		this.horizontalSpacing = px;
		requestLayout();
	}

	public void setVerticalSpacing(int px) {
		this.verticalSpacing = px;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 宽度不受限时只排一行
		int maxRight = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
		int left = getPaddingLeft();
		int x = left;
		int y = getPaddingTop();
		int rowHeight = 0;
		int usedRight = left;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// 换行
			if (x > left && x + w > maxRight) {
				x = left;
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			usedRight = Math.max(usedRight, x + w);
			// Spacing is added after each child but is not counted in usedRight, so the last
			// item's trailing gap does not widen the layout. Example: children 40 and 50 wide,
			// with spacing 10 and no padding, give usedRight 100.
			x += w + horizontalSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
		int width = resolveSize(usedRight + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int left = getPaddingLeft();
		int x = left;
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > left && x + w > maxRight) {
				x = left;
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + horizontalSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
