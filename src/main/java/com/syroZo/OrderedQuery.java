/*
 * Runs the source query, sorts its table in place when sort items exist, and then keeps only the
 * slice of rows chosen by the limit.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Set;

class OrderedQuery extends SQL {

	SortItems sortItems=null;
	SQL source=null;
	Limit limit=null;

	OrderedQuery(SQL source, SortItems sortItems) {
		this.sortItems=sortItems;
		this.source=source;
	}

	SQLTable execute(Catalog db) throws Exception {

		SQLTable table=source.execute(db);
		if (sortItems!=null) {
		   table.sort(sortItems);
		}
		if (limit!=null) {
			ArrayList records=table.getRecords();
			// Both bounds are clamped to the row count: start 8 and count 5 on 10 rows keep rows 8
			// and 9, and a count of 0 keeps nothing.
			int start=Math.min(limit.start, records.size());
			int end=Math.min(records.size(), start+limit.count);
			table=new SQLTable(table.getColumns(), new ArrayList(records.subList(start, end)));
		}
		return table;
	}

	public Set getUsedTableNames() {
		return source.getUsedTableNames();
	}
}
