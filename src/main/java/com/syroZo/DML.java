package com.syroZo;

/**
 * A prepared statement that changes a catalog.
 */
public abstract class DML {

	abstract void execute(Catalog catalog) throws Exception;

	public abstract String getPrimaryTableName();
}
