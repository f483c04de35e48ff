/*
 * Opens the older notes database, a single "notes" table, and offers static helpers that each
 * build a fresh helper, run one query or write, then close the database through dbClose.
 * getNoteList turns every row into a NoteBean, while the update and delete helpers find rows by
 * their integer id. The table is created in onCreate at schema version 1.
 */
package com.elvator.notepad.old;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.auth.sync.NoteBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 旧版笔记数据库
 */
public class NoteSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String TAG = "NoteSQLiteOpenHelper";

	private static final String DATABASE_NAME = "note_database";
	private static final int DATABASE_VERSION = 1;
	private static final String NOTES_TABLE_NAME = "notes";

	public NoteSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * SQLiteOpenHelper keeps the database it has opened, so this call reaches the instance the
	 * caller just used and closes it.
	 */
	private static void dbClose(NoteSQLiteOpenHelper helper){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.close();
	}

	public static List<NoteBean> getNoteList(Context context) {
		List<NoteBean> noteBeans = new ArrayList<NoteBean>();

		NoteSQLiteOpenHelper helper = new NoteSQLiteOpenHelper(context);
		String[] columns = new String[] { "id", "note_time", "note_title", "note_body" };
		// Newest rows first, since ids only grow.
		Cursor cursor = helper.getReadableDatabase().query(NOTES_TABLE_NAME, columns, null, null, null, null, "id desc");
		
		if (cursor != null) {
			// The loop runs getCount times, moving forward one row at a time with moveToNext.
			cursor.moveToFirst();
			Log.d(" 旧数据库:" + cursor.getCount());
			for (int i = 0; i < cursor.getCount(); i++) {
				// Indexes follow the columns array: 2 is note_title and 3 is note_body. id and
				// note_time are queried but not read.
				String noteTitle = cursor.getString(2);
				String noteBody = cursor.getString(3);
				NoteBean bean = new NoteBean();
				// The row's id and note_time are not carried over. Each bean gets id 0 and the
				// current time for both dates.
				bean.setId(0);
				// An empty title with a non-empty body takes the first 12 characters of the body.
				// For example, "Shopping list for the weekend" gives "Shopping lis".
				if (Fusion.isEmpty(noteTitle) && !Fusion.isEmpty(noteBody)) {
					if (noteBody.length() > 12) {
						noteTitle = noteBody.substring(0, 12);
					} else {
						noteTitle = noteBody.substring(0, noteBody.length());
					}
				}
				bean.setTitle(noteTitle);
				bean.setContent(noteBody);
				bean.setCategory("旧版笔记");
				// Seconds since the epoch, narrowed to int.
				bean.setCreateDate((int) (new Date().getTime() / 1000));
				bean.setModifyDate((int) (new Date().getTime() / 1000));
				noteBeans.add(bean);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			Log.d("打开旧数据库失败");
		}
		dbClose(helper);
		return noteBeans;
	}

	public static void noteDelete(Context context, int noteId) {
		NoteSQLiteOpenHelper helper = new NoteSQLiteOpenHelper(context);
		String[] whereArgs = new String[] { String.valueOf(noteId) };
		// The id is bound as a parameter. An id with no row deletes nothing.
		helper.getWritableDatabase().delete(NOTES_TABLE_NAME, "id=?", whereArgs);
		dbClose(helper);
	}

	public static void noteSaveEdit(Context context, String noteBody, int noteId) {
		NoteSQLiteOpenHelper helper = new NoteSQLiteOpenHelper(context);
		String[] whereArgs = new String[] { String.valueOf(noteId) };
		ContentValues updateValues = new ContentValues();
		updateValues.put("note_body", noteBody);
		helper.getWritableDatabase().update(NOTES_TABLE_NAME, updateValues, "id=?", whereArgs);
		dbClose(helper);
	}

	public static void noteSaveNew(Context context, String noteBody) {
		NoteSQLiteOpenHelper helper = new NoteSQLiteOpenHelper(context);
		ContentValues initialValues = new ContentValues();
		initialValues.put("note_body", noteBody);
		// The title is the first 20 characters of the body, or the whole body if it is shorter. A
		// 30-character body gives a 20-character title, and an empty body gives an empty title.
		String noteTitle = noteBody.substring(0, noteBody.length() > 20 ? 20 : noteBody.length());
		initialValues.put("note_title", noteTitle);
		helper.getWritableDatabase().insert(NOTES_TABLE_NAME, null, initialValues);
		dbClose(helper);
	}

	public static void updateNoteTitle(Context context, String noteTitle, int noteId) {
		NoteSQLiteOpenHelper helper = new NoteSQLiteOpenHelper(context);
		String[] whereArgs = new String[] { String.valueOf(noteId) };
		ContentValues updateValues = new ContentValues();
		updateValues.put("note_title", noteTitle);
		helper.getWritableDatabase().update(NOTES_TABLE_NAME, updateValues, "id=?", whereArgs);
		dbClose(helper);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("*********************create db*************************");
		// note_time defaults to local time at insert, which is why noteSaveNew sets only the body
		// and title. AUTOINCREMENT keeps ids from being reused after deletes.
		db.execSQL("CREATE TABLE notes(id INTEGER PRIMARY KEY AUTOINCREMENT, note_time TIMESTAMP DEFAULT (datetime('now','localtime')), note_title TEXT, note_body TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
