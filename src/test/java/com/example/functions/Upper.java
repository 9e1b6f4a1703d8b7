/*
 * An expression that evaluates its one wrapped argument for the current record and upper-cases the
 * result's text, passing a null value through as null.
 */
package com.example.functions;

import com.syroZo.Expression;
import com.syroZo.Record;
import com.syroZo.SQLTable;
import com.syroZo.Value;

public class Upper extends Expression
{
	public Upper(Expression e) throws Exception
	{
		addInsideFunc(e);
	}

	public Value exec(SQLTable t, Record r) throws Exception
	{
		Value v = inner.exec(t, r);
		return new Value(v.isNull() ? null : v.getObject().toString().toUpperCase());
	}
}
