/*
 * Combines conditions using SQL's three-valued logic, where null means unknown. NOT flips a known
 * value and keeps null. For AND and OR both sides are always evaluated before deciding. One
 * decisive side settles the result; otherwise any null side makes the result unknown.
 */
package com.syroZo;

import java.util.Vector;

/**
 * AND, OR and NOT in three-valued logic. Both sides are always evaluated, so
 * that aggregates on either side see every record.
 */
class LogicalCondition extends RecordCondition {
  static final int AND = 0;
  static final int OR = 1;
  static final int NOT = 2;

  int operator;
  RecordCondition left;
  RecordCondition right;

  LogicalCondition(int operator, RecordCondition left, RecordCondition right) {
    this.operator = operator;
    this.left = left;
    this.right = right;
  }

  Boolean evaluate(SQLTable table, Record record) throws Exception {
    Boolean a = left.evaluate(table, record);
    if (operator == NOT) return a == null ? null : Boolean.valueOf(!a.booleanValue());
    Boolean b = right.evaluate(table, record);
    // TRUE decides OR and FALSE decides AND: FALSE AND null gives FALSE, while TRUE AND null gives
    // null.
    Boolean decisive = Boolean.valueOf(operator == OR);
    if (decisive.equals(a) || decisive.equals(b)) return decisive;
    if (a == null || b == null) return null;
    return Boolean.valueOf(operator == AND);
  }

  void reset() {
    left.reset();
    if (right != null) right.reset();
  }

  Vector collectNodes(int type) {
    Vector nodes = left.collectNodes(type);
    if (right != null) nodes.addAll(right.collectNodes(type));
    return nodes;
  }
}
