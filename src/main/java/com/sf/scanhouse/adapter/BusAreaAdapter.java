/*
 * Backs a list of Code entries, one text row each showing the entry's name. Callers fill it with
 * add, which appends, and empty it with remove.
 */
package com.sf.scanhouse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sf.scanhouse.R;
import com.sf.scanhouse.entity.Code;

import java.util.ArrayList;
import java.util.List;

/**
 * 商圈选择列表数据适配器
 *
 */
public class BusAreaAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<Code> list;

	public BusAreaAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<Code>();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id does not stay with its entry after remove and a
		// new add.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list supplies one, and a new row is inflated only when
		// there is none.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_select_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.select_item_text);
		text.setText(list.get(position).getName());
		return convertView;
	}

	/**
	 * 追加数据，list为null（如服务器无返回）时不添加
	 */
	public void add(List<Code> list) {
		if (list != null) {
			this.list.addAll(list);
		}
		// The refresh runs even for a null list, so the list redraws either way.
		notifyDataSetChanged();
	}

	public void remove() {
		this.list.clear();
		notifyDataSetChanged();
	}
}
