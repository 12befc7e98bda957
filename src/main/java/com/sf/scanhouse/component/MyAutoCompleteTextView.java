/*
 * An AutoCompleteTextView subclass that only passes its constructors through, so it behaves like
 * the platform widget.
 */
package com.sf.scanhouse.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 楼栋、房号自动完成输入框
 */
public class MyAutoCompleteTextView extends AutoCompleteTextView {

	public MyAutoCompleteTextView(Context context) {
		super(context);
	}

	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
