/*
 * Styles a TextView as a button: centred white text on a rounded title_bar-coloured background
 * with 4 dp corners, and padding of 8 dp across and 4 dp up and down, converted with
 * CommonUtil.dip2px. init runs after the superclass constructor, so it replaces any background set
 * in XML.
 */
package com.sf.scanhouse.component.fancyButtom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.sf.scanhouse.R;
import com.sf.scanhouse.util.CommonUtil;

/**
 * 圆角彩色背景的按钮样式文字
 */
public class FancyButton extends TextView {

	public FancyButton(Context context) {
		super(context);
		init(context);
	}

	public FancyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(context.getResources().getColor(R.color.title_bar));
		background.setCornerRadius(CommonUtil.dip2px(context, 4));
		setBackgroundDrawable(background);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		int h = CommonUtil.dip2px(context, 8);
		int v = CommonUtil.dip2px(context, 4);
		setPadding(h, v, h, v);
	}
}
