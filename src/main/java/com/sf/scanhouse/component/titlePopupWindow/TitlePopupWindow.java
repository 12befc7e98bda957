/*
 * A dropdown popup that lists ActionItem titles and reports the tapped item. A tap closes the
 * popup first, then calls the listener, if one is set, with the item and its position.
 */
package com.sf.scanhouse.component.titlePopupWindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sf.scanhouse.R;

import java.util.ArrayList;

/**
 * 排序菜单弹出框，显示在按钮下方
 */
public class TitlePopupWindow extends PopupWindow {
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private ArrayAdapter<ActionItem> adapter;
	private OnItemOnClickListener itemOnClickListener;

	public TitlePopupWindow(Context context) {
		super(context);
		// 带父容器加载，以取得布局中的宽高
		View view = LayoutInflater.from(context).inflate(R.layout.title_popupwindow,
				new FrameLayout(context), false);
		setContentView(view);
		// Layout param values may be exact pixels, MATCH_PARENT or WRAP_CONTENT, and PopupWindow
		// accepts all three as sizes.
		setWidth(view.getLayoutParams().width);
		setHeight(view.getLayoutParams().height);
		// 点击外部关闭
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// The adapter works on actionItems itself, so addAction only appends and notifies. Because
		// the adapter and the click handler read the same list, get(position) in the click handler
		// always matches the tapped row.
		adapter = new ArrayAdapter<ActionItem>(context, android.R.layout.simple_list_item_1, actionItems);
		ListView listView = (ListView) view.findViewById(R.id.title_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dismiss();
				if (itemOnClickListener != null) {
					itemOnClickListener.onItemClick(actionItems.get(position), position);
				}
			}
		});
	}

	public void addAction(ActionItem action) {
		actionItems.add(action);
		adapter.notifyDataSetChanged();
	}

	public void setItemOnClickListener(OnItemOnClickListener l) {
		this.itemOnClickListener = l;
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	/**
	 * 菜单项点击回调
	 */
	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
