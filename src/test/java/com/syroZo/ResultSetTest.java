/*
 * Exercises the JDBC ResultSet that SQLTable.getResultSet returns over a three-row table whose
 * middle row has only id set. It covers cursor movement, typed getters by index and label, null
 * handling, metadata, date text through the table's DateFormatter and rejection of update methods.
 * Each test starts with a fresh Catalog and a cursor before the first row.
 */
package com.syroZo;

import static org.junit.Assert.*;

import java.sql.*;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import jstels.utils.DateFormatter;
import org.junit.Before;
import org.junit.Test;

public class ResultSetTest
{
	/**
	 * GregorianCalendar counts months from 0, and the time is local midnight.
	 */
	private final java.util.Date day = new GregorianCalendar(2024, 0, 15).getTime();
	private Catalog c = new Catalog();
	private SQLTable t;
	private ResultSet rs;

	@Before
	public void setUp() throws Exception
	{
		c.executeUpdate("CREATE TABLE t (id INT, name VARCHAR(9), price DOUBLE, q REAL, big BIGINT, day DATE)");
		Hashtable a = new Hashtable();
		a.put("name", "apple");
		a.put("price", 2.5);
		a.put("day", day);
		for (int i = 1; i <= 3; ++i)
		{
			a.put("id", i);
			// Row 2 gets only id; rows 1 and 3 bind price into both the DOUBLE and the REAL
			// column, and id into big.
			c.executeUpdate(i == 2 ? "INSERT INTO t (id) VALUES (:id)" : "INSERT INTO t VALUES (:id, :name, :price, :price, :id, :day)", a);
		}
		t = c.getTable("t");
		rs = t.getResultSet();
	}

	@Test
	public void cursorScrollsOverTheRows() throws Exception
	{
		assertTrue(rs.isBeforeFirst());
		assertEquals(0, rs.getRow());
		assertTrue(rs.next());
		assertTrue(rs.isFirst());
		assertTrue(rs.next());
		assertTrue(rs.next());
		assertTrue(rs.isLast());
		assertFalse(rs.next());
		assertTrue(rs.isAfterLast());
		// Past the last row, getRow reports 0, just as it does before the first row.
		assertEquals(0, rs.getRow());
		assertTrue(rs.previous());
		assertEquals(3, rs.getRow());
		assertTrue(rs.first());
		assertTrue(rs.absolute(2));
		assertEquals(2, rs.getInt(1));
		// A negative position counts from the end, so -1 is the last row, 3.
		assertTrue(rs.absolute(-1));
		assertEquals(3, rs.getRow());
		assertTrue(rs.relative(-2));
		assertEquals(1, rs.getRow());
		// Moving 5 rows from row 1 overshoots the three rows; the call returns false and leaves
		// the cursor after the last row.
		assertFalse(rs.relative(5));
		assertTrue(rs.isAfterLast());
		// absolute(0) returns false and puts the cursor before the first row.
		assertFalse(rs.absolute(0));
		assertTrue(rs.isBeforeFirst());
		assertFalse(rs.previous());
		assertTrue(rs.last());
		assertEquals(3, rs.getRow());
		rs.afterLast();
		assertTrue(rs.isAfterLast());
		rs.beforeFirst();
		assertTrue(rs.isBeforeFirst());
	}

	@Test
	public void emptyTableHasNoRowPositions() throws Exception
	{
		ResultSet e = new SQLTable(t.getColumns()).getResultSet();
		// With no rows, the cursor counts as neither before the first row nor after the last, as
		// JDBC specifies for empty results.
		assertFalse(e.isBeforeFirst());
		assertFalse(e.next());
		assertFalse(e.isAfterLast());
		assertFalse(e.first());
		assertFalse(e.isFirst());
		assertFalse(e.isLast());
	}

	@Test
	public void gettersReadByIndexAndLabel() throws Exception
	{
		// Reading before next() has moved onto a row throws.
		assertThrows(SQLException.class, () -> rs.getInt(1));
		rs.next();
		assertEquals(1, rs.getInt(1));
		assertEquals("apple", rs.getString("NAME"));
		assertEquals(2.5, rs.getDouble("price"), 0);
		assertEquals(2.5f, rs.getFloat(4), 0);
		assertEquals(1L, rs.getLong("big"));
		assertEquals(day.getTime(), rs.getDate("day").getTime());
		assertEquals(new Timestamp(day.getTime()), rs.getTimestamp(6));
		assertEquals(Double.valueOf(2.5), rs.getObject("price"));
		assertFalse(rs.wasNull());
		// Labels match without regard to case, and Price is column 3.
		assertEquals(3, rs.findColumn("Price"));
		rs.next();
		assertNull(rs.getObject(3));
		assertTrue(rs.wasNull());
		// Row 2's big is null, so getInt returns 0; wasNull is what tells this apart from a stored
		// zero.
		assertEquals(0, rs.getInt("big"));
		assertNull(rs.getString(2));
		assertNull(rs.getTimestamp("day"));
		assertThrows(SQLException.class, () -> rs.findColumn("nope"));
		// Index 7 is past the six columns.
		assertThrows(SQLException.class, () -> rs.getInt(7));
	}

	@Test
	public void metaDataDescribesTheColumns() throws Exception
	{
		ResultSetMetaData md = rs.getMetaData();
		int[] types = {Types.INTEGER, Types.VARCHAR, Types.DOUBLE, Types.REAL, Types.BIGINT, Types.TIMESTAMP};
		Class[] classes = {Integer.class, String.class, Double.class, Float.class, Long.class, java.util.Date.class};
		assertEquals(6, md.getColumnCount());
		// The reported name keeps the case from CREATE TABLE, even though getters look names up
		// without regard to case.
		assertEquals("name", md.getColumnName(2));
		for (int i = 0; i < 6; ++i)
		{
			assertEquals(types[i], md.getColumnType(i + 1));
			// The DATE column reports Types.TIMESTAMP and java.util.Date.
			assertEquals(classes[i].getName(), md.getColumnClassName(i + 1));
		}
		md = c.executeQuery("SELECT id * 2 AS twice FROM t").getResultSet().getMetaData();
		assertEquals("twice", md.getColumnName(1));
		// A computed item is named by its alias, and id * 2 is typed INTEGER.
		assertEquals(Types.INTEGER, md.getColumnType(1));
	}

	@Test
	public void datesReadAsTextThroughTheTableFormatter() throws Exception
	{
		rs.next();
		// With no formatter set, the date reads as year-month-day text.
		assertEquals("2024-01-15", rs.getString("day"));
		t.setDateFormatter(new DateFormatter()
		{
			public String format(java.util.Date d)
			{
				return "d";
			}
		});
		// A ResultSet fetched after setDateFormatter uses the new formatter, so other reads the
		// fixed text d.
		ResultSet other = t.getResultSet();
		other.next();
		assertEquals("d", other.getString(6));
	}

	@Test
	public void writesAreNotSupported() throws Exception
	{
		rs.next();
		assertThrows(SQLFeatureNotSupportedException.class, () -> rs.updateInt(1, 5));
		assertThrows(SQLFeatureNotSupportedException.class, () -> rs.updateString("name", "x"));
		assertThrows(SQLFeatureNotSupportedException.class, rs::insertRow);
		assertThrows(SQLFeatureNotSupportedException.class, rs::updateRow);
		assertThrows(SQLFeatureNotSupportedException.class, rs::deleteRow);
		// The rejected writes leave the current row unchanged.
		assertEquals(1, rs.getInt(1));
	}
}
