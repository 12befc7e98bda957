/*
 * Shows a one-to-one chat with a single employee, whose id comes from the launching Intent, and
 * keeps the list in step with the server and with broadcast pushes. onCreate finds the views,
 * wires the click handlers, then posts to getChatMessageList to fill the adapter and calls msgOk
 * once the list is parsed. Sent text goes through sendMessage, which adds the message to the list
 * and saves a LinkMessage row only after the server answers "ok". Messages pushed while the screen
 * is resumed arrive through ChatMessageReceiver, and shownMsgIds drops a repeated id. Three
 * toolbar buttons share one AbSlidingPlayView panel, and the push flags track which of them owns
 * it.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.sliding.AbSlidingPlayView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sf.scanhouse.R;
import com.sf.scanhouse.adapter.ChatItemAdapter;
import com.sf.scanhouse.comm.Constants;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.dao.LinkMessageDao;
import com.sf.scanhouse.entity.ChatMessage;
import com.sf.scanhouse.entity.LinkMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天页面
 */
public class ChatActivity extends Activity {

    /**
     * Broadcast action that ChatMessageReceiver listens for; a sender must use this exact string
     * and put "empId" and "msg" extras on the Intent.
     */
    public static String ACTION_INTENT_RECEIVER = "com.sf.chat.message";

    /**
     * Each flag records whether its panel is open: emoji for browPushFlag, add for addPushFlag and
     * voice for sendPushFlag. At most one is true at a time.
     */
    private boolean browPushFlag = false,  addPushFlag = false, sendPushFlag = false;

    /**
     * Inflates the pages for the bottom panel (voice, emoji and add views) each time a panel is
     * opened.
     */
    public  LayoutInflater mInflater;
    private DataLoader dataLoader;
    private ChatItemAdapter adapter;
    /**
     * Conversation summary passed in as the "link" extra; it may be null and is then built on the
     * first successful send.
     */
    private LinkMessage linkMessage;
    private LinkMessageDao linkMessageDao;
    private ListView list;
    /**
     * Id of the other party, read from the "empId" extra with 0 as the default; it feeds both
     * requests, the notification cancel, the broadcast filter and the employee detail screen.
     */
    private Integer empId;
    private List shownMsgIds = new ArrayList();

    /**
     * Re-created on every onResume; the field keeps the last instance so onPause can unregister
     * it.
     */
    public ChatMessageReceiver chatMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        mInflater = LayoutInflater.from(this);
        dataLoader = DataLoader.getInstance(this);
        linkMessageDao = new LinkMessageDao(this);

