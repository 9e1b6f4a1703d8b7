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

		SQLTable SQLTableSource;
		SQLTableSource=source.execute(db);
		if (sortItems!=null) {
		   SQLTableSource.sort(sortItems);
		}
		if (limit!=null) {
			ArrayList records=SQLTableSource.getRecords();
			int start=Math.min(limit.start, records.size());
			int end=Math.min(records.size(), start+limit.count);
			SQLTableSource=new SQLTable(SQLTableSource.getColumns(), new ArrayList(records.subList(start, end)));
		}
		return SQLTableSource;
	}

	public Set getUsedTableNames() {
		return source.getUsedTableNames();
	}
}
