/*
 * Keeps a list of ListItem rows and fills a recycled row view for each one. The text colours come
 * from the light-theme flag, and the background depends on whether the row is at the focused
 * position. setItems and setLightTheme refresh the list themselves. setFocusedPosition only stores
 * the index, so the highlight moves only when the caller causes a redraw. getSpeakString uses the
 * same bounds-checked getItem as the list, so the screen can speak the row that takes the focus.
 */
package com.elvator.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.notepad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders ListItem rows (layout common_list_item_icon_description: icon, title, description) and
 * marks the focused row. It lives beside ListItem to reach its protected members.
 */
public class ListItemAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Never null, because setItems replaces a null argument with an empty list.
	 */
	private List<ListItem> items = new ArrayList<ListItem>();
	/**
	 * -1 means no row has the focus; every row then gets the normal background.
	 */
	private int focusedPosition = -1;
	private boolean lightTheme;

	public ListItemAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** Shows the given list; the adapter keeps the list object itself, so later changes show on notifyDataSetChanged. */
	public void setItems(List<ListItem> items) {
		this.items = items == null ? new ArrayList<ListItem>() : items;
		notifyDataSetChanged();
	}

	/** The light list theme (ListTouchFormSet 2): dark texts and a light focused row. */
	public void setLightTheme(boolean lightTheme) {
		this.lightTheme = lightTheme;
		notifyDataSetChanged();
	}

	public void setFocusedPosition(int position) {
		focusedPosition = position;
	}

	/** What the row at position says when it takes the focus. */
	public String getSpeakString(int position) {
		ListItem item = getItem(position);
		return item == null ? null : item.getSpeakString();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ListItem getItem(int position) {
		// Out-of-range positions, including -1, return null instead of throwing, so
		// getSpeakString(-1) is null.
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids change whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view still shows the previous row, so every field below is set on each call
		// to leave nothing stale.
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.common_list_item_icon_description, parent, false);
		}
		ListItem item = items.get(position);
		TextView title = (TextView) view.findViewById(R.id.tv_list_item_title);
		TextView des = (TextView) view.findViewById(R.id.tv_list_item_description);
		ImageView icon = (ImageView) view.findViewById(R.id.iv_list_item_icon);

		title.setText(item.getItem());
		title.setTextColor(view.getResources().getColor(lightTheme ? R.color.common_list_item_title_color_normal_2
				: R.color.common_list_item_title_color_normal));
		des.setTextColor(view.getResources().getColor(lightTheme ? R.color.common_list_item_des_color_normal_2
				: R.color.common_list_item_des_color_normal));
		String description = item.getDescription();
		if (TextUtils.isEmpty(description)) {
			// GONE rather than INVISIBLE, so a row without a description leaves no empty second
			// line.
			des.setVisibility(View.GONE);
		} else {
			des.setText(description);
			des.setVisibility(View.VISIBLE);
		}
		Drawable drawable = item.getIcon();
		int iconId = item.getIconResourceId();
		// The drawable wins over the resource id; with neither, the icon is hidden.
		if (drawable != null) {
			icon.setImageDrawable(drawable);
			icon.setVisibility(View.VISIBLE);
		} else if (iconId != 0) {
			icon.setImageResource(iconId);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
		// Example: with focusedPosition 3 and the light theme, row 3 gets bg_selected_2 and every
		// other row gets bg_normal. The unfocused background is the same in both themes.
		view.setBackgroundResource(position != focusedPosition ? R.color.common_list_item_bg_normal
				: lightTheme ? R.color.common_list_item_bg_selected_2 : R.color.common_list_item_bg_selected);
		return view;
	}
}
