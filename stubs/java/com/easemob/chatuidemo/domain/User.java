/* Stand-in for the chat SDK's demo UI (see README): one chat contact. */
package com.easemob.chatuidemo.domain;

public class User {
	private String username;
	private String nick;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
