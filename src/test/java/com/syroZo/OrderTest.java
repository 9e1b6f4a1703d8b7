/*
 * Checks ordering, DISTINCT, UNION, LIMIT with OFFSET, and prepared queries over a five-row table
 * in which two rows are all null. The sorted helper accepts the nulls grouped either at the start
 * or at the end, so the tests do not fix where nulls sort.
 */
package com.syroZo;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Before;
import org.junit.Test;

public class OrderTest
{
	private Catalog c = new Catalog();
	private Hashtable<String, Object> p = new Hashtable<>();

	@Before
	public void setUp() throws Exception
	{
		c.executeUpdate("CREATE TABLE t (n INT, g INT, s VARCHAR(10), d DATE)");
		Fixture.insert(c, "t", 10, 1, "10", java.sql.Date.valueOf("2021-01-10"));
		Fixture.insert(c, "t", null, null, null, null);
		Fixture.insert(c, "t", 9, 1, "9", java.sql.Date.valueOf("2021-01-05"));
		Fixture.insert(c, "t", null, null, null, null);
		Fixture.insert(c, "t", 100, 2, "100", java.sql.Date.valueOf("2020-12-31"));
		p.put("zero", 0);
	}

	private List<Object> first(SQLTable t) throws Exception
	{
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < t.getRowCount(); i++)
			l.add(t.getRecord(i).getObject(0));
		return l;
	}

	private void sorted(String sql, int nulls, Object... v) throws Exception
	{
		List<Object> got = first(c.executeQuery(sql, p));
		// If the first value is null, the nulls lead and the sorted values start after them;
		// otherwise they start at 0 and the nulls must trail.
		int at = got.get(0) == null ? nulls : 0;
		assertEquals(Arrays.asList(v), got.subList(at, at + v.length));
		assertEquals(nulls, Collections.frequency(got, null));
		assertEquals(nulls + v.length, got.size());
	}

	@Test
	public void sortsByOwnOrderWithNullsTogether() throws Exception
	{
		sorted("SELECT n FROM t ORDER BY n", 2, 9, 10, 100);
		// s is text, so the order is character order: '10' < '100' < '9'.
		sorted("SELECT n, s FROM t ORDER BY s", 2, 10, 100, 9);
		// Dates sort chronologically, putting n 100 first, then 9, then 10.
		sorted("SELECT n, d FROM t ORDER BY d", 2, 100, 9, 10);
		sorted("SELECT n FROM t ORDER BY n DESC", 2, 100, 10, 9);
	}

	@Test
	public void sortsByAliasThenPosition() throws Exception
	{
		// grp DESC puts group 2 (100) first; within group 1, column 1 ascending gives 9 then 10.
		sorted("SELECT n, g AS grp FROM t WHERE n > :zero ORDER BY grp DESC, 1 ASC", 0, 100, 9, 10);
	}

	@Test
	public void distinctDropsRepeatsNullsIncluded() throws Exception
	{
		List<Object> g = first(c.executeQuery("SELECT DISTINCT g FROM t"));
		assertEquals(3, g.size());
		// The two null rows collapse into a single null.
		assertTrue(g.containsAll(Arrays.asList(1, 2, null)));
	}

	@Test
	public void unionsCombineThenSort() throws Exception
	{
		// UNION drops repeats: g gives 1, 2 and null, n adds 9, 10, 100 and another null, so one
		// null remains.
		sorted("SELECT g FROM t UNION SELECT n FROM t UNION SELECT g FROM t ORDER BY 1 DESC", 1, 100, 10, 9, 2, 1);
		// UNION ALL keeps both g = 1 rows, and ORDER BY n names the first branch's column.
		sorted("SELECT n FROM t WHERE n > :zero UNION ALL SELECT g FROM t WHERE g > :zero ORDER BY n", 0, 1, 1, 2, 9, 10, 100);
	}

	@Test
	public void limitAppliesAfterOrder() throws Exception
	{
		sorted("SELECT n FROM t WHERE n > :zero ORDER BY n DESC LIMIT 2", 0, 100, 10);
		// Ascending order is 9, 10, 100; OFFSET 1 skips 9 and LIMIT 2 keeps the next two.
		sorted("SELECT n FROM t WHERE n > :zero ORDER BY n LIMIT 2 OFFSET 1", 0, 10, 100);
	}

	@Test
	public void preparedQuerySeesNewRows() throws Exception
	{
		SQL q = Catalog.prepareQuery("SELECT n FROM t WHERE n > :zero ORDER BY n DESC LIMIT 2", p);
		assertEquals(Arrays.asList(100, 10), first(c.executeQuery(q)));
		Fixture.insert(c, "t", 50, 1, "50", null);
		// The prepared query runs on current data, so the new 50 enters the top two.
		assertEquals(Arrays.asList(100, 50), first(c.executeQuery(q)));
	}

	@Test
	public void badOrderAndUnionFail()
	{
		// Ordering by an unselected column, ordering by a position past the select list and a
		// union of branches with different widths each fail.
		for (String sql : new String[] {"SELECT n FROM t ORDER BY s", "SELECT n FROM t ORDER BY 2", "SELECT n FROM t UNION SELECT n, g FROM t"})
			assertThrows(SQLEngineException.class, () -> c.executeQuery(sql));
	}
}
