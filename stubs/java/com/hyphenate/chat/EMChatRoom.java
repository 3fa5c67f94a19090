package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Hyphenate chat SDK (not served here): a chat room and its members.
 */
public class EMChatRoom {
	private final String id;
	private final List<String> members = new ArrayList<String>();

	EMChatRoom(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public List<String> getMemberList() {
		return members;
	}
}
