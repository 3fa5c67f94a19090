package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK (not served here): the text of a message. toString gives
 * txt:"..." (the player cuts the text out of that form).
 */
public class EMTextMessageBody {
	private final String message;

	public EMTextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "txt:\"" + message + "\"";
	}
}
