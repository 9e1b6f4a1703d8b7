package com.syroZo;

import java.util.Vector;

/**
 * The keys of an ORDER BY, first key first.
 */
public class SortItems {

	private Vector items=new Vector();

	void add(SortItem item) {
		items.add(item);
	}

	SortItem getItem(int i) {
		return (SortItem)items.get(i);
	}

	public int getItemCount() {
		return items.size();
	}
}
