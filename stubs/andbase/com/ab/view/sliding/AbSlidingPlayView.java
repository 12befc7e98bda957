// Stand-in for the AndBase library (com.ab.*), which no registry serves: written from this app's callers.
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * Shows the pages added to it one at a time; a horizontal swipe slides to the next or previous
 * page. A row of dots at the bottom, placed by setNavHorizontalGravity, marks the page shown.
 */
public class AbSlidingPlayView extends ViewFlipper {

	private static final long SLIDE_MILLIS = 250;

	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final int touchSlop;
	private int navGravity = Gravity.CENTER_HORIZONTAL;
	private float downX, downY;

	public AbSlidingPlayView(Context context) {
		this(context, null);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Places the page dots at the left, centre or right of the bottom edge (a Gravity value). */
	public void setNavHorizontalGravity(int gravity) {
		navGravity = gravity;
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop && getChildCount() > 1) {
				slide(dx < 0);
			}
			return true;
		default:
			return true;
		}
	}

	/** Slides to the next page (forward) or the previous one, wrapping around. */
	private void slide(boolean forward) {
		float from = forward ? 1f : -1f;
		setInAnimation(translate(from, 0f));
		setOutAnimation(translate(0f, -from));
		if (forward) {
			showNext();
		} else {
			showPrevious();
		}
	}

	private static Animation translate(float fromX, float toX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		animation.setDuration(SLIDE_MILLIS);
		return animation;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = getChildCount();
		if (count < 2) {
			return;
		}
		float radius = 3 * density;
		float gap = 8 * density;
		float margin = 10 * density;
		float rowWidth = (count - 1) * (2 * radius + gap) + 2 * radius;
		float left;
		switch (Gravity.getAbsoluteGravity(navGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.LEFT:
			left = margin;
			break;
		case Gravity.RIGHT:
			left = getWidth() - margin - rowWidth;
			break;
		default:
			left = (getWidth() - rowWidth) / 2;
			break;
		}
		float y = getHeight() - margin - radius;
		int shown = getDisplayedChild();
		for (int i = 0; i < count; i++) {
			dotPaint.setColor(i == shown ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(left + radius + i * (2 * radius + gap), y, radius, dotPaint);
		}
	}
}
