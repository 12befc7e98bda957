/*
 * Shows a contact list of Employee rows with name, phone, department and post, plus a letter
 * header taken from each employee's firstLetter. setList replaces the data with a copy of the
 * caller's list. The header logic compares each row with the row before it, so the list must
 * already be grouped by letter, as sorting with Employee.compareTo does.
 */
package com.sf.scanhouse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sf.scanhouse.R;
import com.sf.scanhouse.entity.Employee;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录数据适配器
 *
 */
public class LinkManItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<Employee> list;

	public LinkManItemAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<Employee>();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Employee getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder caches the five child views in the row's tag, so recycled rows skip the
		// findViewById lookups.
		LinkManViewHolder holder;
		if (convertView == null) {
			holder = new LinkManViewHolder();
			convertView = inflater.inflate(R.layout.list_link_man_item, null);
			holder.letter = (TextView) convertView.findViewById(R.id.link_man_first_name);
			holder.name = (TextView) convertView.findViewById(R.id.link_man_name);
			holder.phone = (TextView) convertView.findViewById(R.id.link_man_phone);
			holder.branch = (TextView) convertView.findViewById(R.id.link_man_branch);
			holder.duty = (TextView) convertView.findViewById(R.id.link_man_duty);
			convertView.setTag(holder);
		} else {
			holder = (LinkManViewHolder) convertView.getTag();
		}

		Employee emp = list.get(position);
		String letter = getLetter(emp);
		// 字母只在该字母的第一行显示，其余行留空占位
		if (position == 0 || !letter.equals(getLetter(list.get(position - 1)))) {
			holder.letter.setText(letter);
			holder.letter.setVisibility(View.VISIBLE);
		} else {
			holder.letter.setVisibility(View.INVISIBLE);
		}
		holder.name.setText(emp.getName());
		holder.phone.setText(emp.getPhone());
		holder.branch.setText(emp.getOrgName());
		holder.duty.setText(emp.getPosName());
		return convertView;
	}

	/**
	 * 拼音首字母（大写），没有拼音时为"#"
	 */
	private String getLetter(Employee emp) {
		String firstLetter = emp.getFirstLetter();
		if (firstLetter == null || firstLetter.length() == 0) {
			return "#";
		}
		// Only the first character counts, so "zhang" gives "Z".
		return firstLetter.substring(0, 1).toUpperCase();
	}

	/**
	 * 替换数据并刷新
	 */
	public void setList(List<Employee> list) {
		// Copying means later changes to the caller's list do not reach the adapter until setList
		// is called again. A null argument throws here.
		this.list = new ArrayList<Employee>(list);
		notifyDataSetChanged();
	}

	public void remove() {
		this.list.clear();
		notifyDataSetChanged();
	}

	private class LinkManViewHolder {
		private TextView letter;
		private TextView name;
		private TextView phone;
		private TextView branch;
		private TextView duty;
	}
}
