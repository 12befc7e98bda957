/*
 * Two stateless static helpers: one turns density-independent pixels into device pixels using the
 * display density, the other tests whether a string is exactly an 11-digit mainland mobile number.
 */
package com.sf.scanhouse.util;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class CommonUtil {
	// 大陆手机号：1[3-9] 开头共 11 位
	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

	/**
	 * dp 转 px（四舍五入）
	 */
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// For example, 8 dp at density 1.5 gives 12 px, and 7 dp at 1.5 gives 10.5, which
		// Math.round turns into 11.
		return Math.round(dp * density);
	}

	/**
	 * 是否手机号
	 */
	public static boolean isMobileNum(String text) {
		// matches() requires the whole string to fit, so surrounding spaces or a +86 prefix fail.
		// Null returns false instead of throwing.
		return text != null && MOBILE.matcher(text).matches();
	}
}
