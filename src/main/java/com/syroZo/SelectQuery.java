package com.syroZo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * SELECT items FROM tables [WHERE] [GROUP BY [HAVING]].
 */
class SelectQuery extends SQL {

	Vector items=null;
	boolean distinct=false;
	Vector tableNames=new Vector();
	Vector tableAliases=new Vector();
	Vector joins=new Vector();
	Vector conditions=null;
	ArrayList groupColumns=null;
	Vector having=null;

	void addTable(String name, String alias, JoinSpec join) {
		tableNames.add(name);
		tableAliases.add(alias==null ? name : alias);
		joins.add(join);
	}

	SQLTable execute(Catalog db) throws Exception {
		SQLTable table=openTable(db, 0);
		for (int i=1; i<tableNames.size(); i++) {
			SQLTable table2=openTable(db, i);
			JoinSpec spec=(JoinSpec)joins.get(i);
			if (spec==null) {
				table=table.crossJoin(table2);
			} else {
				spec.checkForUnknownNames(table, table2);
				spec.checkForAmbiguousNames(table, table2);
				table=table.joinTables(table2, spec.getOwnedCols(table), spec.getOwnedCols(table2), spec.getJoinType());
			}
		}
		table=table.selectWhere(conditions);
		SQLTable result;
		if (groupColumns!=null) {
			GroupBy groupBy=new GroupBy(table, groupColumns);
			if (having!=null) {
				groupBy.applyHaving(having);
			}
			result=groupBy.aggregate(items);
		} else {
			result=table.query(items);
		}
		return distinct ? result.distinct() : result;
	}

	private SQLTable openTable(Catalog db, int i) throws Exception {
		SQLTable table=db.getExistingTable((String)tableNames.get(i)).cloneTableByColumns();
		table.setTableName((String)tableAliases.get(i));
		return table;
	}

	public Set getUsedTableNames() {
		HashSet result=new HashSet();
		for (int i=0; i<tableNames.size(); i++) {
			result.add(((String)tableNames.get(i)).toUpperCase());
		}
		return result;
	}
}