        // The order matters: initUI sets list, adapter and empId, which both bindEvent's handlers
        // and initData's request and callback read.
        initUI();
        bindEvent();
        initData();
        // 广播接收者在 onResume 中注册

    }


    /**
     * 注册广播接收者
     */
    public void registerMessageReceiver() {
        chatMessageReceiver = new ChatMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_INTENT_RECEIVER);
        // On API 33 and above, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app;
        // older versions use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(chatMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(chatMessageReceiver, filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means pushes that arrive while the screen
        // is paused never reach this list; initData runs only in onCreate, so they show up only
        // when the activity is created again.
        registerMessageReceiver();
    }

    @Override
    public void onPause() {
        if (chatMessageReceiver != null) {
            // The receiver was registered on the application context, so it has to be unregistered
            // on that same context.
            getApplicationContext().unregisterReceiver(chatMessageReceiver);
        }
        super.onPause();
    }

    /**
     * Binds the adapter to the list and reads the launch extras, which later steps depend on.
     */
    private void initUI() {
        list = (ListView) findViewById(R.id.chat_list);
        adapter = new ChatItemAdapter(this);
        list.setAdapter(adapter);
        Intent intent = getIntent();
        // A missing "link" extra leaves linkMessage null; sendMessage checks for this.
        linkMessage =(LinkMessage) intent.getSerializableExtra("link");
        empId = intent.getIntExtra("empId", 0);
        //设置名字
        TextView empName = (TextView)findViewById(R.id.chat_title_text);
        empName.setText(intent.getStringExtra("name"));

        //移除 状态栏
        NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any notification that was posted with this employee's id as its notification id,
        // since that conversation is now open.
        mManager.cancel(empId);
    }

    /**
     * Loads the whole conversation between the configured user and empId, then reports back
     * through msgOk.
     */
    private void initData() {
        String url = dataLoader.getServerUrl() + "/mobile/message!getChatMessageList.action";
        AbRequestParams params = new AbRequestParams();
        params.put("userId", dataLoader.getConfig("userId"));
        params.put("empId", "" + empId);
        dataLoader.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int arg0, String content) {
                // Runs before any parsed message is added, so the fetched list is what the screen
                // ends up showing.
                adapter.remove();
                // Date fields in the JSON must follow this pattern, for example "2000-01-31
                // 08:05:00", or Gson cannot parse them.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create();
                List<ChatMessage> ps = gson.fromJson(content,
                        new TypeToken<List<ChatMessage>>() {
                        }.getType());
                // Gson returns null for an empty body; in that case nothing is added and msgOk is
                // not called.
                if(ps != null){
                    for (ChatMessage msg:ps) {
                        // Picks the side by comparing text. With userId "12", an authorId of 12
                        // becomes "12", which matches, so the message is shown on the right as the
                        // user's own; any other author goes on the left.
                        if(dataLoader.getConfig("userId").equals(msg.getAuthorId() + "")){
                            msg.setType(Constants.CHAT_RIGHT_TEXT);
                        }else{
                            msg.setType(Constants.CHAT_LEFT_TEXT);
                        }
                        adapter.add(msg);
                    }
                    // Scrolls to the newest message, which is the last one added.
                    list.setSelection(adapter.getCount() - 1);
                    // Fire-and-forget GET carrying the same userId and empId as query parameters;
                    // it is sent only after the list has been parsed and shown.
                    dataLoader.get(dataLoader.getServerUrl() + "/mobile/message!msgOk.action?userId=" + dataLoader.getConfig("userId") + "&empId=" + empId);
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Shows both the HTTP status and the response body, unlike the send path, which
                // shows the body alone.
                AbToastUtil.showToast(getApplicationContext(), "错误：" + statusCode + "," + content);
            }
        });
    }





    /**
     * Wires every click handler in the chat screen. The voice, emoji and add buttons each open or
     * close the shared sliding panel, and the arrows hide or show it without changing which button
     * owns it.
     */
    private void bindEvent() {

        //返回 事件
        View mChatReturnImageView = findViewById(R.id.chat_title_return_image);
        mChatReturnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //用户详细资料
        View mChatTitleManImageView = findViewById(R.id.chat_title_man_image);
        mChatTitleManImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the employee detail screen for the same empId this chat is using.
                Intent intent = new Intent(v.getContext(), EmployeeActivity.class);
                intent.putExtra("empId", empId);
                startActivity(intent);
            }
        });
        //语音 输入事件
        ImageView mChatSendImageView = (ImageView)findViewById(R.id.chat_send_image);
        mChatSendImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opening voice mode, the other two buttons are reset to their default icons
                // and flags, and the panel is cleared before the voice page goes in, so only one
                // page set is ever loaded.
                if (!sendPushFlag) {
                    sendPushFlag = true;
                    ImageView chatSendImageView = (ImageView)findViewById(R.id.chat_send_image);
                    // The keyboard icon marks the button whose panel is open; clicking it again
                    // takes the else branch, which restores the microphone icon.
                    chatSendImageView.setImageDrawable(getResources().getDrawable(R.drawable.chat_keyboard_icon));
                    //表情展开显示
                    ImageView arrowDown = (ImageView)findViewById(R.id.chat_down_image);
                    arrowDown.setVisibility(View.VISIBLE);
                    EditText chatEditText = (EditText)findViewById(R.id.chat_text_edit);
                    // INVISIBLE rather than GONE keeps the input row's layout while voice mode
                    // hides the text box.
                    chatEditText.setVisibility(View.INVISIBLE);
                    //图片资源
                    addPushFlag = false;
                    ImageView chatAddImageView = (ImageView)findViewById(R.id.chat_add_image);
                    chatAddImageView.setImageDrawable(getResources().getDrawable(R.drawable.chat_add_icon));
                    //表情
                    browPushFlag = false;
                    ImageView chatBrowImageView = (ImageView)findViewById(R.id.chat_brow_image);
                    chatBrowImageView.setImageDrawable(getResources().getDrawable(R.drawable.chat_brow_icon));


                    AbSlidingPlayView mSlidingPlayView = (AbSlidingPlayView)findViewById(R.id.chat_sliding_drawer_content);
                    mSlidingPlayView.removeAllViews();
                    // With no parent passed, the root layout params of the inflated XML are not
                    // applied; the panel adds the view afterwards.
                    View mPlayView = mInflater.inflate(R.layout.chat_voice_view_item, null);
                    //底部语音View
                    View imageView = mPlayView.findViewById(R.id.chat_voice_view_item_image);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Adds a right-side voice entry to the list only; it is not passed to
                            // sendMessage, so nothing is posted to the server and no content is
                            // set.
                            ChatMessage msg = new ChatMessage();
                            msg.setAuthorName("我");
                            msg.setSend(new Date());
                            msg.setType(Constants.CHAT_RIGHT_VOICE);
                            adapter.add(msg);
                            list.setSelection(adapter.getCount() - 1);
                        }
                    });

                    mSlidingPlayView.setNavHorizontalGravity(Gravity.RIGHT);

                    mSlidingPlayView.addView(mPlayView);

                    mSlidingPlayView.setVisibility(View.VISIBLE);
                } else {
                    sendPushFlag = false;
                    AbSlidingPlayView mSlidingPlayView = (AbSlidingPlayView)findViewById(R.id.chat_sliding_drawer_content);
                    mSlidingPlayView.removeAllViews();
                    // GONE removes the panel from the layout, while removeAllViews drops its
                    // pages, so the next opening starts empty.
                    mSlidingPlayView.setVisibility(View.GONE);

                    ImageView chatSendImageView = (ImageView)findViewById(R.id.chat_send_image);
                    chatSendImageView.setImageDrawable(getResources().getDrawable(R.drawable.chat_microphone_icon));

                    //表情展开显示
                    ImageView arrowDown = (ImageView)findViewById(R.id.chat_down_image);
                    arrowDown.setVisibility(View.INVISIBLE);
                    //表情查看
                    ImageView arrowUp = (ImageView)findViewById(R.id.chat_up_image);
                    arrowUp.setVisibility(View.INVISIBLE);
                    //文本输入框
                    EditText chatEditText = (EditText)findViewById(R.id.chat_text_edit);
                    // Closing voice mode hides both arrows and brings back the text box that
                    // opening it had hidden.
                    chatEditText.setVisibility(View.VISIBLE);
                }
            }
        });

        //表情 事件
        ImageView mChatBrowImageView = (ImageView)findViewById(R.id.chat_brow_image);
        mChatBrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening emoji mode resets the add and voice buttons, hides both arrows and keeps
                // the text box visible, then loads three emoji pages into the cleared panel.
                if (!browPushFlag) {
                    browPushFlag = true;
                    ImageView brow_imageView = (ImageView)findViewById(R.id.chat_brow_image);
                    brow_imageView.setImageDrawable(getResources().getDrawable(R.drawable.chat_keyboard_icon));
                    //图片资源
                    addPushFlag = false;
                    ImageView chatAddImageView  = (ImageView)findViewById(R.id.chat_add_image);
                    chatAddImageView.setImageDrawable(getResources().getDrawable(R.drawable.chat_add_icon));
                    //语音
                    sendPushFlag = false;
                    ImageView chatSendImageView = (ImageView)findViewById(R.id.chat_send_image);
                    chatSendImageView.setImageDrawable(getResources().getDrawable(R.drawable.chat_microphone_icon));
                    //表情展开显示
                    ImageView arrowDown = (ImageView)findViewById(R.id.chat_down_image);
                    arrowDown.setVisibility(View.INVISIBLE);
                    //表情查看
                    ImageView arrowUp = (ImageView)findViewById(R.id.chat_up_image);
                    arrowUp.setVisibility(View.INVISIBLE);
                    //文本输入框
                    EditText chatEditText = (EditText)findViewById(R.id.chat_text_edit);
                    chatEditText.setVisibility(View.VISIBLE);

                    AbSlidingPlayView mSlidingPlayView = (AbSlidingPlayView)findViewById(R.id.chat_sliding_drawer_content);
                    mSlidingPlayView.removeAllViews();
                    //底部表情图片View
                    View mPlayView01 = mInflater.inflate(R.layout.chat_brow_view_item, null);
                    //底部表情图片View
                    View mPlayView02 = mInflater.inflate(R.layout.chat_brow_view_item1, null);
                    //底部表情图片View
                    View mPlayView03 = mInflater.inflate(R.layout.chat_brow_view_item2, null);

                    mSlidingPlayView.setNavHorizontalGravity(Gravity.RIGHT);
                    mSlidingPlayView.addView(mPlayView01);
                    mSlidingPlayView.addView(mPlayView02);
                    mSlidingPlayView.addView(mPlayView03);

                    mSlidingPlayView.setVisibility(View.VISIBLE);
                } else {

                    // Closing only resets this button's icon and empties the panel; the arrows and
                    // the text box stay as they are.
                    browPushFlag = false;

                    ImageView imageView = (ImageView)findViewById(R.id.chat_brow_image);
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.chat_brow_icon));

                    AbSlidingPlayView mSlidingPlayView = (AbSlidingPlayView)findViewById(R.id.chat_sliding_drawer_content);
                    mSlidingPlayView.removeAllViews();
                    mSlidingPlayView.setVisibility(View.GONE);

                }
            }
        });

        //图片资源、摄像头 事件
        ImageView mChatAddImageView = (ImageView)findViewById(R.id.chat_add_image);
        mChatAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works the same way as emoji mode but loads two pages into the panel; the else
                // branch clears the panel and restores the add icon.
                if (!addPushFlag) {
                    addPushFlag = true;
                    ImageView add_imageView = (ImageView)findViewById(R.id.chat_add_image);
                    add_imageView.setImageDrawable(getResources().getDrawable(R.drawable.chat_keyboard_icon));
                    //表情
                    browPushFlag = false;
                    ImageView chatBrowImageView = (ImageView)findViewById(R.id.chat_brow_image);
                    chatBrowImageView.setImageDrawable(getResources().getDrawable(R.drawable.chat_brow_icon));

                    //语音
                    sendPushFlag = false;
                    ImageView chatSendImageView = (ImageView)findViewById(R.id.chat_send_image);
                    chatSendImageView.setImageDrawable(getResources().getDrawable(R.drawable.chat_microphone_icon));
                    //表情展开显示
                    ImageView arrowDown = (ImageView)findViewById(R.id.chat_down_image);
                    arrowDown.setVisibility(View.INVISIBLE);
                    //表情查看
                    ImageView arrowUp = (ImageView)findViewById(R.id.chat_up_image);
                    arrowUp.setVisibility(View.INVISIBLE);
                    //文本输入框
                    EditText chatEditText = (EditText)findViewById(R.id.chat_text_edit);
                    chatEditText.setVisibility(View.VISIBLE);
                    AbSlidingPlayView mSlidingPlayView = (AbSlidingPlayView)findViewById(R.id.chat_sliding_drawer_content);
                    mSlidingPlayView.removeAllViews();
                    //底部图片资源View
                    View mPlayView01 = mInflater.inflate(R.layout.chat_add_view_item1, null);
                    //底部图片资源View
                    View mPlayView02 = mInflater.inflate(R.layout.chat_add_view_item, null);

                    mSlidingPlayView.setNavHorizontalGravity(Gravity.RIGHT);
                    mSlidingPlayView.addView(mPlayView01);
                    mSlidingPlayView.addView(mPlayView02);
                    mSlidingPlayView.setVisibility(View.VISIBLE);

                } else {
                    addPushFlag = false;
                    ImageView imageView = (ImageView)findViewById(R.id.chat_add_image);
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.chat_add_icon));
                    AbSlidingPlayView mSlidingPlayView = (AbSlidingPlayView)findViewById(R.id.chat_sliding_drawer_content);
                    mSlidingPlayView.removeAllViews();
                    mSlidingPlayView.setVisibility(View.GONE);
                }

            }
        });

        //关闭 表情
        ImageView mChatDownImageView = (ImageView)findViewById(R.id.chat_down_image);
        // Collapses the panel without removing its pages or changing any push flag, then swaps the
        // down arrow for the up arrow so the same pages can be shown again.
        mChatDownImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbSlidingPlayView mSlidingPlayView = (AbSlidingPlayView)findViewById(R.id.chat_sliding_drawer_content);
                mSlidingPlayView.setVisibility(View.GONE);
                ImageView mChatDownImageView = (ImageView)findViewById(R.id.chat_down_image);
                mChatDownImageView.setVisibility(View.INVISIBLE);
                ImageView mChatUpImageView = (ImageView)findViewById(R.id.chat_up_image);
                mChatUpImageView.setVisibility(View.VISIBLE);
            }
        });
        //显示 表情
        ImageView mChatUpImageView = (ImageView)findViewById(R.id.chat_up_image);
        // Reverses the down arrow: shows the panel with its kept pages and swaps the arrows back.
        mChatUpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbSlidingPlayView mSlidingPlayView = (AbSlidingPlayView)findViewById(R.id.chat_sliding_drawer_content);
                mSlidingPlayView.setVisibility(View.VISIBLE);
                ImageView up_imageView = (ImageView)findViewById(R.id.chat_up_image);
                up_imageView.setVisibility(View.INVISIBLE);
                ImageView down_imageView = (ImageView)findViewById(R.id.chat_down_image);
                down_imageView.setVisibility(View.VISIBLE);
            }
        });


        //发送 事件
        View mChatSendButton = findViewById(R.id.chat_send_button);
        mChatSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText chatTextEdit = (EditText)findViewById(R.id.chat_text_edit);

                // Only an empty box is rejected; text made only of spaces still counts as content
                // and is sent.
                if (chatTextEdit.length() > 0) {
                    ChatMessage msg = new ChatMessage();
                    msg.setType(Constants.CHAT_RIGHT_TEXT);
                    msg.setAuthorName("我自己");
                    msg.setContent(chatTextEdit.getText().toString());
                    msg.setSend(new Date());
                    msg.setMsgType("私人消息");
                    // The message is not shown yet; sendMessage adds it and clears the box only
                    // after the server answers "ok".
                    sendMessage(msg);
                } else {
                    AbToastUtil.showToast(ChatActivity.this, "请输入内容！");
                }
            }
        });

    }

    /**
     * Posts one message from the configured user to empId, then updates the local list, the input
     * box and the saved conversation summary.
     */
    private void sendMessage(final ChatMessage msg) {
        final String authorId = dataLoader.getConfig("userId");

        // With no configured userId the call returns without posting, showing anything or giving
        // any feedback.
        if (msg == null || authorId == null) {
            return;
        }
        String url = dataLoader.getServerUrl() + "/mobile/message!sendMsg.action";
        AbRequestParams params = new AbRequestParams();
        params.put("authorId", authorId);
        params.put("empId", ""+empId);
        // The message type decides the form field: text sends "content", while an image or a voice
        // sends the same value as "msgFile". Any other type posts without a body field.
        if (msg.getType() == Constants.CHAT_RIGHT_TEXT) {
            //文字内容
            params.put("content", msg.getContent());
        } else if (msg.getType() == Constants.CHAT_RIGHT_IMAGE) {
            //文件
            params.put("msgFile",msg.getContent());
        } else if (msg.getType() == Constants.CHAT_RIGHT_VOICE) {
            //语音
            params.put("msgFile",msg.getContent());
        }
        dataLoader.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int arg0, String content) {
                // Only the exact body "ok" counts as success; any other body, even with a 2xx
                // status, is shown to the user as an error.
                if ("ok".equals(content)) {
                    adapter.add(msg);
                    list.setSelection(adapter.getCount() - 1);
                    // Clears the box only after a successful send, so failed text stays in the box
                    // for another try.
                    EditText chatEditText = (EditText)findViewById(R.id.chat_text_edit);
                    chatEditText.setText("");
                    // A summary is built only the first time. An existing one keeps its own dfId,
                    // name and msgType, and only the fields below are refreshed.
                    if (linkMessage == null) {
                        linkMessage = new LinkMessage();
                        linkMessage.setDfId(empId + "");
                        linkMessage.setName(getIntent().getStringExtra("name"));
                        linkMessage.setMsgType(msg.getMsgType());
                    }
                    // The configured userId must be numeric text here, since parseInt throws
                    // NumberFormatException otherwise.
                    linkMessage.setUserId(Integer.parseInt(dataLoader.getConfig("userId")));
                    linkMessage.setSend(new Date());
                    linkMessage.setContent(msg.getContent());
                    // The user's own message leaves nothing unread, so the unread count is set
                    // back to 0.
                    linkMessage.setNewCount(0);
                    // The database is opened and closed around this one write, so the DAO holds no
                    // connection between sends.
                    linkMessageDao.startReadableDatabase();
                    linkMessageDao.putMessage(linkMessage, false);
                    linkMessageDao.closeDatabase();
                } else {
                    AbToastUtil.showToast(ChatActivity.this, "错误：" + content);
                }

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Shows only the response body, without the status code.
                AbToastUtil.showToast(ChatActivity.this, "错误：" + content);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Inner class so it can reach empId, adapter and list directly; it adds pushed messages for
     * this conversation only, always shown on the left as incoming text.
     */
    public class ChatMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_INTENT_RECEIVER)) {
                // The extra defaults to 0, so a broadcast without "empId" still matches when this
                // screen was also opened without one.
                if (intent.getIntExtra("empId", 0) == empId) {
                    ChatMessage msg = (ChatMessage) intent.getSerializableExtra("msg");
                    // shownMsgIds holds the ids of pushed messages already shown, so a repeated
                    // broadcast for the same id adds nothing. The list keeps growing for the life
                    // of the activity and is not fed from initData.
                    if (msg != null && !shownMsgIds.contains(msg.getId())) {
                        shownMsgIds.add(msg.getId());
                        // The type is forced to left-side text whatever the sender set, so a
                        // pushed message is always shown as incoming text.
                        msg.setType(Constants.CHAT_LEFT_TEXT);
                        adapter.add(msg);
                        list.setSelection(adapter.getCount() - 1);
                    }
                }
            }
        }
    }
}
