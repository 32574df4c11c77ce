/* Stand-in for the chat SDK (see README): friend requests are recorded on the stand-in server. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();
	private final List<String> blackList = new ArrayList<String>();

	public static EMContactManager getInstance() {
		return instance;
	}

	/**
	 * The black list stays empty in this stub, since nothing ever adds to it.
	 */
	public List<String> getBlackListUsernames() {
		return blackList;
	}

	public void addContact(String username, String reason) throws EaseMobException {
		String from = EMChatManager.getInstance().getCurrentUser();
		if (from == null) {
			throw new EaseMobException(-1002, "not logged in to chat");
		}
		if (EMChatManager.request("addContact", "username", from, "friend", username, "reason", reason) != 0) {
			throw new EaseMobException(-1016, "no such chat user: " + username);
		}
	}
}
