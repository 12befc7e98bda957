/*
 * Builds one list row per Customer showing a name initial, the name with a business label, status,
 * author, usage, entry and follow-up ages, district, room and area range. Each call to getView
 * rebuilds its row and may rewrite the customer's business field in place. The adapter owns its
 * list, changed only through add and remove, each of which calls notifyDataSetChanged.
 */
package com.sf.scanhouse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sf.scanhouse.R;
import com.sf.scanhouse.entity.Customer;
import com.util.CalendarHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CustomItemAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context;
	private List<Customer> list;

	public CustomItemAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		list = new ArrayList<Customer>();
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call; convertView is not reused.
		convertView = inflater.inflate(R.layout.list_custom_item, null);
		Customer cust = list.get(position);
		
		TextView firstName = (TextView) convertView.findViewById(R.id.list_imte_custom_first_name);
		//客户名称第一个字符
		if(cust.getCustomer().trim().length() > 0)
			firstName.setText(cust.getCustomer().trim().substring(0, 1));
		else
			firstName.setText("无");
		
		TextView cname = (TextView) convertView.findViewById(R.id.list_custom_item_name);
		// Replaces each of three business values with a counterpart and stores it back into the
		// Customer, so later getBusiness calls see the new value; no replacement matches a later
		// check, so at most one rewrite happens per call.
		if("出售".equals(cust.getBusiness()))
			cust.setBusiness("求购");
		if("出租".equals(cust.getBusiness()))
			cust.setBusiness("求租");
		if("租售".equals(cust.getBusiness()))
			cust.setBusiness("租购");
		cname.setText(cust.getCustomer() + " [" + cust.getBusiness() + "]");
		
		TextView cstate = (TextView) convertView.findViewById(R.id.list_custom_l_item_state);
		cstate.setText(cust.getStatus());
		// Any status other than the valid one gets another text colour, including an empty status,
		// which is then shown with the unknown label.
		if(!"有效".equals(cust.getStatus())){
			cstate.setTextColor(0xCCFF6600);
		}
		if("".equals(cstate.getText())){
			cstate.setText("未知");
		}

		TextView author = (TextView) convertView.findViewById(R.id.list_custom_item_author_name);
		author.setText(cust.getEmpName());

		
		TextView purposeText = (TextView) convertView.findViewById(R.id.list_custom_item_house_purpose);
		purposeText.setText(cust.getUsages());

		TextView date = (TextView) convertView.findViewById(R.id.list_custom_item_date);
		String entrDateStr = CalendarHelper.dateDiff(cust.getEntrDate(), new Date());
		// The entry-age label is set only when dateDiff returns non-blank text; otherwise the
		// layout's default text stays.
		if(StringUtils.isNotBlank(entrDateStr))
			date.setText(entrDateStr + "录入");

		TextView dict = (TextView) convertView.findViewById(R.id.list_custom_item_house_dict);
		// The literal string "null" is treated like blank and falls back to the any-area label.
		if((!StringUtils.isBlank(cust.getUrbanAreaName())) && (!"null".equals(cust.getUrbanAreaName())))
			dict.setText(cust.getUrbanAreaName());
		else
			dict.setText("不限区域");

		TextView roomText = (TextView) convertView.findViewById(R.id.list_custom_item_house_room);
		TextView roomUnitText = (TextView) convertView.findViewById(R.id.list_custom_item_house_room_unit);
		if(StringUtils.isNotBlank(cust.getRoom()) && (!"null".equals(cust.getRoom()))){
			// For warehouse usage room1 is shown instead of room, though the presence check above
			// still tests room.
			if("仓库".equals(cust.getUsages()))
				roomText.setText(cust.getRoom1());
			else
				roomText.setText(cust.getRoom());
		}else{
			roomText.setVisibility(View.GONE);
			roomUnitText.setVisibility(View.GONE);
		}

		TextView area = (TextView) convertView.findViewById(R.id.list_custom_item_house_area);
		String areaText = "";
		// Each bound is rounded to a whole number and shown only if positive: area1 80.4 and area2
		// 120 give "80-120", area1 0 and area2 120 give "120", and both 0 hide area and unit.
		if(cust.getArea1() > 0)
			areaText += new DecimalFormat("0").format(cust.getArea1());
		if(cust.getArea1() > 0 && cust.getArea2() > 0)
			areaText += "-";
		if(cust.getArea2() > 0)
			areaText += new DecimalFormat("0").format(cust.getArea2());
		
		TextView areaUnitText = (TextView) convertView.findViewById(R.id.list_custom_item_house_area_unit);
		if(StringUtils.isBlank(areaText)){
			area.setVisibility(View.GONE);
			areaUnitText.setVisibility(View.GONE);
		}else{
			area.setText(areaText);
		}

		
		TextView lastFollow = (TextView) convertView.findViewById(R.id.list_custom_item_last_follow);
		String followText = "";
		// With no follow date the label is set to empty text instead of being hidden.
		if(cust.getFollowDate() != null){
			followText = CalendarHelper.dateDiff(cust.getFollowDate(), new Date()) + "跟进";
		}
		lastFollow.setText(followText);
	
		return convertView;
	}

	/**
	 * 添加一个元素
	 */
	public void add(Customer obj) {
		list.add(obj);
		notifyDataSetChanged();
	}
	
	/**
	 * 添加一个List
	 */
	public void add(List<Customer> list) {
		// A null list adds nothing, but observers are still notified.
		if(list != null ){
			this.list.addAll(list);
		}
		notifyDataSetChanged();
		
	}
	
	/**
	 * 移除一个
	 */
	public void remove(int index){
		list.remove(index);
		notifyDataSetChanged();
	}
	
	/**
	 * 移除所有
	 */
	public void remove(){
		list.clear();
		notifyDataSetChanged();
	}

	

}
