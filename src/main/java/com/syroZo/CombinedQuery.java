/*
 * Runs both queries against the same catalog and appends the right table's rows into the left
 * table with insertTableChecked. UNION then applies distinct; UNION_ALL keeps duplicates. Any
 * other operation code returns null.
 */
package com.syroZo;

import java.util.HashSet;
import java.util.Set;

class CombinedQuery extends SQL {

	static final int UNION = 0;
	static final int UNION_ALL = 1;

	SQL left;
	SQL right;
	int operation;

	CombinedQuery(SQL left, SQL right, int op) {
		this.left=left;
		this.right=right;
		operation=op;
	}

	SQLTable execute(Catalog db) throws Exception {

		SQLTable T1=left.execute(db);
		SQLTable T2=right.execute(db);
		SQLTable result=null;

		switch (operation) {
		case UNION: T1.insertTableChecked(T2); result=T1.distinct(); break;
		case UNION_ALL: T1.insertTableChecked(T2); result=T1; break;
		default:
		}
		return result;
	}

	public Set getUsedTableNames() {
		// Adds the right side's names into the set returned by the left side, which must be a
		// HashSet or the cast fails.
		HashSet result=(HashSet)left.getUsedTableNames();
		result.addAll(right.getUsedTableNames());
		return result;
	}
}
