package com.elvator.support.ui;

import com.elvator.common.ListItem;

/**
 * A data row backed by a bean; the bean's class says what its title and description are.
 */
public class BeanListItem extends ListItem {
	/**
	 * Not a CmdListItem, so a tap on it goes to onDataItemClicked.
	 */
	public BeanListItem() {
	}
}
