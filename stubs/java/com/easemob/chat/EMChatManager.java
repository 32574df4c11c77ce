/*
 * Stand-in for the chat SDK (see README): chat accounts live on the stand-in server and are
 * reached over HTTP at the app's server address, so the proxy setting applies.
 */
package com.easemob.chat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.exceptions.EaseMobException;

public class EMChatManager {
	static final String CHAT_URL = "http://203.0.113.10/app/index.php/?m=home&c=Chat&a=";
	private static final EMChatManager instance = new EMChatManager();
	private String currentUser;
	private String nick;

	public static EMChatManager getInstance() {
		return instance;
	}

	String getCurrentUser() {
		return currentUser;
	}

	/** Sends one chat request and returns its status, or throws with the network error code. */
	static int request(String action, String... params) throws EaseMobException {
		try {
			StringBuilder url = new StringBuilder(CHAT_URL + action);
			for (int i = 0; i + 1 < params.length; i += 2) {
				url.append('&').append(params[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(url.toString()).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			InputStream in = con.getInputStream();
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String body = scanner.hasNext() ? scanner.next() : "";
			in.close();
			return new JSONObject(body).getInt("status");
		} catch (Exception e) {
			throw new EaseMobException(-1001, "network error: " + e.getMessage());
		}
	}

	public void login(final String user, final String pwd, final EMCallBack callBack) {
		new Thread(new Runnable() {
			public void run() {
				try {
					if (request("login", "username", user, "password", pwd) != 0) {
						callBack.onError(-1005, "invalid user name or password");
						return;
					}
				} catch (EaseMobException e) {
					callBack.onError(e.getErrorCode(), e.getMessage());
					return;
				}
				currentUser = user;
				HXSDKHelper.getInstance().setLogined(true);
				callBack.onSuccess();
			}
		}).start();
	}

	public void createAccountOnServer(String user, String pwd) throws EaseMobException {
		if (user == null || !user.matches("[A-Za-z0-9_.-]+")) {
			throw new EaseMobException(-1025, "illegal user name");
		}
		if (request("createAccount", "username", user, "password", pwd) != 0) {
			throw new EaseMobException(-1015, "user already exists");
		}
	}

	/**
	 * Does nothing here, whereas the chat SDK loads the stored conversations into memory.
	 */
	public void loadAllConversations() {
	}

	/**
	 * Only keeps the nick in memory and reports whether a user is logged in. Unlike the chat SDK,
	 * it sends nothing to the server.
	 */
	public boolean updateCurrentUserNick(String nick) {
		this.nick = nick;
		return currentUser != null;
	}

	public void logout() {
		currentUser = null;
	}
}
