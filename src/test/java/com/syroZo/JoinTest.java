/*
 * Checks joins between the emp fixture and a four-row dept table: comma cross joins, aliases,
 * inner and outer joins with null keys, chains of three tables, star expansion and the errors for
 * bad join conditions. Results are compared as sorted slash-joined rows.
 */
package com.syroZo;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Before;
import org.junit.Test;

public class JoinTest
{
	private Catalog c = new Catalog();
	private Hashtable<String, Object> p = new Hashtable<>();

	@Before
	public void setUp() throws Exception
	{
		Fixture.employees(c);
		c.executeUpdate("CREATE TABLE dept (id INT, title VARCHAR(20))");
		Fixture.insert(c, "dept", 10, "ops");
		Fixture.insert(c, "dept", 20, "dev");
		Fixture.insert(c, "dept", 30, "hr");
		// A dept row with a null id, so null keys on both sides can be shown never to match.
		Fixture.insert(c, "dept", null, "none");
	}

	@Test
	public void commaJoinPairsEveryRow() throws Exception
	{
		// Four employees times four departments give 16 rows, and every one is distinct.
		assertEquals(16, new HashSet<>(Fixture.rows(c, "SELECT * FROM emp, dept", p)).size());
	}

	@Test
	public void aliasQualifiesColumns() throws Exception
	{
		p.put("t", "ops");
		assertEquals(Arrays.asList("ann", "cy"), Fixture.rows(c, "SELECT e.name FROM emp e JOIN dept AS d ON e.dept = d.id WHERE d.title = :t", p));
	}

	@Test
	public void innerJoinMatchesEveryPair() throws Exception
	{
		assertEquals(Arrays.asList("ann/ops", "bob/dev", "cy/ops"), Fixture.rows(c, "SELECT e.name, d.title FROM emp e INNER JOIN dept d ON e.dept = d.id", p));
		// Two ON conditions joined by AND pair each row only with itself, and dee's null dept
		// matches nothing.
		assertEquals(Arrays.asList("ann/ann", "bob/bob", "cy/cy"), Fixture.rows(c, "SELECT a.name, b.name FROM emp a JOIN emp b ON a.dept = b.dept AND b.id = a.id", p));
	}

	@Test
	public void outerJoinsPadWithNullsAndNullKeysNeverMatch() throws Exception
	{
		String q = "SELECT e.name, d.title FROM emp e %s JOIN dept d ON e.dept = d.id";
		assertEquals(Arrays.asList("ann/ops", "bob/dev", "cy/ops", "dee/null"), Fixture.rows(c, String.format(q, "LEFT OUTER"), p));
		// A right join keeps every dept; hr and the null-id row find no employee and get a null
		// name.
		assertEquals(Arrays.asList("ann/ops", "bob/dev", "cy/ops", "null/hr", "null/none"), Fixture.rows(c, String.format(q, "RIGHT"), p));
		assertEquals(Arrays.asList("ann/ops", "bob/dev", "cy/ops", "dee/null", "null/hr", "null/none"), Fixture.rows(c, String.format(q, "FULL OUTER"), p));
	}

	@Test
	public void threeTablesJoinLeftToRight() throws Exception
	{
		// Joining a to d drops dee, and the right join then keeps every b row, so dee comes back
		// with a null title.
		assertEquals(Arrays.asList("dev/bob", "null/dee", "ops/ann", "ops/cy"), Fixture.rows(c, "SELECT d.title, b.name FROM emp a JOIN dept d ON a.dept = d.id RIGHT JOIN emp b ON b.id = a.id", p));
	}

	@Test
	public void starTakesEveryTableQualifiedStarOne() throws Exception
	{
		String from = " FROM emp e JOIN dept d ON e.dept = d.id";
		assertEquals(Arrays.asList("1/ann/10/10/ops", "2/bob/20/20/dev", "3/cy/10/10/ops"), Fixture.rows(c, "SELECT *" + from, p));
		// d.* takes only the dept columns, so the ops row repeats once per matching employee.
		assertEquals(Arrays.asList("10/ops", "10/ops", "20/dev"), Fixture.rows(c, "SELECT d.*" + from, p));
	}

	@Test
	public void whereFiltersJoinedRows() throws Exception
	{
		// Only dee lacks a matching dept, so the padded d.id is null for her alone.
		assertEquals(Arrays.asList("dee"), Fixture.rows(c, "SELECT e.name FROM emp e LEFT JOIN dept d ON e.dept = d.id WHERE d.id IS NULL", p));
	}

	@Test
	public void badJoinsFail()
	{
		// Covers an unknown column, an unqualified id that exists in both tables, and a comparison
		// of text with a number; each must fail.
		for (String on : new String[] {"e.dept = d.nope", "id = d.id", "e.name = d.id"})
			assertThrows(SQLEngineException.class, () -> c.executeQuery("SELECT * FROM emp e JOIN dept d ON " + on));
		// x is not an alias in the FROM list.
		assertThrows(SQLEngineException.class, () -> c.executeQuery("SELECT x.* FROM emp e JOIN dept d ON e.dept = d.id"));
	}
}
