/*
 * Serves one SQLite note table through a ContentProvider, keyed by URIs under the "dmnote"
 * authority. Each call maps its URI through URI_MATCHER to a match code and then through
 * TABLE_MATCHER to a table name, and an unknown URI yields null or 0 without touching the
 * database. The voicenote path is handled only in insert, where dictated text is merged into a
 * single note per calendar day. Every write notifies the content resolver so that cursors
 * registered by query can refresh, and mDbHelper must be set by onCreate before any other call.
 */
package com.elvator.notepad.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.SparseArray;

import com.elvator.support.Log;
import com.elvator.support.auth.sync.NoteTable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DmNoteProvider extends ContentProvider {
	private static final String DATABASE_NAME = "note.db";
	private static final int DATABASE_VERSION = 1;
	private static final int TABLE_NOTE = 1;
	private static final UriMatcher URI_MATCHER;
	private static final String VOICE_NOTE_PATH = "voicenote";
	private static final int VOICE_NOTE_CODE = 2;
	static {
		// With NO_MATCH as the root code, an unregistered URI matches as -1, which the "sel > 0"
		// test in getTableName rejects.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("dmnote", "note", TABLE_NOTE);
		URI_MATCHER.addURI("dmnote", VOICE_NOTE_PATH, VOICE_NOTE_CODE);
	}
	/**
	 * Only TABLE_NOTE is mapped, so VOICE_NOTE_CODE resolves to null here and delete, query and
	 * update return 0 or null for the voicenote URI.
	 */
	public static final SparseArray<String> TABLE_MATCHER = new SparseArray<String>();
	static {
		TABLE_MATCHER.put(TABLE_NOTE, "note");
	}

	/**
	 * Opens note.db and builds its schema; an upgrade drops the table and rebuilds it, discarding
	 * stored notes.
	 */
	class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			Log.d("DatabaseHelper onCreate ");
			// The drop lets onCreate also serve as the rebuild step that onUpgrade calls.
			db.execSQL("DROP TABLE IF EXISTS note;");
			// cdate and mdate hold seconds since the epoch, as written by insert, and rows with
			// del 0 are the ones the voicenote lookup treats as live.
			db.execSQL("Create table note( id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
					+ "content TEXT,category TEXT,del INTEGER,cdate INTEGER,mdate INTEGER);");
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			Log.d("DatabaseHelper onUpgrade ");
			db.execSQL("DROP TABLE IF EXISTS note;");
			onCreate(db);
		}
	}

	DatabaseHelper mDbHelper;

	/**
	 * Returns null both for an unmatched URI and for a match code with no TABLE_MATCHER entry.
	 */
	private String getTableName(final Uri uri) {
		final int sel = URI_MATCHER.match(uri);
		if (sel > 0) {
			return TABLE_MATCHER.get(sel);
		}
		return null;
	}

	@Override
	public int delete(final Uri uri, final String where, final String[] args) {
		final SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String tableName = getTableName(uri);
		if (tableName != null) {
			// where and args pass straight to SQLite, so a null where removes every row; the count
			// of removed rows is returned.
			int delete = db.delete(tableName, where, args);
			getContext().getContentResolver().notifyChange(uri, null);
			return delete;
		}
		return 0;
	}

	@Override
	public String getType(final Uri uri) {
		return null;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public Uri insert(final Uri uri, final ContentValues initialValues) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int sel = URI_MATCHER.match(uri);
		if (sel == VOICE_NOTE_CODE) {
			// Voice notes are appended to the note titled with today's date
			String content = initialValues.getAsString("content");
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
			String title = format.format(new Date());
			// If several live notes share today's title, only the first row returned is extended.
			Cursor cursor = db.query("note", null, "title=? and del=0", new String[] { title }, null, null, null);
			int id = -1;
			String text = null;
			if (cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("id"));
				text = cursor.getString(cursor.getColumnIndex("content"));
			}
			cursor.close();
			// Seconds since the epoch cast to int, the same unit the schema's cdate and mdate use.
			int currentTime = (int) (new Date().getTime() / 1000);
			// No note for today yet: create one with both timestamps set to now and the voice
			// category.
			if (id == -1) {
				ContentValues cv = new ContentValues();
				cv.put("content", content);
				cv.put("cdate", currentTime);
				cv.put("mdate", currentTime);
				cv.put("title", title);
				cv.put("category", "语音记事");
				cv.put("del", 0);
				db.insert("note", null, cv);
			} else {
				ContentValues cv = new ContentValues();
				// Appends the new text on its own line and bumps only mdate, so cdate keeps the
				// day's first entry time.
				cv.put("content", text + "\n" + content);
				cv.put("mdate", currentTime);
				db.update("note", cv, "id=?", new String[] { String.valueOf(id) });
			}
			// The voicenote path returns the request URI instead of a row URI; the note table's
			// observers are told of the change.
			getContext().getContentResolver().notifyChange(NoteTable.getContentUri(), null);
			return uri;
		} else {
			String tableName = getTableName(uri);
			if (tableName != null) {
				// rowId is -1 when the insert fails, and that value then becomes the last segment
				// of the returned URI.
				final long rowId = db.insert(tableName, null, initialValues);
				getContext().getContentResolver().notifyChange(uri, null);
				return Uri.withAppendedPath(NoteTable.getContentUri(), String.valueOf(rowId));
			}
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		mDbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String where, final String[] args,
			final String sortOrder) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String tableName = getTableName(uri);
		if (tableName != null) {
			Cursor c = db.query(tableName, projection, where, args, null, null, sortOrder);
			// Ties the cursor to the request URI, so notifyChange on the same URI from delete,
			// insert or update tells its observers to reload.
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		}
		return null;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String where, final String[] args) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String tableName = getTableName(uri);
		if (tableName != null) {
			int update = db.update(tableName, values, where, args);
			getContext().getContentResolver().notifyChange(uri, null);
			return update;
		}
		return 0;
	}
}
