/*
 * Static helpers that read and write notes through a ContentResolver and keep a tally of notes per
 * category. getNoteListSummury loads the notes not marked deleted, newest-modified first, and then
 * calls parseCategory, which rebuilds the shared Categories map and TotalCount and reorders the
 * categories with PinyinComparator through sort. saveNote chooses insert or update by whether the
 * note id is 0, stamping times in seconds. The static state is shared by every caller.
 */
package com.elvator.notepad.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import net.sourceforge.pinyin4j.PinyinHelper;

import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.auth.sync.NoteBean;
import com.elvator.support.auth.sync.NoteTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ND {
	/**
	 * Category name to count of live notes; a LinkedHashMap so that the order set by sort is the
	 * order of iteration.
	 */
	public static final LinkedHashMap<String, Integer> Categories = new LinkedHashMap<String, Integer>();
	public static int TotalCount = 1;

	public static boolean delete(final ContentResolver cr, final NoteBean note) {
		boolean result = false;
		// An id of 0 or less counts as an unsaved note; for any positive id the result is true
		// once the delete is issued, whatever the number of rows removed.
		if (note.getId() > 0) {
			final String[] selectionArgs = new String[] { String.valueOf(note.getId()) };
			cr.delete(NoteTable.CONTENT_URI, "id=? ", selectionArgs);
			result = true;

		}
		return result;
	}

	public static List<NoteBean> getNoteListSummury(final ContentResolver cr) {
		final List<NoteBean> notes = new ArrayList<NoteBean>();
		final String[] selectionArgs = new String[] { "0" };
		final String[] clms = new String[] { "id", "title", "cdate", "del", "content", "category", "mdate" };
		// "del=?" with "0" keeps notes not marked deleted; parseCategory runs only when the query
		// returns a cursor.
		final Cursor cursor = cr.query(NoteTable.CONTENT_URI, clms, "del=? ", selectionArgs, "mdate desc");
		if (cursor != null) {
			Log.d("查询到" + cursor.getCount());
			while (cursor.moveToNext()) {
				final NoteBean note = NoteBean.fromCursor(cursor);
				Log.d(note.toString());
				notes.add(note);
			}
			cursor.close();
			parseCategory(notes);
		}
		return notes;
	}

	public static void parseCategory(final List<NoteBean> noteList) {
		Categories.clear();
		TotalCount = 0;
		for (final NoteBean noteBean : noteList) {
			// For example, live notes in categories A, A and B give {A=2, B=1} and a TotalCount of
			// 3 before sorting.
			if (noteBean.getDelete() == 0) {
				final String category = noteBean.getCategory();
				if (Categories.containsKey(category)) {
					final int count = Categories.get(category);
					Categories.put(category, count + 1);
				} else {
					Categories.put(category, 1);
				}
				TotalCount++;
			}
		}
		sort();
	}

	public static void saveNote(final ContentResolver cr, final NoteBean note, final boolean showMsg) {
		// The modify time is always refreshed, while an existing non-zero create time is kept.
		final int currentTime = (int) (new Date().getTime() / 1000);
		note.setModifyDate(currentTime);
		if (note.getCreateDate() == 0) {
			note.setCreateDate(currentTime);
		}
		final ContentValues contentValues = note.getContentValues();
		// Id 0 means a new row; on update the success prompt is spoken only when at least one row
		// changed.
		if (note.getId() == 0) {
			// 增加
			cr.insert(NoteTable.CONTENT_URI, contentValues);
			if (showMsg) {
				Fusion.syncForceTTS("保存笔记成功");
			}
		} else {
			// 修改
			final String[] selectionArgs = new String[] { String.valueOf(note.getId()) };
			final int updateCount = cr.update(NoteTable.CONTENT_URI, contentValues, "id =? ", selectionArgs);
			if (updateCount > 0) {
				if (showMsg) {
					Fusion.syncForceTTS("更新笔记成功");
				}
			}
		}
	}

	/**
	 * Copies the entries out, sorts them, then clears and refills the map so its insertion order
	 * matches the comparator order.
	 */
	public static void sort() {
		final List<Map.Entry<String, Integer>> enties = new ArrayList<Map.Entry<String, Integer>>(Categories.entrySet());
		Collections.sort(enties, new PinyinComparator());
		Categories.clear();
		for (final Map.Entry<String, Integer> entry : enties) {
			Categories.put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Overwrites the bean's create date, content and modify date with the stored values while
	 * leaving its other fields as they are; returns true for any positive id even when no row is
	 * found.
	 */
	public static boolean update(final ContentResolver cr, final NoteBean note) {
		boolean result = false;
		if (note.getId() > 0) {
			// 查询之前数据
			final String[] clms = new String[] { "cdate", "content", "mdate" };
			final String[] selectionArgs = new String[] { String.valueOf(note.getId()) };
			final Cursor cursor = cr.query(NoteTable.CONTENT_URI, clms, "id=? ", selectionArgs, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					// The column indices follow the order of clms.
					note.setCreateDate(cursor.getInt(0));
					note.setContent(cursor.getString(1));
					note.setModifyDate(cursor.getInt(2));
				}
				cursor.close();
			}
			result = true;

		}
		return result;
	}

	/**
	 * Orders categories by the pinyin readings of their first character only, so two names sharing
	 * a first character compare as equal.
	 */
	public static class PinyinComparator implements Comparator<Map.Entry<String, Integer>> {

		private String concatPinyinStringArray(final String[] pinyinArray) {
			final StringBuffer pinyinSbf = new StringBuffer();
			if ((pinyinArray != null) && (pinyinArray.length > 0)) {
				// A null reading array, as for a character with no reading, becomes an empty
				// string, which sorts before any reading; several readings are joined with no
				// separator.
				for (int i = 0; i < pinyinArray.length; i++) {
					pinyinSbf.append(pinyinArray[i]);
				}
			}
			return pinyinSbf.toString();
		}

		@Override
		public int compare(final Map.Entry<String, Integer> o1, final Map.Entry<String, Integer> o2) {
			if (Fusion.isEmpty(o1.getKey())) {
				return -1;
			}
			if (Fusion.isEmpty(o2.getKey())) {
				return 1;
			}
			char c1 = o1.getKey().charAt(0);
			char c2 = o2.getKey().charAt(0);
			return concatPinyinStringArray(PinyinHelper.toHanyuPinyinStringArray(c1))
					.compareTo(concatPinyinStringArray(PinyinHelper.toHanyuPinyinStringArray(c2)));
		}
	}

}
