package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK (not served here): groups; the app uses none, so loading them
 * does nothing.
 */
public class EMGroupManager {
	public void loadAllGroups() {
	}
}
