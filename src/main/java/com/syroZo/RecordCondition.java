package com.syroZo;

/**
 * A condition over a record: TRUE, FALSE, or null when unknown.
 */
abstract class RecordCondition extends Node {

  abstract Boolean evaluate(SQLTable table, Record record) throws Exception;

  abstract void reset();
}
