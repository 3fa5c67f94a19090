package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate chat SDK (not served here): sends and receives messages in process.
 * A sent message goes to the room's other members; there is no other device here, so it is only
 * kept (getSentMessages). A message from another member is simulated with simulateMessageReceived.
 * Listeners are called on the calling thread.
 */
public class EMChatManager {
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();
	private final List<EMMessage> sent = new CopyOnWriteArrayList<EMMessage>();

	public void loadAllConversations() {
	}

	public void addMessageListener(EMMessageListener listener) {
		listeners.add(listener);
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	public void sendMessage(EMMessage message) {
		sent.add(message);
	}

	/** For tests: what this device has sent. */
	public List<EMMessage> getSentMessages() {
		return sent;
	}

	/** For tests: another member's message arrives; the listeners get it in onMessageReceived. */
	public void simulateMessageReceived(EMMessage message) {
		for (EMMessageListener l : listeners) {
			l.onMessageReceived(new ArrayList<EMMessage>(Collections.singletonList(message)));
		}
	}
}
