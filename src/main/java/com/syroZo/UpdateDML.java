/*
 * Runs an UPDATE: it looks up the named table in the catalog, checks each binding's column against
 * it, then passes all bindings and conditions to the table's updateWhere and records the count it
 * returns in the catalog.
 */
package com.syroZo;

import java.util.Vector;

/**
 * UPDATE table SET column = expression, ... [WHERE condition]
 */
class UpdateDML extends DML {
	String tableName;
	Vector bindings;
	Vector conditions;

	UpdateDML(String tableName, Vector bindings, Vector conditions) {
		this.tableName=tableName;
		this.bindings=bindings;
		this.conditions=conditions;
	}

	void execute(Catalog catalog) throws Exception {
		SQLTable table=catalog.getExistingTable(tableName);
		// Every column is checked before updateWhere is called, so an unknown column fails the
		// statement with no call to updateWhere.
		for (int i=0; i<bindings.size(); i++) {
			Column column=((ColumnBinding)bindings.get(i)).getColumn();
			if (table.getColumns().get(column)==null) {
				throw new SQLEngineException("Unknown column "+column.getFullName());
			}
		}
		catalog.setRowProcessedCount(table.updateWhere(bindings, conditions));
	}

	public String getPrimaryTableName() {
		return tableName;
	}
}
