/*
 * A prepared query that runs against a catalog and returns a result table.
 */
package com.syroZo;

import java.util.Set;

/**
 * A prepared query.
 */
public abstract class SQL {

	abstract SQLTable execute(Catalog catalog) throws Exception;

	public abstract Set getUsedTableNames();
}
