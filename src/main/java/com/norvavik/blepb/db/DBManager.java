/*
 * Stores and reads named, timestamped locations in an SQLite table called location, with one row
 * per device address. The constructor opens one writable database through DBHelper, and every
 * method uses it until closeDB. add takes its values from the static Constant fields and, inside a
 * transaction, updates the row for the address or inserts a new one. query reads every row through
 * queryTheCursor into LocationInfo objects.
 */
package com.norvavik.blepb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	// 增加数据
	public void add() {
		db.beginTransaction();
		try {
			// Nothing is written unless Time and address are non-empty and Name is non-null, yet
			// the transaction is still marked successful and ended.
			if(!Constant.Time.equals("") && Constant.Name != null && !Constant.address.equals("")){
				updateByAddress();
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	public void updateByAddress(){
		Cursor cursor = db.rawQuery("select * from location where address=?", new String[] { Constant.address });
		// An existing row for the address is overwritten in place, so repeated saves for one
		// address do not add duplicate rows.
		if(cursor.moveToFirst()){	
			ContentValues cv = new ContentValues();
			cv.put("name", Constant.Name);
			cv.put("longitude", Constant.Longitude);
			cv.put("latitude", Constant.Latitude);
			cv.put("time", Constant.Time );
			String[] args = {Constant.address};
			db.update("location", cv, "address = ?", args);
			MyLog.warn("location updata ："+"更新:"+ Constant.Name + Constant.Time +Constant.Longitude+Constant.Latitude);
		}else{
			// Values are positional: the leading null fills the first column, and the rest must
			// follow the table's column order.
			db.execSQL("INSERT INTO location VALUES(null, ?, ?,?,?,?)",
				new Object[] {Constant.Name, Constant.Time,Constant.Longitude,Constant.Latitude,Constant.address});
			MyLog.warn("location add data："+"添加:"+ Constant.Name + Constant.Time +Constant.Longitude+Constant.Latitude+Constant.address);
		}
		cursor.close();
	}

	// 查询数据库，返回集合
	public List<LocationInfo> query() {
		ArrayList<LocationInfo> infos = new ArrayList<LocationInfo>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			LocationInfo info = new LocationInfo();
			info.mName = c.getString(c.getColumnIndex("name"));
			info.mTime = c.getString(c.getColumnIndex("time"));
			// Coordinates are read back as float, so they lose precision before being widened into
			// the double fields.
			info.mLongitude = c.getFloat(c.getColumnIndex("longitude"));
			info.mLatitude = c.getFloat(c.getColumnIndex("latitude"));
			infos.add(info);
		}
		c.close();
		return infos;
	}

	// 游标查询所有数据
	public Cursor queryTheCursor() {
		Cursor c = db.rawQuery("SELECT * FROM location", null);
		return c;
	}

	// 关闭数据库
	public void closeDB() {
		db.close();
	}
}
