/*
 * Lists the current user's chat conversations, stored as LinkMessage rows through LinkMessageDao,
 * with the newest first. Tapping a row clears its unread mark and opens ChatActivity, and a long
 * press offers mark read/unread or delete. Those actions update both the database and the adapter.
 * The list is reloaded from the database in onCreateView and on every onResume. Between onStart
 * and onStop, a broadcast receiver on the application context moves incoming messages to the top
 * without a reload. Every DAO use opens the database first and closes it afterwards.
 */
package com.sf.scanhouse.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sf.scanhouse.R;
import com.sf.scanhouse.adapter.MessageItemAdapter;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.dao.LinkMessageDao;
import com.sf.scanhouse.entity.LinkMessage;

import java.util.List;

public class MessageListFragment extends Fragment {
	
	private DataLoader dataLoader;
	
	private ListView list;
	
	private MessageItemAdapter adapter;
	
	private LinkMessageDao linkMessageDao;
	
	private View noMessage;
	
	private View view;
	
	/**
	 * The action the receiver listens for; senders must use this exact string.
	 */
	public static String ACTION_INTENT_RECEIVER = "com.sf.messageList";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		adapter = new MessageItemAdapter(getActivity());
		// The root is inflated with no parent and kept in the view field because bindEvent looks
		// up the title button through it.
		view = inflater.inflate(R.layout.fragment_message_list, null);
		dataLoader = DataLoader.getInstance(getActivity());
		linkMessageDao = new LinkMessageDao(getContext());
		initUI(view);
		bindEvent();
        initList();
		return view;
	}
	
	private void initUI(View view){
		list = (ListView) view.findViewById(R.id.msg_list);
		list.setAdapter(adapter);
		noMessage = view.findViewById(R.id.message_list_layout);
		// While the adapter is empty, the list is hidden and the no-message layout is shown
		// instead.
		list.setEmptyView(noMessage);
	}
	
	private void bindEvent(){
		// The add button opens LinkManActivity flagged as chatting, with a contact-picking title.
		view.findViewById(R.id.fragment_house_top_title_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent edit = new Intent(v.getContext(), LinkManActivity.class);
				edit.putExtra("title", "选择联系人");
				edit.putExtra("chating", true);
				startActivity(edit);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LinkMessage msg = (LinkMessage) parent.getAdapter().getItem(position);
				// The count is cleared on the object before it is passed to ChatActivity and
				// saved, so both treat the conversation as read.
				msg.setNewCount(0);
				Intent intent = new Intent(view.getContext(),ChatActivity.class);
				intent.putExtra("name",msg.getName());
				intent.putExtra("link",msg);
				// dfId must be numeric text, or Integer.parseInt throws NumberFormatException.
				intent.putExtra("empId",Integer.parseInt(msg.getDfId()));
				startActivity(intent);
				// Here view is the tapped row, not the fragment root, so only that row's badge is
				// hidden.
				view.findViewById(R.id.msg_item_red_text).setVisibility(View.GONE);

				linkMessageDao.startReadableDatabase();
				linkMessageDao.update(msg);
				linkMessageDao.closeDatabase();
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final View red = view.findViewById(R.id.msg_item_red_text);
				final LinkMessage message = (LinkMessage) parent.getAdapter().getItem(position);
				// The first option depends on whether the badge is showing, and the click handler
				// identifies the choice by comparing label text rather than by index.
				final String[] item = new String[]{(red.getVisibility() == View.VISIBLE ? "标为已读" : "标为未读"),"删除该聊天"};
				new AlertDialog.Builder(getContext()).setItems(item, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						linkMessageDao.startReadableDatabase();
						if("删除该聊天".equals(item[which])){
							linkMessageDao.delete(message.getId());
							// Deletes by the message's database id, then drops the row at the
							// long-pressed position from the adapter.
							adapter.remove(position);
						}else if("标为已读".equals(item[which])){
							message.setNewCount(0);
							linkMessageDao.update(message);
							red.setVisibility(View.GONE);
						}else if("标为未读".equals(item[which])){
							message.setNewCount(1);
							linkMessageDao.update(message);
							red.setVisibility(View.VISIBLE);
						}
						linkMessageDao.closeDatabase();
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				}).show();
				// Returning true consumes the long press so no item click follows.
				return true;
			}
		});
	}

	private void initList(){
		linkMessageDao.startReadableDatabase();
		// Selects the rows whose userId equals the stored userId config, sorted by send
		// descending.
		List<LinkMessage> messages = linkMessageDao.queryList(null, " userId=?", 
				new String[]{dataLoader.getConfig("userId")}, null, null, "send desc ", null);
		linkMessageDao.closeDatabase();
		// The adapter is emptied before the fresh rows go in, so reloading in onResume does not
		// duplicate entries.
		adapter.remove();
		adapter.add(messages);
	}
	
	public class MessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ACTION_INTENT_RECEIVER)) {
				LinkMessage msg = (LinkMessage) intent.getSerializableExtra("msg");
				// The broadcast message is handed to setTop; the database is not queried again.
				adapter.setTop(msg);
			}
		}
		
	}
	
	public MessageReceiver messageReceiver;
	
    public void registerMessageReceiver() {
        // A new receiver is made on each onStart and unregistered in onStop, so registrations stay
        // paired across start/stop cycles.
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_INTENT_RECEIVER);
        // From API 33, RECEIVER_NOT_EXPORTED lets only broadcasts sent from inside this app reach
        // the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().getApplicationContext().registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().getApplicationContext().registerReceiver(messageReceiver, filter);
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	initList();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        registerMessageReceiver();
    }

    @Override
    public void onStop() {
    	// Guards against onStop running when onStart never registered a receiver.
    	if(messageReceiver!=null){
    		getActivity().getApplicationContext().unregisterReceiver(messageReceiver);
    	}
        super.onStop();
    }
	
}
