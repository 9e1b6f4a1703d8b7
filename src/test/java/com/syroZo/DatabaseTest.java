/*
 * Exercises SQLTable against an in-memory H2 database over JDBC: loading a query or an open
 * ResultSet into typed rows, querying a loaded table through a Catalog, and writing rows into a
 * new or existing database table. Each test starts from a fresh src table holding one fully filled
 * row and one all-null row. The connection is closed after each test.
 */
package com.syroZo;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DatabaseTest
{
	private static final String COLUMNS = " (\"s\" VARCHAR(20), \"i\" INTEGER, \"b\" BIGINT, \"r\" REAL, \"d\" DOUBLE PRECISION, \"t\" TIMESTAMP)";
	/**
	 * Column names SQLTable is expected to report, upper-case even though COLUMNS quotes them in
	 * lower case.
	 */
	private static final String[] NAMES = {"S", "I", "B", "R", "D", "T"};
	private static final long WHEN = 1709634030000L;
	/**
	 * Expected Java value per column; the classes matter, since loads are checked to give Float
	 * for REAL, Long for BIGINT and java.util.Date for TIMESTAMP.
	 */
	private final Object[] row = {"pear", 7, 8000000000L, 1.5f, 2.25, new Date(WHEN)};
	private Connection connection;

	@Before
	public void setUp() throws Exception
	{
		connection = DriverManager.getConnection("jdbc:h2:mem:");
		connection.createStatement().execute("CREATE TABLE src" + COLUMNS);
		PreparedStatement insert = connection.prepareStatement("INSERT INTO src VALUES (?, ?, ?, ?, ?, ?)");
		for (int c=0;c<6;++c)
			insert.setObject(c+1, c == 5 ? new Timestamp(WHEN) : row[c]);
		insert.executeUpdate();
		for (int c=0;c<6;++c)
			insert.setNull(c+1, java.sql.Types.NULL);
		insert.executeUpdate();
	}

	@After
	public void tearDown() throws Exception
	{
		connection.close();
	}

	private SQLTable load() throws Exception
	{
		// Ordering by the second column with NULLS LAST puts the filled row (i = 7) at index 0 and
		// the null row at index 1, which the tests index by.
		return new SQLTable(connection, "SELECT * FROM src ORDER BY 2 NULLS LAST");
	}

	@Test
	public void loadsQueryRowsByKindAndAnswersSql() throws Exception
	{
		ResultSet rs = connection.createStatement().executeQuery("SELECT * FROM src ORDER BY 2 NULLS LAST");
		// Both loading paths, from query text and from a ResultSet, must give the same names,
		// classes and values.
		for (SQLTable table : new SQLTable[] {load(), new SQLTable(rs)})
		{
			assertEquals(2, table.getRowCount());
			for (int c=0;c<6;++c)
			{
				assertEquals(NAMES[c], table.getColumns().get(c).getName());
				assertEquals(row[c].getClass(), table.getRecord(0).getObject(c).getClass());
				assertEquals(row[c], table.getRecord(0).getObject(c));
				assertTrue(table.getRecord(1).isNull(c));
			}
		}
		Catalog catalog = new Catalog();
		// The loaded table is queried under the name fruit, and :v = 7 matches only the filled
		// row.
		catalog.registerTable(load(), "fruit");
		Hashtable attrs = new Hashtable();
		attrs.put("v", 7);
		SQLTable result = catalog.executeQuery("SELECT s, b FROM fruit WHERE i = :v", attrs);
		assertEquals(1, result.getRowCount());
		assertEquals("pear", result.getRecord(0).getObject(0));
		assertEquals(8000000000L, result.getRecord(0).getObject(1));
	}

	@Test
	public void savesIntoNewTableAndLoadsBackTheSameRows() throws Exception
	{
		SQLTable table = load();
		// Writes the table's own ResultSet into copy; the test relies on true to create that
		// table, since copy does not exist beforehand.
		table.saveDataToDB(connection, table.getResultSet(), "copy", true);
		SQLTable back = new SQLTable(connection, "SELECT * FROM copy ORDER BY 2 NULLS LAST");
		assertEquals(2, back.getRowCount());
		for (int r=0;r<2;++r)
			for (int c=0;c<6;++c)
				assertEquals(table.getRecord(r).getObject(c), back.getRecord(r).getObject(c));
	}

	@Test
	public void savesIntoExistingTable() throws Exception
	{
		connection.createStatement().execute("CREATE TABLE dest" + COLUMNS);
		SQLTable table = load();
		// With false, the rows go into the already created dest table and are read back through
		// plain JDBC to compare values.
		table.saveDataToDB(connection, table.getResultSet(), "dest", false);
		ResultSet rs = connection.createStatement().executeQuery("SELECT * FROM dest ORDER BY 2 NULLS LAST");
		assertTrue(rs.next());
		for (int c=0;c<6;++c)
			assertEquals(row[c], rs.getObject(c+1));
		assertTrue(rs.next());
		for (int c=0;c<6;++c)
			assertNull(rs.getObject(c+1));
		assertFalse(rs.next());
	}
}
