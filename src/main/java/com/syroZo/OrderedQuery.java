package com.syroZo;

import java.util.Set;

class OrderedQuery extends SQL {

	SortItems sortItems=null;
	SQL source=null;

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
		return SQLTableSource;
	}

	public Set getUsedTableNames() {
		return source.getUsedTableNames();
	}
}
