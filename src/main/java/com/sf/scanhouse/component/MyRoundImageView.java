/*
 * Draws the image clipped to a circle inside the padded content area. The circle path is rebuilt
 * on each size change and applied around the normal ImageView drawing.
 */
package com.sf.scanhouse.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 */
public class MyRoundImageView extends ImageView {
	private final Path clipPath = new Path();

	public MyRoundImageView(Context context) {
		super(context);
	}

	public MyRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 以内容区中心为圆心、短边一半为半径
		int contentWidth = w - getPaddingLeft() - getPaddingRight();
		int contentHeight = h - getPaddingTop() - getPaddingBottom();
		clipPath.reset();
		// Example: a 100 by 80 view with no padding gives centre 50, 40 and radius 40.
		clipPath.addCircle(getPaddingLeft() + contentWidth / 2f, getPaddingTop() + contentHeight / 2f,
				Math.min(contentWidth, contentHeight) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Restoring to the saved count removes the clip again, so drawing outside this onDraw is
		// not clipped.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
