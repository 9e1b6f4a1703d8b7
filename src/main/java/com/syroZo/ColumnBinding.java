/*
 * Holds a mutable pairing of a column with the expression bound to it, exposed through
 * package-level getters and setters.
 */
package com.syroZo;

class ColumnBinding {

	private Column column;
	private Expression expression;

	public ColumnBinding(Column c, Expression e) {
		column=c;
		expression=e;
	}

	Column getColumn() {
		return column;
	}

	Expression getExpression() {
		return expression;
	}

	void setColumn(Column c) {
		column=c;
	}

	void setExpression(Expression ex) {
		expression=ex;
	}

}
