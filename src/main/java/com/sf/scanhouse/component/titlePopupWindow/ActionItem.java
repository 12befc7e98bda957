/*
 * A menu entry pairing the shown title with an int flag. toString returns the title, so an
 * ArrayAdapter shows it as the row text.
 */
package com.sf.scanhouse.component.titlePopupWindow;

/**
 * 弹出菜单项
 */
public class ActionItem {
	public String title;// 显示的文字
	public int flag;// 菜单标识

	public ActionItem(String title, int flag) {
		this.title = title;
		this.flag = flag;
	}

	@Override
	public String toString() {
		return title;
	}
}
