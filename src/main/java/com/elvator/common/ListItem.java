package com.elvator.common;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * One row of a spoken list: a title, a description and an icon, spoken by getSpeakString()
 * when it takes the focus.
 * <p>
 * Two kinds of selection are kept apart: {@link #isSelected()} with {@link #isSelectable()}
 * (a list in multi-select mode shows its rows as selectable), and {@link #isMultiSelected()}
 * with {@link #isMultiSelectable()}.
 */
public class ListItem implements Comparable<Object> {
	private boolean selectable;
	private boolean selected;
	private boolean multiSelectable;
	private boolean multiSelected;
	/**
	 * Rows are clickable unless set otherwise.
	 */
	private boolean clickable = true;

	public ListItem() {
	}

	/** The title of the row. */
	protected String getItem() {
		return "";
	}

	/** The second line of the row; null or empty for none. */
	protected String getDescription() {
		return null;
	}

	/** The icon of the row; 0 for none. */
	protected int getIconResourceId() {
		return 0;
	}

	/** An icon given as a drawable; it takes precedence over {@link #getIconResourceId()}. */
	public Drawable getIcon() {
		return null;
	}

	/** Spoken when the row takes the focus: the title, then the description if any. */
	protected String getSpeakString() {
		String item = getItem();
		String des = getDescription();
		// With no description the title is returned as it is, null included.
		if (TextUtils.isEmpty(des)) {
			return item;
		}
		// A title "a" with description "b" is spoken as "a，b". A null title becomes empty here.
		return (item == null ? "" : item) + "，" + des;
	}

	public CharSequence getCommonTitle() {
		String item = getItem();
		return item == null ? "" : item;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** True while the row is shown in a multi-select list. */
	public boolean isInMultiMode() {
		// Multi mode follows isSelectable, not isMultiSelectable.
		return isSelectable();
	}

	public boolean isMultiSelectable() {
		return multiSelectable;
	}

	public void setMultiSelectable(boolean multiSelectable) {
		this.multiSelectable = multiSelectable;
	}

	public boolean isMultiSelected() {
		return multiSelected;
	}

	public void setMultiSelected(boolean multiSelected) {
		this.multiSelected = multiSelected;
	}

	public boolean isLongClickable() {
		return false;
	}

	/** An unclickable row takes the focus but a tap does not open it. */
	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	/** Orders rows by title. */
	@Override
	public int compareTo(Object another) {
		String a = getCommonTitle().toString();
		// A non-row is compared by String.valueOf, so null compares as "null".
		String b = another instanceof ListItem ? ((ListItem) another).getCommonTitle().toString() : String.valueOf(another);
		// String.compareTo orders by UTF-16 code units: case-sensitive and not locale-aware.
		return a.compareTo(b);
	}
}
