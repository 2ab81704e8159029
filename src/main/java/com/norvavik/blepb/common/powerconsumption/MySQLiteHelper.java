package com.norvavik.blepb.common.powerconsumption;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database whose table is made by the create statement it is given.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
  private String mCreateSql;

  public MySQLiteHelper(Context context, String name, CursorFactory factory, int version, String createSql) {
    super(context, name, factory, version);
    mCreateSql = createSql;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(mCreateSql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
