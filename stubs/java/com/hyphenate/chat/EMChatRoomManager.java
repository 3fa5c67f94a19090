package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate chat SDK (not served here): chat rooms kept in process. Joining adds
 * the logged-in user to the room's members, leaving removes them. Other members are simulated with
 * simulateMemberJoined/simulateMemberExited, which tell the change listeners. Callbacks run on the
 * calling thread.
 */
public class EMChatRoomManager {
	private final HashMap<String, EMChatRoom> rooms = new HashMap<String, EMChatRoom>();
	private final List<EMChatRoomChangeListener> listeners = new CopyOnWriteArrayList<EMChatRoomChangeListener>();

	public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callBack) {
		String user = EMClient.getInstance().getCurrentUser();
		if (user == null) {
			callBack.onError(201, "User is not logged in");
			return;
		}
		EMChatRoom room = room(roomId);
		synchronized (this) {
			if (!room.getMemberList().contains(user)) {
				room.getMemberList().add(user);
			}
		}
		callBack.onSuccess(room);
	}

	public void leaveChatRoom(String roomId) {
		synchronized (this) {
			room(roomId).getMemberList().remove(EMClient.getInstance().getCurrentUser());
		}
	}

	public synchronized EMChatRoom getChatRoom(String roomId) {
		return rooms.get(roomId);
	}

	public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChatRoomChangeListener(EMChatRoomChangeListener listener) {
		listeners.remove(listener);
	}

	/** For tests: another member joins the room. */
	public void simulateMemberJoined(String roomId, String user) {
		synchronized (this) {
			room(roomId).getMemberList().add(user);
		}
		for (EMChatRoomChangeListener l : listeners) {
			l.onMemberJoined(roomId, user);
		}
	}

	/** For tests: another member leaves the room (rooms here have no name but their id). */
	public void simulateMemberExited(String roomId, String user) {
		synchronized (this) {
			room(roomId).getMemberList().remove(user);
		}
		for (EMChatRoomChangeListener l : listeners) {
			l.onMemberExited(roomId, roomId, user);
		}
	}

	private synchronized EMChatRoom room(String roomId) {
		EMChatRoom room = rooms.get(roomId);
		if (room == null) {
			room = new EMChatRoom(roomId);
			rooms.put(roomId, room);
		}
		return room;
	}
}
