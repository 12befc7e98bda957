/*
 * Backs a chat list view: each ChatMessage is drawn with one of four layouts picked by its type,
 * left or right side and text or voice. Text rows render their content as HTML, while voice rows
 * show only time, avatar and author name. The adapter owns its message list, and every add or
 * remove calls notifyDataSetChanged so the attached view redraws.
 */
package com.sf.scanhouse.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.Constants;
import com.sf.scanhouse.entity.ChatMessage;
import com.util.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatItemAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * Owned by the adapter; add(List) copies the given elements in rather than keeping the
	 * caller's list.
	 */
	private List<ChatMessage> list;

	public ChatItemAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<ChatMessage>();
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

		// Ids are positions, so a row's id changes when items are inserted or removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChatMessage item = list.get(position);

		// A null message, or a type matching none of the four cases, returns convertView exactly
		// as it was passed in.
		if (item != null) {

			switch (item.getType()) {
			case Constants.CHAT_LEFT_TEXT:
				// A fresh view is inflated for every text or voice row, whatever convertView
				// holds.
				convertView = inflater.inflate(R.layout.chat_left_text, null);
				TextView ctl = (TextView) convertView.findViewById(R.id.chat_left_text_time);
				ImageView chli = (ImageView) convertView.findViewById(R.id.chat_left_text_head_image);
				TextView ctln = (TextView) convertView.findViewById(R.id.chat_left_text_name);
				TextView cltc = (TextView) convertView.findViewById(R.id.chat_left_text_content);
				// The time label is CalendarHelper's difference between the send time and now, so
				// it reflects the moment the row was drawn.
				ctl.setText(CalendarHelper.dateDiff(item.getSend(), new Date()));
				chli.setImageDrawable(context.getResources().getDrawable(R.drawable.msg_staff_icon));
				ctln.setText(item.getAuthorName());
				// Content is parsed as HTML, so tags in a message are rendered instead of shown as
				// text.
				cltc.setText(Html.fromHtml(item.getContent()));
				break;
			case Constants.CHAT_RIGHT_TEXT:
				convertView = inflater.inflate(R.layout.chat_right_text, null);
				TextView ctr = (TextView) convertView.findViewById(R.id.chat_right_text_time);
				ImageView chri = (ImageView) convertView.findViewById(R.id.chat_right_text_head_image);
				TextView ctrn = (TextView) convertView.findViewById(R.id.chat_right_text_name);
				TextView ctrc = (TextView) convertView.findViewById(R.id.chat_right_text_content);
				ctr.setText(CalendarHelper.dateDiff(item.getSend(), new Date()));
				chri.setImageDrawable(context.getResources().getDrawable(R.drawable.msg_broker_icon));
				ctrn.setText(item.getAuthorName());
				ctrc.setText(Html.fromHtml(item.getContent()));
				break;
			case Constants.CHAT_LEFT_VOICE:
				convertView = inflater.inflate(R.layout.chat_left_voice, null);
				TextView vctl = (TextView) convertView.findViewById(R.id.chat_left_voice_time);
				ImageView vchli = (ImageView) convertView.findViewById(R.id.chat_left_voice_head_image);
				TextView vctln = (TextView) convertView.findViewById(R.id.chat_left_voice_name);
				vctl.setText(CalendarHelper.dateDiff(item.getSend(), new Date()));
				// Voice rows use different avatar drawables from text rows on the same side.
				vchli.setImageDrawable(context.getResources().getDrawable(R.drawable.chat_left_head_image));
				vctln.setText(item.getAuthorName());
				break;
			case Constants.CHAT_RIGHT_VOICE:
				convertView = inflater.inflate(R.layout.chat_right_voice, null);
				TextView vctr = (TextView) convertView.findViewById(R.id.chat_right_voice_time);
				ImageView vchri = (ImageView) convertView.findViewById(R.id.chat_right_voice_head_image);
				TextView vctrn = (TextView) convertView.findViewById(R.id.chat_right_voice_name);
				vctr.setText(CalendarHelper.dateDiff(item.getSend(), new Date()));
				vchri.setImageDrawable(context.getResources().getDrawable(R.drawable.chat_right_head_image));
				vctrn.setText(item.getAuthorName());
				break;
			}
		}

		return convertView;
	}

	/**
	 * 添加一个元素
	 */
	public void add(ChatMessage obj) {
		list.add(obj);
		notifyDataSetChanged();
	}

	/**
	 * 往特定位置，添加一个元素
	 * 
	 */
	public void add(ChatMessage obj, int position) {
		// Inserts and shifts later items back by one; position must be 0 to size, or List.add
		// throws IndexOutOfBoundsException.
		list.add(position, obj);
		notifyDataSetChanged();
	}

	/**
	 * 添加一个List
	 */
	public void add(List<ChatMessage> list) {
		// A null list adds nothing, but observers are still notified.
		if (list != null) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * 移除一个
	 */
	public void remove(int index){
		// An index outside 0 to size-1 throws IndexOutOfBoundsException before any notification.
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
