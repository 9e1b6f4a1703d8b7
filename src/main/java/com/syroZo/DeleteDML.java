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
		SQLTable table=catalog.getTable(tableName);
		if (table==null) {
			throw new SQLEngineException("Unknown table "+tableName);
		}
		catalog.setRowProcessedCount(table.deleteWhere(conditions));
	}

	public String getPrimaryTableName() {
		return tableName;
	}
}
