/*
 * Covers the statements a Catalog runs: CREATE TABLE and its column kinds, INSERT, UPDATE and
 * DELETE with their returned counts, SELECT projection and expressions, and WHERE logic with
 * unknown results. It also covers case-insensitive names, statements prepared once and run later,
 * and the SQLEngineException raised for bad input. Each test gets a new catalog whose table t
 * holds three rows, the third with a null price.
 */
package com.syroZo;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class StatementTest
{
	private Catalog c;

	/**
	 * Builds a parameter map from alternating name and value arguments, so it expects an even
	 * count.
	 */
	private static Hashtable args(Object... kv)
	{
		Hashtable a = new Hashtable();
		for (int i = 0; i < kv.length; i += 2)
			a.put(kv[i], kv[i + 1]);
		return a;
	}

	/**
	 * Returns the ids of rows that pass the given WHERE text, in table order.
	 */
	private List ids(String where) throws Exception
	{
		SQLTable r = c.executeQuery("SELECT id FROM t WHERE " + where);
		List ids = new ArrayList();
		for (int i = 0; i < r.getRowCount(); ++i)
			ids.add(r.getRecord(i).getInt(0));
		return ids;
	}

	@Before
	public void setUp() throws Exception
	{
		c = new Catalog();
		c.executeUpdate("CREATE TABLE t (id INTEGER, name VARCHAR(10), price DOUBLE)");
		c.executeUpdate("INSERT INTO t VALUES (:id, :name, :price)", args("id", 1, "name", "apple", "price", 2.5));
		c.executeUpdate("INSERT INTO t VALUES (:id, :name, :price)", args("id", 2, "name", "pear", "price", 4));
		c.executeUpdate("INSERT INTO t (id, name) VALUES (:id, :name)", args("id", 3, "name", "plum"));
	}

	@Test
	public void createTableRegistersAnEmptyTableWithColumnKinds() throws Exception
	{
		assertEquals(0, c.executeUpdate("CREATE TABLE k (a VARCHAR(5), b CHAR(2), c INTEGER, d INT, e SMALLINT, f BIGINT, "
			+ "g REAL, h FLOAT, i DOUBLE, j DECIMAL(8,2), k NUMERIC, l DATE, m TIMESTAMP)"));
		// Looked up as K although created as k, so table names match without regard to case.
		SQLTable k = c.getTable("K");
		assertEquals(0, k.getRowCount());
		// Expected kind codes in declared order: both text types give 0, INTEGER, INT and SMALLINT
		// give 2, BIGINT 4, REAL 1, FLOAT, DOUBLE, DECIMAL and NUMERIC 5, and DATE and TIMESTAMP
		// 3.
		int[] kinds = {0, 0, 2, 2, 2, 4, 1, 5, 5, 5, 5, 3, 3};
		for (int i = 0; i < kinds.length; ++i)
			assertEquals(kinds[i], k.getColumns().get(i).getKind());
	}

	@Test
	public void insertReturnsOneAndLeavesUnlistedColumnsNull() throws Exception
	{
		// Columns may be listed in any order; the id string "4" is stored as Integer 4 to match
		// the INTEGER column.
		assertEquals(1, c.executeUpdate("INSERT INTO t (name, id) VALUES (:name, :id)", args("id", "4", "name", "fig")));
		Record r = c.getTable("t").getRecord(3);
		assertEquals(Integer.valueOf(4), r.getObject("id"));
		assertEquals("fig", r.getString("name"));
		assertTrue(r.isNull("price"));
		// Pear's price was bound as Integer 4 and is stored as Double 4.0.
		assertEquals(Double.valueOf(4), c.getTable("t").getRecord(1).getObject(2));
	}

	@Test
	public void updateAndDeleteReturnTheRowsTouched() throws Exception
	{
		// Rows 1 and 2 match id <= 2, and + on text concatenates.
		assertEquals(2, c.executeUpdate("UPDATE t SET price = price * 2, name = name + '!' WHERE id <= :id", args("id", 2)));
		// Without WHERE every row changes, so the ids become 11, 12 and 13.
		assertEquals(3, c.executeUpdate("UPDATE t SET id = id + 10"));
		Record r = c.getTable("t").getRecord(0);
		assertEquals("apple!", r.getString(1));
		// Apple's 2.5, doubled.
		assertEquals(5.0, r.getDouble(2), 0);
		assertEquals(11, r.getInt(0));
		// Id 12 is the former pear row; the DELETE without WHERE then removes the other two.
		assertEquals(1, c.executeUpdate("DELETE FROM t WHERE id = :id", args("id", 12)));
		assertEquals(2, c.executeUpdate("DELETE FROM t"));
		assertEquals(0, c.getTable("t").getRowCount());
	}

	@Test
	public void selectProjectsAliasedItemsOfPassingRows() throws Exception
	{
		SQLTable r = c.executeQuery("SELECT name AS n, id * 2 twice FROM t WHERE id = :id", args("id", 2));
		assertEquals(1, r.getRowCount());
		assertEquals("pear", r.getRecord(0).getString("n"));
		assertEquals(4, r.getRecord(0).getInt("twice"));
		SQLTable all = c.executeQuery("SELECT * FROM t");
		assertEquals(3, all.getColumns().size());
		assertEquals(3, all.getRowCount());
	}

	@Test
	public void expressionsFollowPrecedenceLeftToRight() throws Exception
	{
		// Equal-precedence operators group left to right, so 10 - 2 - 3 is 5, not 11, and 8 / 2 /
		// 2 is 2, not 8; * binds before +, giving 14 against 20 with parentheses.
		Record r = c.executeQuery("SELECT 10 - 2 - 3 AS a, 2 + 3 * 4 AS b, (2 + 3) * 4 AS c, 8 / 2 / 2 AS d, "
			+ "1.5 + id AS e, name + '-' + id AS f, price + NULL AS g FROM t WHERE id = :id", args("id", 1)).getRecord(0);
		assertEquals(5, r.getInt("a"));
		assertEquals(14, r.getInt("b"));
		assertEquals(20, r.getInt("c"));
		assertEquals(2, r.getInt("d"));
		// A decimal literal plus an integer column gives a double, 1.5 + 1 = 2.5.
		assertEquals(2.5, r.getDouble("e"), 0);
		// + with a text operand concatenates, turning id 1 into text.
		assertEquals("apple-1", r.getString("f"));
		// Arithmetic with NULL gives null.
		assertTrue(r.isNull("g"));
	}

	@Test
	public void conditionsDropRowsWhoseResultIsUnknown() throws Exception
	{
		assertEquals(List.of(2), ids("id = 2"));
		assertEquals(List.of(1, 3), ids("id <> 2"));
		assertEquals(List.of(1, 3), ids("id != 2"));
		assertEquals(List.of(1, 3), ids("id < 2 OR id > 2"));
		assertEquals(List.of(2), ids("id <= 2 AND id >= 2"));
		assertEquals(List.of(3), ids("price IS NULL"));
		assertEquals(List.of(1, 2), ids("price IS NOT NULL"));
		// Row 3's null price makes price < 3 unknown, so that row drops out here and from the NOT
		// form below.
		assertEquals(List.of(1), ids("price < 3"));
		assertEquals(List.of(2), ids("NOT price < 3"));
		// Comparing with NULL is unknown, and NOT unknown is still unknown, so no row passes
		// either side.
		assertEquals(List.of(), ids("price = NULL OR NOT price = NULL"));
		assertEquals(List.of(3), ids("NOT (id = 1 OR name = 'pear')"));
		// AND binds tighter than OR, so this reads id = 3 OR (id = 1 AND price > 3), and apple's
		// 2.5 fails.
		assertEquals(List.of(3), ids("id = 3 OR id = 1 AND price > 3"));
	}

	@Test
	public void namesMatchWithoutRegardToCase() throws Exception
	{
		assertEquals(1, c.executeUpdate("update T set NAME = :n where ID = :id", args("n", "kiwi", "id", 2)));
		// Table qualifiers and keywords also match in any case.
		assertEquals("kiwi", c.executeQuery("select T.Name from t Where t.ID = :id", args("id", 2)).getFirstObject());
	}

	@Test
	public void preparedStatementsSeeLaterData() throws Exception
	{
		SQL q = Catalog.prepareQuery("SELECT id FROM t WHERE price > :p", args("p", 1));
		DML d = Catalog.prepareUpdate("DELETE FROM t WHERE id = :id", args("id", 1));
		DML u = Catalog.prepareUpdate("UPDATE t SET price = 9");
		// Parameters are fixed when prepared, while the rows are read at each run; price > 1
		// matches apple and pear.
		assertEquals(2, c.executeQuery(q).getRowCount());
		assertEquals(1, c.executeUpdate(d));
		assertEquals(1, c.executeQuery(q).getRowCount());
		// Id 1 is already gone, so the second run deletes nothing.
		assertEquals(0, c.executeUpdate(d));
		// Sets price 9 on pear and on plum, whose price was null, so both then pass price > 1.
		assertEquals(2, c.executeUpdate(u));
		assertEquals(2, c.executeQuery(q).getRowCount());
		assertEquals(2, c.executeQuery(Catalog.prepareQuery("SELECT * FROM t")).getRowCount());
	}

	@Test
	public void faultyStatementsThrowSQLEngineException()
	{
		// Unknown tables and columns in each clause, an unfinished WHERE and an unknown column
		// type each fail.
		assertThrows(SQLEngineException.class, () -> c.executeQuery("SELECT id FROM nope"));
		assertThrows(SQLEngineException.class, () -> c.executeUpdate("INSERT INTO nope VALUES (:id)", args("id", 1)));
		assertThrows(SQLEngineException.class, () -> c.executeQuery("SELECT nope FROM t"));
		assertThrows(SQLEngineException.class, () -> c.executeQuery("SELECT id FROM t WHERE nope = 1"));
		assertThrows(SQLEngineException.class, () -> c.executeUpdate("UPDATE t SET nope = 1"));
		assertThrows(SQLEngineException.class, () -> c.executeUpdate("INSERT INTO t (nope) VALUES (:id)", args("id", 1)));
		assertThrows(SQLEngineException.class, () -> c.executeQuery("SELECT id FROM t WHERE"));
		assertThrows(SQLEngineException.class, () -> c.executeUpdate("CREATE TABLE x (a NOTATYPE)"));
		// :none has no entry in the map.
		assertThrows(SQLEngineException.class, () -> c.executeQuery("SELECT id FROM t WHERE id = :none", args("id", 1)));
		// Empty text and a lone semicolon both fail.
		assertThrows(SQLEngineException.class, () -> c.executeUpdate(""));
		assertThrows(SQLEngineException.class, () -> c.executeQuery(" ;"));
		// prepareQuery rejects a DELETE.
		assertThrows(SQLEngineException.class, () -> Catalog.prepareQuery("DELETE FROM t"));
	}
}
