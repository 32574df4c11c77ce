/*
 * Keeps school and campus rows in one SQLite table and reads them back as arrays. selectSchoolName
 * lists each school name once and selectCampus lists one school's campuses; both also store, in
 * the static schoolNum and campus fields, the index of the entry equal to the selection held in
 * My. getVersion reads the version column of the first row, insert adds a row with a given
 * version, and deleteDatabase or clean empty the table. The db and cursor fields are shared, so
 * each call overwrites what the previous one set.
 */
package com.pritaza.school.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
* 使用sqlite储存数据库
 * 
 * 
 */
public class Database extends SQLiteOpenHelper {

	/**
	 * 数据库版本号
	 */
	public static int DATABASE_VERSION = 1;
	/**
	 * Set by selectSchoolName and selectCampus to the index of My's school and campus in the
	 * returned arrays; unchanged when nothing matches.
	 */
	public static int schoolNum, campus;
	// 数据库名字
	private static final String DATABASE_NAME = "schoolData.db";

	// 表名字
	private static final String DATABASE_TABLE = "schoolData";

	public static final String ID = "_id";
	public static final String SCHOOLNAME = "schoolname";
	public static final String CAMPUS = "campus";
	public static final String VERSION = "version";
	// 声明一个执行insert、delete、update SQL语句的SQLiteDatabase类对象；
	private SQLiteDatabase db;

	// 声明一个Cursor类对象用于获取数据库中查询数据的操作；
	private Cursor cursor;

	// 构造函数
	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Column 2 is the campus, the index selectCampus reads; its select * keeps this column
		// order.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " (" + ID
				+ " INTEGER primary key autoincrement, " + SCHOOLNAME
				+ " text, " + CAMPUS + " text," + VERSION + " INTEGER); ");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	/**
	 * 删除表中所有数据
	 */
	public void deleteDatabase(){
		db = this.getWritableDatabase();
		db.delete(DATABASE_TABLE, null, null);
	}
	/***
	 * 选择数据库所有的信息
	 * @return cursor
	 */
	public Cursor select() {
		db = this.getWritableDatabase();
		cursor = db.query(DATABASE_TABLE, null, null, null, null, null, null);
		return cursor;
	}

	/*
	 * 返回所有学校名
	 */
	public String[] selectSchoolName() {
		db = this.getWritableDatabase();
		// group by gives one row per distinct school name, so the array holds no duplicates; the
		// concatenated campuses in column 1 are never read.
		cursor = db.rawQuery("select " + SCHOOLNAME + ",group_concat(" + CAMPUS
				+ ") from " + DATABASE_TABLE + " group by " + SCHOOLNAME, null);
		cursor.moveToFirst(); // 游标移至第一项
		// An empty table gives a zero-length array, and the loop then never reads the cursor.
		int number = cursor.getCount();
		String schoolName[] = new String[number];
		for (int i = 0; i < number; i++) {
			schoolName[i] = cursor.getString(0).toString();
			if(schoolName[i]!=null&&
					schoolName[i].equals(My.getSchool())){
				schoolNum = i;
			}
			cursor.moveToNext();
		}
		return schoolName;
	}

	/**
	 * 根据校名返回相对应的校区名
	 * 
	 * @param school
	 * @return
	 */
	public String[] selectCampus(String school) {
		db = this.getWritableDatabase();
		cursor = db
				.rawQuery("select * from schoolData where schoolname=?",new String[]{ school });
		cursor.moveToFirst();
		int number = cursor.getCount();
		String campusName[] = new String[number];
		for (int i = 0; i < number; i++) {
			campusName[i] = cursor.getString(2).toString();
			if(campusName[i]!=null&&
					campusName[i].equals(My.getCampus())){
				campus = i;
			}
			cursor.moveToNext();
		}
		return campusName;

	}

	/***
	 * 向SQL中insert records；
	 * 
	 * @param schoolname
	 * @param campus
	 * @return
	 */
	public long insert(int Version, String schoolname, String campus) {
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(SCHOOLNAME, schoolname);
		cv.put(CAMPUS, campus);
		cv.put(VERSION, Version);
		System.out.println(schoolname + campus+"添加");
		return db.insert(DATABASE_TABLE, null, cv);
	}

	/**
	 * 判断是否存在
	 * 
	 * @param tabName
	 *            表名
	 * @return boolean
	 */
	public boolean tabIsExist(String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			// A count above 0 in sqlite_master means a table with the trimmed name exists; any
			// exception yields false.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			Cursor cursor = db.rawQuery(sql, new String[]{ tabName.trim() });
			if (cursor.moveToNext()) {

				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;

				}
			}

		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * 获取当前数据库版本号
	 * @return
	 */
	public int getVersion() {
		db = this.getWritableDatabase();
		cursor = select();

		int version = 0;
		// Only the first row's version is read; an empty table returns 0 and reruns the CREATE IF
		// NOT EXISTS statement, which leaves the table as is.
		if (cursor.moveToFirst()) {
			version = cursor.getInt(cursor.getColumnIndex("version"));
		} else {
			onCreate(db);
		}
		System.out.println(version + "++++version");
		return version;
	}

	/***
	 * 清空表中数据
	 */
	public void clean(int version) {
		db = this.getWritableDatabase();
		db.execSQL("DELETE FROM schoolData");
	}

}
