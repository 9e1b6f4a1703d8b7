/*
 * Deletes the records that the conditions select from an existing named table, passing null when
 * there was no WHERE, and reports the returned count as rows processed.
 */
package com.syroZo;

import java.util.Vector;

/**
 * DELETE FROM table [WHERE condition]
 */
class DeleteDML extends DML {
	String tableName;
	Vector conditions;

	DeleteDML(String tableName, Vector conditions) {
		this.tableName=tableName;
		this.conditions=conditions;
	}

	void execute(Catalog catalog) throws Exception {
		SQLTable table=catalog.getExistingTable(tableName);
		catalog.setRowProcessedCount(table.deleteWhere(conditions));
	}

	public String getPrimaryTableName() {
		return tableName;
	}
}
