/*
 * Holds one pair of ON columns. getOwnedColumn returns whichever of the two columns the given
 * table holds, trying a first. The checks require a to be found in one table and b in the other,
 * either way round. An unqualified column found in both tables is ambiguous.
 */
package com.syroZo;

/**
 * One pair of an ON clause: a column of one table equal to a column of the other.
 */
class JoinCondition {

	Column a;
	Column b;

	JoinCondition(Column a, Column b) {
		this.a=a;
		this.b=b;
	}

	Column getOwnedColumn(SQLTable t) {
		Column c=t.getColumns().get(a);
		return c!=null ? c : t.getColumns().get(b);
	}

	void checkForUnknownNames(SQLTable x, SQLTable y) throws SQLEngineException {
		boolean ax=x.getColumns().get(a)!=null, ay=y.getColumns().get(a)!=null;
		boolean bx=x.getColumns().get(b)!=null, by=y.getColumns().get(b)!=null;
		// For "x.id = y.id" this holds when x has a and y has b, or x has b and y has a.
		if (!(ax && by) && !(bx && ay)) {
			throw new SQLEngineException("Unknown column in join condition "+this);
		}
	}

	void checkForAmbiguousNames(SQLTable x, SQLTable y) throws SQLEngineException {
		Column[] pair={a, b};
		for (int i=0; i<pair.length; i++) {
			Column c=pair[i];
			if (c.getTableName()==null && x.getColumns().get(c)!=null && y.getColumns().get(c)!=null) {
				throw new SQLEngineException("Ambiguous column "+c.getName()+" in join condition "+this);
			}
		}
	}

	public String toString() {
		return a.getFullName()+" = "+b.getFullName();
	}
}
