package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;

/**
 * Stand-in for the Hyphenate chat SDK (not served here): the chat client of this device, kept in
 * process. There is no chat server, so any account logs in. init starts a fresh client (no user,
 * rooms, messages or listeners). Callbacks run on the calling thread.
 */
public class EMClient {
	private static final EMClient instance = new EMClient();

	private final EMGroupManager groupManager = new EMGroupManager();
	private EMChatManager chatManager = new EMChatManager();
	private EMChatRoomManager chatroomManager = new EMChatRoomManager();
	private String currentUser;

	public static EMClient getInstance() {
		return instance;
	}

	public synchronized void init(Context context, EMOptions options) {
		currentUser = null;
		chatManager = new EMChatManager();
		chatroomManager = new EMChatRoomManager();
	}

	public void login(String userName, String password, EMCallBack callBack) {
		synchronized (this) {
			currentUser = userName;
		}
		callBack.onSuccess();
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	public synchronized EMChatManager chatManager() {
		return chatManager;
	}

	public synchronized EMChatRoomManager chatroomManager() {
		return chatroomManager;
	}
}
