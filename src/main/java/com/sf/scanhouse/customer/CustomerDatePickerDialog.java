/*
 * Passes the listener and the starting year, zero-based month and day unchanged to
 * DatePickerDialog, adding only the Holo light dialog theme.
 */
package com.sf.scanhouse.customer;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择框，使用 Holo 对话框主题，DatePicker 为滚轮（spinner）模式，
 * 调用方据此隐藏月、日只留年份
 */
public class CustomerDatePickerDialog extends DatePickerDialog {

	public CustomerDatePickerDialog(Context context, OnDateSetListener listener, int year,
			int monthOfYear, int dayOfMonth) {
		super(context, android.R.style.Theme_Holo_Light_Dialog, listener, year, monthOfYear, dayOfMonth);
	}
}
