/*
 * Tests one record by evaluating the left expression, and the right one unless the test is IS NULL
 * or IS NOT NULL. Any other operator yields null (unknown) when either value is null; otherwise it
 * maps the sign of compareTo to the operator.
 */
package com.syroZo;

import java.util.Vector;

class ComparisonCondition extends RecordCondition {
  static final int EQUAL = 0;
  static final int NOT_EQUAL = 1;
  static final int LESS = 2;
  static final int GREATER = 3;
  static final int LESS_EQUAL = 4;
  static final int GREATER_EQUAL = 5;
  static final int IS_NULL = 6;
  static final int IS_NOT_NULL = 7;

  Expression left;
  Expression right;
  /**
   * Holds one of the constants above.
   */
  int operator;

  ComparisonCondition(Expression left, int operator, Expression right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  Boolean evaluate(SQLTable table, Record record) throws Exception {
    Value a = left.exec(table, record);
    if (operator == IS_NULL) return Boolean.valueOf(a.isNull());
    if (operator == IS_NOT_NULL) return Boolean.valueOf(!a.isNull());
    Value b = right.exec(table, record);
    // SQL null semantics: comparing with null is unknown, not false.
    if (a.isNull() || b.isNull()) return null;
    int c = a.compareTo(b);
    switch (operator) {
    case EQUAL: return Boolean.valueOf(c == 0);
    case NOT_EQUAL: return Boolean.valueOf(c != 0);
    case LESS: return Boolean.valueOf(c < 0);
    case GREATER: return Boolean.valueOf(c > 0);
    case LESS_EQUAL: return Boolean.valueOf(c <= 0);
    // Covers GREATER_EQUAL and any code not listed above.
    default: return Boolean.valueOf(c >= 0);
    }
  }

  void reset() {
    left.reset();
    // right is null for the IS NULL and IS NOT NULL forms.
    if (right != null) right.reset();
  }

  Vector collectNodes(int type) {
    Vector nodes = left.collectNodes(type);
    if (right != null) nodes.addAll(right.collectNodes(type));
    return nodes;
  }
}
