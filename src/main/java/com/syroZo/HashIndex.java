package com.syroZo;

/**
 * An index of a table's records by the values of key columns, as GroupBy builds it.
 */
public interface HashIndex {
}
