package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * Stand-in for the Hyphenate chat SDK (not served here): told of messages arriving.
 */
public interface EMMessageListener {
	void onMessageReceived(List<EMMessage> messages);

	void onCmdMessageReceived(List<EMMessage> messages);

	void onMessageReadAckReceived(List<EMMessage> messages);

	void onMessageDeliveryAckReceived(List<EMMessage> messages);

	void onMessageChanged(EMMessage message, Object change);
}
