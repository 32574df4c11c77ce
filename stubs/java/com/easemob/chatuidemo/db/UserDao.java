/* Stand-in for the chat SDK's demo UI (see README): the contact list kept in SQLite. */
package com.easemob.chatuidemo.db;

import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chatuidemo.domain.User;

public class UserDao extends SQLiteOpenHelper {

	public UserDao(Context context) {
		super(context, "chat_contacts.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE contacts (username TEXT PRIMARY KEY, nick TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveContactList(List<User> users) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("contacts", null, null);
		for (User user : users) {
			ContentValues values = new ContentValues();
			values.put("username", user.getUsername());
			values.put("nick", user.getNick());
			db.replace("contacts", null, values);
		}
		db.close();
	}
}
