/*
 * Holds one note and maps it to and from the provider's columns, and it limits what fastjson
 * writes to its own seven properties. fromCursor reads a row by column name, getContentValues
 * writes it back without the id, and copy overwrites every field from another note. The text
 * setters turn null into "". As a list row, the title is the item and the modification time, to
 * the minute, is the description.
 */
package com.elvator.support.auth.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.elvator.support.ui.BeanListItem;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A note: a row of the provider's "note" table (id, title, content, category, del, cdate, mdate; dates in
 * seconds since the epoch), shown as a list row with its title.
 */
public class NoteBean extends BeanListItem {
	/**
	 * These are property names as fastjson takes them from the getters, not column names; "delete"
	 * is stored in the "del" column.
	 */
	private static final List<String> FIELDS = Arrays.asList("id", "title", "content", "category", "delete",
			"createDate", "modifyDate");
	/** Keeps a note's own fields when fastjson writes it, and leaves out those of the list row. */
	public static final PropertyFilter filter = (object, name, value) -> FIELDS.contains(name);

	private int id;
	private String title = "";
	private String content = "";
	private String category = "";
	private int delete;
	/**
	 * Seconds since the epoch, held in an int, as in the cdate and mdate columns.
	 */
	private int createDate;
	private int modifyDate;

	public NoteBean() {
	}

	public static NoteBean fromCursor(Cursor c) {
		NoteBean n = new NoteBean();
		// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
		// cursor must include all seven columns.
		n.setId(c.getInt(c.getColumnIndexOrThrow("id")));
		n.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
		n.setContent(c.getString(c.getColumnIndexOrThrow("content")));
		n.setCategory(c.getString(c.getColumnIndexOrThrow("category")));
		n.setDelete(c.getInt(c.getColumnIndexOrThrow("del")));
		n.setCreateDate(c.getInt(c.getColumnIndexOrThrow("cdate")));
		n.setModifyDate(c.getInt(c.getColumnIndexOrThrow("mdate")));
		return n;
	}

	/** The columns to store; the id is left out, the provider gives it. */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("content", content);
		cv.put("category", category);
		cv.put("del", delete);
		cv.put("cdate", createDate);
		cv.put("mdate", modifyDate);
		return cv;
	}

	public void copy(NoteBean o) {
		// Copies the id as well, unlike getContentValues, so the copy stands for the same row.
		id = o.id;
		title = o.title;
		content = o.content;
		category = o.category;
		delete = o.delete;
		createDate = o.createDate;
		modifyDate = o.modifyDate;
	}

	@Override
	protected String getItem() {
		return title;
	}

	@Override
	protected String getDescription() {
		// The seconds are widened to long before the multiply by 1000, so 1700000000 does not
		// overflow int. Formatting uses the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(modifyDate * 1000L));
	}

	@Override
	public String toString() {
		// The content is left out of this text.
		return "NoteBean{id=" + id + ", title=" + title + ", category=" + category + ", del=" + delete
				+ ", cdate=" + createDate + ", mdate=" + modifyDate + "}";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// A null title, as from a null cell, becomes "", so getItem does not return null after a
		// setter or fromCursor.
		this.title = title == null ? "" : title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content == null ? "" : content;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category == null ? "" : category;
	}

	public int getDelete() {
		return delete;
	}

	public void setDelete(int delete) {
		this.delete = delete;
	}

	public int getCreateDate() {
		return createDate;
	}

	public void setCreateDate(int createDate) {
		this.createDate = createDate;
	}

	public int getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(int modifyDate) {
		this.modifyDate = modifyDate;
	}
}
