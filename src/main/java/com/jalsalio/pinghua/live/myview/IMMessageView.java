/*
 * Shows the text messages of one chat room as a list of name and text rows. setData stores the
 * room and registers the view with the chat client's message listener. Each received batch is
 * filtered to that room, appended to records and shown through the adapter. Detaching the view
 * from its window unregisters the listener.
 */
package com.jalsalio.pinghua.live.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.jalsalio.pinghua.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天室消息列表：setData(roomid) 后显示该房间收到的聊天消息(环信消息监听)
 */
public class IMMessageView extends ListView implements EMMessageListener {
	private String roomid;
	/**
	 * Backing list of the adapter; each map holds the "user_name" and "user_record" keys that
	 * SimpleAdapter binds to the two row views.
	 */
	private ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;

	public IMMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new SimpleAdapter(context, records, R.layout.lv_chat_record,
				new String[] { "user_name", "user_record" }, new int[] { R.id.user_name, R.id.user_record });
		setAdapter(adapter);
	}

	/** 房间号设置，开始接收该房间的消息 */
	public void setData(String roomid) {
		this.roomid = roomid;
		// Must be called before any message arrives, because onMessageReceived compares every
		// message's recipient against roomid.
		EMClient.getInstance().chatManager().addMessageListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregisters before the view goes away, so the chat client stops calling into a detached
		// list.
		EMClient.getInstance().chatManager().removeMessageListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void onMessageReceived(final List<EMMessage> messages) {
		// 回调可能不在主线程
		post(new Runnable() {
			@Override
			public void run() {
				// Messages addressed to other rooms are skipped. The shown sender is the nickName
				// attribute followed by ": ", or just ": " when the attribute is absent.
				for (EMMessage message : messages) {
					if (!roomid.equals(message.getTo())) {
						continue;
					}
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("user_name", message.getStringAttribute("nickName", "") + ": ");
					map.put("user_record", ((EMTextMessageBody) message.getBody()).getMessage());
					records.add(map);
				}
				adapter.notifyDataSetChanged();
				// Jumps to the newest row after each batch.
				setSelection(records.size() - 1);
			}
		});
	}

	@Override
	public void onCmdMessageReceived(List<EMMessage> messages) {
	}

	@Override
	public void onMessageReadAckReceived(List<EMMessage> messages) {
	}

	@Override
	public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
	}

	@Override
	public void onMessageChanged(EMMessage message, Object change) {
	}
}
