package com.syroZo;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Orders the records of a table by its SortItems. compare cannot throw, so a key
 * that the table lacks is kept in <code>error</code>.
 */
class RecordComparator implements Comparator {

	private SortItems sortItems;
	private int[] positions;
	String error=null;

	RecordComparator(SQLTable table, SortItems sortItems) {
		this.sortItems=sortItems;
		positions=new int[sortItems.getItemCount()];
		for (int i=0; i<positions.length; i++) {
			SortItem item=sortItems.getItem(i);
			positions[i]=item.byPosition ? item.position-1 : table.getColumns().getColumnPos(item.column);
			if (positions[i]<0 || positions[i]>=table.getColumns().size()) {
				error="Unknown sort key "+(item.byPosition ? String.valueOf(item.position) : item.column.getFullName());
			}
		}
	}

	public int compare(Object o1, Object o2) {
		if (error!=null) {
			return 0;
		}
		for (int i=0; i<positions.length; i++) {
			Value v1=new Value(((ArrayList)o1).get(positions[i]));
			Value v2=new Value(((ArrayList)o2).get(positions[i]));
			int c=v1.compareTo(v2);
			if (c!=0) {
				return sortItems.getItem(i).ascending ? c : -c;
			}
		}
		return 0;
	}
}
