/*
 * Checks aggregate queries on the employee fixture and on an empty table: COUNT and MAX with and
 * without GROUP BY, HAVING, generated column names, a user function and the errors for ungrouped
 * columns and bad functions. Each test gets a fresh Catalog. The function registration is static
 * and shared by the whole class.
 */
package com.syroZo;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AggregateTest
{
	private static final String FN = "AGGREGATETEST_UPPER";
	private static boolean registered;
	private Catalog c = new Catalog();
	private Hashtable<String, Object> p = new Hashtable<>();

	@BeforeClass
	public static void register() throws Exception
	{
		// Catalog.registerFunction is static, and registering the same name twice throws (see
		// badFunctionsFail), so the static flag keeps it to one call.
		if (!registered)
			Catalog.registerFunction(FN, "com.example.functions.Upper");
		registered = true;
	}

	@Before
	public void setUp() throws Exception
	{
		Fixture.employees(c);
		c.executeUpdate("CREATE TABLE nothing (x INT)");
		// Adds a fifth emp row with every column null. COUNT(*) therefore sees 5 rows, while
		// COUNT(dept) sees only the 3 non-null depts, 2 of them distinct, and MAX(id) stays 4.
		Fixture.insert(c, "emp", null, null, null);
	}

	@Test
	public void aggregatesWithoutGroupByGiveOneRow() throws Exception
	{
		SQLTable t = c.executeQuery("SELECT COUNT(*), COUNT(dept), COUNT(DISTINCT dept), MAX(id), MAX(id) + 1 FROM emp");
		assertEquals(1, t.getRowCount());
		Record r = t.getRecord(0);
		assertEquals(5, r.getInt("COUNT(*)"));
		assertEquals(3, r.getInt("COUNT(dept)"));
		assertEquals(2, r.getInt("COUNT(DISTINCT dept)"));
		assertEquals(4, r.getInt("MAX(id)"));
		assertEquals(5, r.getInt("MAX(id) + 1"));
	}

	@Test
	public void aggregatesOverNoRows() throws Exception
	{
		Record r = c.executeQuery("SELECT COUNT(*), COUNT(x) AS n, MAX(x) AS m FROM nothing").getRecord(0);
		assertEquals(0, r.getInt("COUNT(*)"));
		assertEquals(0, r.getInt("n"));
		assertTrue(r.isNull("m"));
		p.put("big", 99);
		// No row has id above 99, yet COUNT(*) still yields a single row holding 0.
		assertEquals(Arrays.asList("0"), Fixture.rows(c, "SELECT COUNT(*) FROM emp WHERE id > :big", p));
	}

	@Test
	public void unnamedItemsGetDistinctNames() throws Exception
	{
		Columns cols = c.executeQuery("SELECT COUNT(*), COUNT(*), MAX(id) FROM emp").getColumns();
		Set<String> names = new HashSet<>();
		for (int i = 0; i < cols.size(); i++)
			names.add(cols.get(i).getName().toUpperCase());
		assertEquals(3, names.size());
	}

	@Test
	public void groupByGivesRowPerGroup() throws Exception
	{
		// The two null-dept rows (dee and the all-null row) form one group, and MAX(name) there is
		// dee because the null name is skipped.
		assertEquals(Arrays.asList("10/2/cy", "20/1/bob", "null/2/dee"), Fixture.rows(c, "SELECT dept, COUNT(*), MAX(name) FROM emp GROUP BY dept", p));
	}

	@Test
	public void nullSetByUpdateStaysNullInGroups() throws Exception
	{
		p.put("id", 1);
		c.executeUpdate("UPDATE emp SET name = NULL WHERE id = :id", p);
		// Clearing ann's name leaves only cy counted in dept 10, and the null group counts only
		// dee.
		assertEquals(Arrays.asList("10/1/cy", "20/1/bob", "null/1/dee"), Fixture.rows(c, "SELECT dept, COUNT(name), MAX(name) FROM emp GROUP BY dept", p));
	}

	@Test
	public void havingKeepsPassingGroups() throws Exception
	{
		p.put("n", 1);
		// With n = 1 only two-row groups pass: dept 10 and the null group, while dept 20 has a
		// single row.
		assertEquals(Arrays.asList("10/2", "null/2"), Fixture.rows(c, "SELECT dept, COUNT(*) FROM emp GROUP BY dept HAVING COUNT(*) > :n", p));
	}

	@Test
	public void registeredFunctionRunsInSelectAndWhere() throws Exception
	{
		p.put("n", "BOB");
		// Only bob's upper-cased name equals BOB, so one row BOB/2 comes back.
		assertEquals(Arrays.asList("BOB/2"), Fixture.rows(c, "SELECT " + FN + "(name), id FROM emp WHERE " + FN + "(name) = :n", p));
	}

	@Test
	public void badGroupingFails()
	{
		p.put("n", 1);
		// Each statement either selects a plain column that is neither grouped nor aggregated next
		// to an aggregate, or uses such a column in HAVING.
		for (String sql : new String[] {"SELECT id, COUNT(*) FROM emp", "SELECT COUNT(*), id FROM emp", "SELECT name, COUNT(*) FROM emp GROUP BY dept",
			"SELECT * FROM emp GROUP BY dept", "SELECT dept FROM emp GROUP BY dept HAVING id > :n"})
			assertThrows(SQLEngineException.class, () -> c.executeQuery(sql, p));
	}

	@Test
	public void badFunctionsFail()
	{
		assertThrows(Exception.class, () -> c.executeQuery("SELECT AGGREGATETEST_NONE(name) FROM emp"));
		// Registering the name already taken in register() throws, and so does registering a
		// second name against com.example.functions.Missing.
		assertThrows(Exception.class, () -> Catalog.registerFunction(FN, "com.example.functions.Upper"));
		assertThrows(Exception.class, () -> Catalog.registerFunction("AGGREGATETEST_MISSING", "com.example.functions.Missing"));
	}
}
