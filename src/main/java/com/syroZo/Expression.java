package com.syroZo;

import java.util.Vector;

/**
 * An operand of an SQL expression. Its value is combined with the value of
 * <code>next</code> by <code>operator</code>; on its own it evaluates <code>inner</code>,
 * which makes it a bracket. Function classes extend it and take their argument
 * through a constructor with one Expression.
 */
public class Expression extends Node {
  static final int PLUS = 1;
  static final int MINUS = 2;
  static final int TIMES = 3;
  static final int DIVIDE = 4;

  protected Expression next = null;
  protected int operator = 0;
  protected Expression inner = null;
  String alias = "";

  public String getName() {
    return alias;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  protected void addInsideFunc(Expression exp) throws Exception {
    inner = exp;
  }

  public Value exec(SQLTable table, Record record) throws Exception {
    Value v = inner.exec(table, record);
    if (next != null) {
      v = Value.execInstr(v, next.exec(table, record), operator);
    }
    return v;
  }

  public void reset() {
    if (inner != null) inner.reset();
    if (next != null) next.reset();
  }

  Vector collectNodes(int type) {
    Vector nodes = inner == null ? new Vector() : inner.collectNodes(type);
    if (next != null) nodes.addAll(next.collectNodes(type));
    return nodes;
  }

  Vector getExpressionsOfType(int type) {
    return collectNodes(type);
  }

  static void resetAllFunc(Vector exprs) {
    for (int i = 0; i < exprs.size(); i++) {
      ((Expression)exprs.get(i)).reset();
    }
  }
}
