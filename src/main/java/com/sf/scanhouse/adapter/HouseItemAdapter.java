/*
 * Fills a list of house listings, inflating one row per call and filling it from a House: title
 * and district, agent name, how long ago it was entered, area, state, layout fields, access label,
 * one highlight badge, price, and a thumbnail loaded from the server. Fields that may be missing
 * are joined into text and then stripped of the word "null". Several labels are chosen by matching
 * Chinese values of purpose, state, limits and trade way. The add and remove methods change the
 * backing list and notify the list view.
 */
package com.sf.scanhouse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderia.android.base.image.ImageLoader;
import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.entity.House;
import com.util.CalendarHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HouseItemAdapter extends BaseAdapter{
	
	private LayoutInflater inflater = null;
	private List<House> list;
	private DataLoader dataLoader;
	private ImageLoader imageLoader = null;
	
	public HouseItemAdapter(Context context){
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<House>();
		this.dataLoader = DataLoader.getInstance(context);
		this.imageLoader = ImageLoader.getInstance(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		House house = this.list.get(position);
		View view = inflater.inflate(R.layout.list_house_item, null);
		
		TextView title = (TextView) view.findViewById(R.id.house_list_item_title);
		title.setText(house.getHouseName()+" ["+house.getTradeWay() + "] ");
		// String concatenation writes a missing field as "null", which replaceAll then erases. For
		// example, name "A" with no trade way gives "A [null] ", which becomes "A [] ". Any real
		// "null" inside a name is erased too.
		title.setText(title.getText().toString().replaceAll("null", ""));
		
		TextView district = (TextView) view.findViewById(R.id.house_list_itme_district);
		district.setText(house.getDistrict() + " - " + house.getHouseName());
		district.setText(district.getText().toString().replaceAll("null", ""));
		
		TextView orgname = (TextView) view.findViewById(R.id.list_house_item_orgname);
		orgname.setText(house.getEmpName());
		orgname.setText(orgname.getText().toString().replaceAll("null", ""));
		
		TextView date = (TextView) view.findViewById(R.id.list_house_item_date);
		// dateDiff describes the gap between the import date and now; a blank result leaves the
		// date view as inflated.
		String dateStr = CalendarHelper.dateDiff(house.getImportDate(),new Date());
		if(StringUtils.isNotBlank(dateStr)){
			date.setText(dateStr + "录入");
		}
		
		TextView acre=(TextView)view.findViewById(R.id.house_list_item_acre);
		// Warehouses and factories show no area and no unit. For other purposes the area is cut to
		// a whole number, so 89.7 becomes 89.
		if("仓库".equals(house.getPurpose())||"厂房".equals(house.getPurpose())){
			acre.setText("");
			TextView acreUnit = (TextView)view.findViewById(R.id.house_list_item_acre_unit);
			acreUnit.setText("");
		}else if(house.getAcreage() != null){
			BigDecimal b = new BigDecimal(
					house.getAcreage().floatValue()); 
			acre.setText(b.intValue() + "");
		}
			
		TextView state=(TextView)view.findViewById(R.id.house_list_item_state);
		state.setText(house.getState());
		
		// Any state other than valid greys the row background and also the state and title text.
		if(!"有效".equals(house.getState())){
			view.setBackgroundColor(Color.parseColor("#f8f8f8"));
			state.setTextColor(Color.parseColor("#999999"));
			title.setTextColor(Color.parseColor("#999999"));
		}
		
		// This check runs after the state is set, so an empty state reads 未知 and still keeps the
		// grey style.
		if("".equals(state.getText())){
			state.setText("未知");
		}
		
		TextView house_type1 = (TextView) view.findViewById(R.id.house_list_item_house_type1);
		TextView house_type2 = (TextView) view.findViewById(R.id.house_list_item_house_type2);
		TextView house_type3 = (TextView) view.findViewById(R.id.house_list_item_house_type3);
		TextView house_type4 = (TextView) view.findViewById(R.id.house_list_item_house_type4);
		
		String purpose = "住宅,商住,酒店式公寓,天地楼（独栋）,非住宅,双拼别墅,其他,车库,储藏间";
		// indexOf matches substrings of this comma list, so a purpose that is part of an entry,
		// such as 住宅 inside 非住宅, also takes this branch. Here type1 shows the location, type3
		// shows the hall, and type2 is left as inflated.
		if(purpose.indexOf(house.getPurpose()) != -1)
		{
			house_type1.setText(!"null".equals(house.getLocation())? house.getLocation():"");
			if(StringUtils.isBlank(house.getHall()) || "null".equals(house.getHall())){
				house_type3.setText("");
				house_type4.setText("");
			}else{
				house_type3.setText(house.getHall());
			}
		}else
		{
			house_type1.setText(house.getPurpose());
			house_type2.setText("");
			house_type3.setText("");
			house_type4.setText("");
		}
		
		
		TextView publicp = (TextView)view.findViewById(R.id.list_house_item_public);
		publicp.setText(house.getLimits());
		if("公盘".equals(house.getLimits()))
		{
			publicp.setTextColor(0xFF0099CC);
		}else if("私盘".equals(house.getLimits()))
		{
			publicp.setTextColor(0xFFFF9900);
		}
		
		TextView publicp1 = (TextView)view.findViewById(R.id.list_house_item_public1);
		// Only one badge shows, checked in the order urgent, quality, then focus. Each flag is a
		// Boolean, and null counts as false.
		if(house.getUrgencySell() != null && house.getUrgencySell())
		{
			publicp1.setText("急");
			publicp1.setTextColor(0xFFFF6666);
		}else if(house.getQuality() !=null && house.getQuality())
		{
			publicp1.setText("优");
			publicp1.setTextColor(0xFF33CC33);
			
		}else if(house.getFocus() != null && house.getFocus())
		{
			publicp1.setText("聚");
			publicp1.setTextColor(0xFFFF9900);
		}
		
		TextView price1 = (TextView)view.findViewById(R.id.house_list_item_price);
		TextView price2 = (TextView)view.findViewById(R.id.house_list_item_price_area);
		if("出售".equals(house.getTradeWay())){
			// Sale prices use the pattern "0", which rounds to a whole number, so 125.4 gives
			// "125", followed by 万元. Rent prices are cut to a whole number and followed by 元/月.
			price1.setText(new DecimalFormat("0").format(house.getMarketPrice()) + "");
			price2.setText("万元");
		}else if("出租".equals(house.getTradeWay())){
			if(house.getHirePrice() != null){
				BigDecimal b = new BigDecimal(
						house.getHirePrice().floatValue()); 
				price1.setText(b.intValue() + "");
				price2.setText("元/月");
			}
		}else{
			price1.setText("");
			price2.setText("");
		}
			
		
		
		ImageView image = (ImageView)view.findViewById(R.id.list_house_item_default_image_view);
		// The thumbnail URL is the server URL followed by the photo path, loaded at 300 by 300.
		String url = dataLoader.getServerUrl() + house.getPhoto();
		imageLoader.display(image, url, 300, 300);
		
		return view;
	}
	
	public void add(House obj){
		this.list.add(obj);
		notifyDataSetChanged();
	}
	
	public void add(List<House> list){
		if(list !=null){
			this.list.addAll(list);
		}
		// Notifies even when the given list is null, which just redraws the current rows.
		notifyDataSetChanged();
	}
	
	public void remove(int index){
		list.remove(index);
		notifyDataSetChanged();
	}
	
	public void remove(){
		this.list.clear();
		notifyDataSetChanged();
	}

}
