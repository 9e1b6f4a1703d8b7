/*
 * Pairs an expression with a sort direction; the one-argument constructor leaves it ascending.
 */
package com.syroZo;

class ExpressionOrder {
   Expression expression;
   boolean ascending=true;

   ExpressionOrder(Expression expr, boolean ascending) {
	   expression=expr;
	   this.ascending=ascending;
   }

   ExpressionOrder(Expression expr) {
	   expression=expr;
   }
}
