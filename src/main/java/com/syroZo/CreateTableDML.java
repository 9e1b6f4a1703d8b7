/*
 * Registers a new table, built from a copy of the parsed columns, under the given name, and
 * reports zero rows processed.
 */
package com.syroZo;

/**
 * CREATE TABLE table (column type, ...)
 */
class CreateTableDML extends DML {
	String tableName;
	Columns columns;

	CreateTableDML(String tableName, Columns columns) {
		this.tableName=tableName;
		this.columns=columns;
	}

	void execute(Catalog catalog) throws Exception {
		catalog.registerTable(new SQLTable((Columns)columns.clone()), tableName);
		catalog.setRowProcessedCount(0);
	}

	public String getPrimaryTableName() {
		return tableName;
	}
}
