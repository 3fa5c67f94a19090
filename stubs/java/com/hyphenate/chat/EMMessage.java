package com.hyphenate.chat;

import java.util.HashMap;

/**
 * Stand-in for the Hyphenate chat SDK (not served here): a text message to a chat room, with
 * string attributes.
 */
public class EMMessage {
	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	private final String to;
	private final EMTextMessageBody body;
	private final HashMap<String, String> attributes = new HashMap<String, String>();

	private EMMessage(String to, EMTextMessageBody body) {
		this.to = to;
		this.body = body;
	}

	public static EMMessage createTxtSendMessage(String content, String to) {
		return new EMMessage(to, new EMTextMessageBody(content));
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name, String defaultValue) {
		String value = attributes.get(name);
		return value == null ? defaultValue : value;
	}

	// 只有聊天室消息, 类型不用
	public void setChatType(ChatType type) {
	}

	public String getTo() {
		return to;
	}

	public EMTextMessageBody getBody() {
		return body;
	}
}
