/*
 * A plain GridView subclass that only passes its constructors through and adds no behaviour of its
 * own.
 */
package com.sf.scanhouse.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 房源图片网格
 */
public class DragGridView extends GridView {

	public DragGridView(Context context) {
		super(context);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
