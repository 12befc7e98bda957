/*
 * Feeds a message list and reuses row views through a holder, so each row's child views are looked
 * up only once. Each row shows an icon chosen by message type, or the sender's photo for private
 * messages that have one, along with the name, the time since sending, the content and an unread
 * count. setTop merges an incoming message into the rows with the same dfId, or inserts it at the
 * top, then redraws. The other add and remove methods change the list and notify the view.
 */
package com.sf.scanhouse.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.entity.LinkMessage;
import com.util.CalendarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 消息列表数据适配器
 *
 */
public class MessageItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context;
	private List<LinkMessage> list;
	private DataLoader dataLoader;
	
	public MessageItemAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<LinkMessage>();
		this.dataLoader = DataLoader.getInstance(context);
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}
	
	/**
	 * Replaces the item without calling notifyDataSetChanged, so the view shows the change only
	 * after the next notify.
	 */
	public void setItem(LinkMessage msg, int location){
		this.list.set(location, msg);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		MsgListViewHolder holder;
		// Views are inflated and looked up only when there is no recycled row; a recycled row
		// brings its holder in its tag.
		if (convertView == null) {
			holder = new MsgListViewHolder();
			convertView = inflater.inflate(R.layout.list_msg_item, null);
			holder.btn_detailed = (LinearLayout) convertView.findViewById(R.id.msg_item_detailed);
			holder.msgIcon = (ImageView) convertView.findViewById(R.id.msg_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.msg_item_name_text);
			holder.msgTime = (TextView) convertView.findViewById(R.id.msg_item_time_text);
			holder.content = (TextView) convertView.findViewById(R.id.msg_item_content_text);
			holder.redText = (TextView) convertView.findViewById(R.id.msg_item_red_text);
			convertView.setTag(holder);
		} else {
			holder = (MsgListViewHolder) convertView.getTag();
		}
		
		LinkMessage item= list.get(position);
		
		if (item != null) {
			Drawable drawable;
			// The first matching type picks the icon, and types that match none fall back to the
			// broker icon.
			if ("群组消息".equals(item.getMsgType())) {
				drawable = context.getResources().getDrawable(R.drawable.msg_affiche_icon);
			} else if ("群组消息".equals(item.getMsgType())) {
				drawable = context.getResources().getDrawable(R.drawable.msg_broker_icon);
			} else if ("审批".equals(item.getMsgType())) {
				drawable = context.getResources().getDrawable(R.drawable.msg_business_icon);
			} else if ("".equals(item.getMsgType())) {
				drawable = context.getResources().getDrawable(R.drawable.msg_follow_icon);
			} else if ("".equals(item.getMsgType())) {
				drawable = context.getResources().getDrawable(R.drawable.msg_report_icon);
			} else if ("私人消息".equals(item.getMsgType())) {
				drawable = context.getResources().getDrawable(R.drawable.msg_staff_icon);
			} else {
				drawable = context.getResources().getDrawable(R.drawable.msg_broker_icon);
			}
			// A private message with a photo path loads the sender's photo from the server instead
			// of the type icon.
			if (("私人消息".equals(item.getMsgType())) && (item.getPhotoPath() != null) && !"".equals(item.getPhotoPath())) {
				String path = dataLoader.getServerUrl() + item.getPhotoPath();
				dataLoader.display(holder.msgIcon, path);
			} else {
				holder.msgIcon.setImageDrawable(drawable);
			}
			if (item.getName() != null && !item.getName().equals("")) {
				holder.name.setText(item.getName());
			} else {
				holder.name.setText("未知");
			}
			holder.msgTime.setText(CalendarHelper.dateDiff(item.getSend(), new Date()));
			if (item.getContent() != null && !"".equals(item.getContent())) {
				holder.content.setText(item.getContent());
			} else {
				holder.content.setText("");
			}
			// The unread count shows only when the message's dfId differs from the configured
			// userId and the count is above zero.
			if (!dataLoader.getConfig("userId").equals(item.getDfId()) && item.getNewCount() > 0) {
				holder.redText.setText("" + item.getNewCount());
				holder.redText.setVisibility(View.VISIBLE);
			} else {
				// recycled rows must not keep a previous item's badge
				holder.redText.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	public void add(LinkMessage obj){
		this.list.add(obj);
		notifyDataSetChanged();
	}
	
	public void add(LinkMessage obj,int position){
		this.list.add(position, obj);
		notifyDataSetChanged();
	}
	
	public void add(List<LinkMessage> list){
		if(list !=null){
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 设置置顶
	 * @param newMsg  消息
	 */
	public void setTop(LinkMessage newMsg){
		if(list == null || newMsg == null) return;
		boolean found = false; 
		for(LinkMessage msg : list){
			// Every row with the same dfId is updated: its send time is set to now, the counts are
			// added (2 unread plus 3 new gives 5), and its content is replaced.
			if(msg.getDfId().equals(newMsg.getDfId())){
				msg.setSend(new Date());
				msg.setNewCount(msg.getNewCount() + newMsg.getNewCount());
				msg.setContent(newMsg.getContent());
				found = true;
			}
		}
		if(!found)
		{
			// With no match, the message goes to index 0 through add(), which already notifies
			// once.
			add(newMsg, 0);
		}
		else
		{
			// After an update the list is re-sorted by LinkMessage's natural ordering, so
			// LinkMessage must be Comparable.
			Collections.sort(list);
		}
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

	/**
	 * Caches one row's child views, so getView skips findViewById on recycled rows.
	 */
	private class MsgListViewHolder {
		private LinearLayout btn_detailed;
		private ImageView msgIcon;
		private TextView name;
		private TextView msgTime;
		private TextView content;
		private TextView redText;
		private Integer empId;
	}
}
