/*
 * Tests an in-memory SQL table engine through its public calls: building SQLTable from Columns,
 * inserting and replacing records, walking the cursor, converting record values, limiting visible
 * rows, and using a Catalog for tables, statements, listeners and hash indexes. Most tests start
 * from the four-row table() fixture and check results with known numbers. Names are matched by the
 * engine without regard to case, as several assertions show.
 */
package com.syroZo;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jstels.utils.DateFormatter;
import org.junit.Test;

public class TableTest
{
	/**
	 * Builds the shared fixture: ids 1 to 4, names apple, pear, plum and fig, and prices i + 0.5,
	 * so 0.5, 1.5, 2.5 and 3.5.
	 */
	private static SQLTable table() throws Exception
	{
		Columns cols = new Columns();
		cols.add(new Column("id", 2));
		cols.add(new Column("name"));
		cols.add(new Column("price", 5));
		SQLTable t = new SQLTable(cols);
		String[] names = {"apple", "pear", "plum", "fig"};
		for (int i = 0; i < names.length; ++i)
			t.insert(cols, new Object[] {i + 1, names[i], i + 0.5});
		return t;
	}

	@Test
	public void tableTakesRowsInsertsAndReplacesRecords() throws Exception
	{
		Columns cols = table().getColumns();
		// Starts from a one-row list, so the later insert, record insert and setRecord give 1 + 1
		// + 1 = 3 rows, because setRecord replaces row 0 instead of adding a row.
		SQLTable t = new SQLTable(cols, new ArrayList(List.of(new ArrayList(List.of(1, "apple", 2.5)))));
		Columns some = new Columns();
		some.add(new Column("PRICE"));
		some.add(new Column("id"));
		// Inserts through a subset of columns, given in another order and case. The text "4" lands
		// in price as Double 4, "2" lands in id as Integer 2, and the missing name stays null.
		assertEquals(1, t.insert(some, new Object[] {"4", "2"}));
		assertEquals(1, t.insert(new Record(cols, new Object[] {3, "plum", 1})));
		t.setRecord(0, new Record(cols, new Object[] {9, "fig", 0.5}));
		assertEquals(3, t.getRowCount());
		assertEquals("fig", t.getRecord(0).getString(1));
		assertEquals(Integer.valueOf(2), t.getRecord(1).getObject("id"));
		assertEquals(Double.valueOf(4), t.getRecord(1).getObject("price"));
		assertTrue(t.getRecord(1).isNull("name"));
		// The Integer 1 given for price comes back as Double 1, so Record construction converts
		// values to the column kind as insert does.
		assertEquals(Double.valueOf(1), t.getRecord(2).getObject(2));
	}

	@Test
	public void mismatchedRowsAreRejected() throws Exception
	{
		SQLTable t = table();
		Columns other = new Columns();
		other.add(new Column("nope"));
		// Covers an unknown column, too few values, and "x" that cannot become an id. The final
		// count of 4 shows that a failed insert or setRecord leaves the rows unchanged.
		assertThrows(SQLEngineException.class, () -> t.insert(other, new Object[] {1}));
		assertThrows(SQLEngineException.class, () -> t.insert(t.getColumns(), new Object[] {1}));
		assertThrows(SQLEngineException.class, () -> t.insert(t.getColumns(), new Object[] {"x", "a", 1}));
		assertThrows(SQLEngineException.class, () -> t.setRecord(0, new Record(other, new Object[] {1})));
		assertEquals(4, t.getRowCount());
	}

	@Test
	public void catalogRegistersFindsListsAndDropsTables() throws Exception
	{
		Catalog c = new Catalog();
		SQLTable t = table();
		// The name is stored in upper case, which is why getTables later yields FRUIT and BASKET.
		c.registerTable(t, "Fruit");
		c.registerTable(table(), "basket");
		assertSame(t, c.getTable("FRUIT"));
		assertEquals(Set.of("FRUIT", "BASKET"), new HashSet(c.getTables()));
		c.dropTable("fruit");
		assertNull(c.getTable("Fruit"));
		assertEquals(List.of("BASKET"), c.getTables());
	}

	@Test
	public void cloneCopiesRowsWhileCloneByColumnsSharesThem() throws Exception
	{
		SQLTable t = table();
		// clone gives rows of its own: id 7 set on the copy leaves the original at 1.
		// cloneTableByColumns shares the row list, so its insert raises the original's count from
		// 4 to 5.
		SQLTable copy = (SQLTable)t.clone();
		SQLTable shared = t.cloneTableByColumns();
		copy.getRecord(0).setObject(new Column("id"), 7);
		copy.insert(t.getRecord(1));
		assertEquals(1, t.getRecord(0).getInt(0));
		assertEquals(7, copy.getRecord(0).getInt(0));
		assertEquals(5, copy.getRowCount());
		shared.insert(t.getRecord(1));
		assertEquals(5, t.getRowCount());
	}

	@Test
	public void cursorWalksTheRecords() throws Exception
	{
		SQLTable t = table();
		// The cursor starts before the first row. After the last row, nextRecord returns null and
		// moves the cursor past the end.
		assertTrue(t.isBeforeFirst());
		assertEquals(1, t.nextRecord().getInt("id"));
		assertTrue(t.isFirst());
		assertEquals(2, t.nextRecord().getInt("id"));
		assertEquals(1, t.prevRecord().getInt("id"));
		t.lastRecord();
		assertTrue(t.isLast());
		assertNull(t.nextRecord());
		assertTrue(t.isAfterLast());
		t.firstRecord();
		assertTrue(t.isFirst());
		assertEquals(3, t.getRecord(2).getInt(0));
		// Index 4 is past the four rows and gives null instead of throwing, unlike getObject(4) on
		// a record.
		assertNull(t.getRecord(4));
		assertEquals(1, t.getFirstObject());
		assertEquals(4, t.getLastRecord().getInt(0));
		// An empty table gives null from both getFirstObject and getLastRecord.
		assertNull(new SQLTable(t.getColumns()).getFirstObject());
		assertNull(new SQLTable(t.getColumns()).getLastRecord());
	}

	@Test
	public void recordGettersConvertByIndexAndName() throws Exception
	{
		Columns cols = new Columns();
		cols.add(new Column("n", 5));
		cols.add(new Column("s"));
		cols.add(new Column("d", 3));
		cols.add(new Column("z", 2));
		SQLTable t = new SQLTable(cols);
		// Every value goes in as text. It is converted to the column kind on insert, which is why
		// getObject("n") later returns Double 2.75.
		t.insert(cols, new Object[] {"2.75", "15/01/2024", "2024-01-15", null});
		Record r = t.getRecord(0);
		// GregorianCalendar months count from 0, so this is local midnight on 15 January.
		Date day = new GregorianCalendar(2024, 0, 15).getTime();
		// getInt truncates 2.75 to 2, and getString gives back "2.75".
		assertEquals(2, r.getInt(0));
		assertEquals(2L, r.getLong("N"));
		assertEquals(2.75f, r.getFloat("n"), 0);
		assertEquals(2.75, r.getDouble(0), 0);
		assertEquals("2.75", r.getString("n"));
		assertEquals(day, r.getDate(2));
		assertEquals(day, r.getDate("s", "dd/MM/yyyy"));
		// The anonymous formatter ignores its argument, so this checks that getDate hands the text
		// to the given formatter.
		assertEquals(day, r.getDate(1, new DateFormatter()
		{
			public Date parse(String s)
			{
				return day;
			}
		}));
		assertTrue(r.isNull("z"));
		// A null value reads as 0 through getInt but stays null through getObject.
		assertEquals(0, r.getInt("z"));
		assertNull(r.getObject(3));
		assertEquals(Double.valueOf(2.75), r.getObject("n"));
		// "15/01/2024" is not a number, so getInt throws instead of returning 0.
		assertThrows(SQLEngineException.class, () -> r.getInt(1));
		assertThrows(SQLEngineException.class, () -> r.getInt("nope"));
		assertThrows(SQLEngineException.class, () -> r.getObject(4));
		t.insert(cols, new Object[] {"2.75", "15/01/2024", "2024-01-15", null});
		// The second row is built from identical input, so valuesEqual compares the stored values
		// of the two records.
		assertTrue(r.valuesEqual(t.getRecord(1)));
	}

	@Test
	public void setObjectConvertsToTheColumnKind() throws Exception
	{
		Record r = table().getRecord(0);
		// The column is found by name regardless of case. "42" becomes Integer 42, 7 becomes "7"
		// and 3 becomes Double 3.
		r.setObject(new Column("ID"), "42");
		r.setObject(new Column("name"), 7);
		r.setObject(new Column("price"), 3);
		assertEquals(Integer.valueOf(42), r.getObject(0));
		assertEquals("7", r.getObject(1));
		assertEquals(Double.valueOf(3), r.getObject(2));
		assertThrows(SQLEngineException.class, () -> r.setObject(new Column("nope"), 1));
		assertThrows(SQLEngineException.class, () -> r.setObject(new Column("id"), "x"));
	}

	@Test
	public void toStringShowsTheValues() throws Exception
	{
		SQLTable t = table();
		assertTrue(t.toString().contains("fig"));
		assertTrue(t.getRecord(1).toString().contains("pear"));
		assertTrue(t.getRecord(1).toString().contains("1.5"));
	}

	@Test
	public void maxRowsLimitsByCountOrCappedPercentage() throws Exception
	{
		SQLTable t = table();
		t.setMaxRowsType(0);
		// With type 0 the limit is a row count: 2 hides rows 3 and 4, and 10 shows all 4.
		t.setMaxRows(2);
		assertEquals(2, t.getRowCount());
		assertNull(t.getRecord(2));
		assertEquals(2, t.getLastRecord().getInt(0));
		t.setMaxRows(10);
		assertEquals(4, t.getRowCount());
		t.setMaxRowsType(1);
		// With type 1 the limit is a percentage: 25 of 4 rows shows 1, 300 is capped at all 4
		// rows, and 0 removes the limit.
		t.setMaxRows(25);
		assertEquals(1, t.getRowCount());
		assertNull(t.getRecord(1));
		t.setMaxRows(300);
		assertEquals(4, t.getRowCount());
		t.setMaxRows(0);
		assertEquals(4, t.getRowCount());
	}

	@Test
	public void maxRowsBoundsQueriesAndDeletesKeepTheRest() throws Exception
	{
		SQLTable t = table();
		Catalog c = new Catalog();
		c.registerTable(t, "fruit");
		// The limit applies to query results too: the SELECT returns 2 rows and COUNT(*) counts 2.
		t.setMaxRows(2);
		assertEquals(2, t.query(((SelectQuery)Catalog.prepareQuery("SELECT name FROM fruit")).items).getRowCount());
		assertEquals(2, t.query(((SelectQuery)Catalog.prepareQuery("SELECT COUNT(*) FROM fruit")).items).getRecord(0).getInt(0));
		java.util.Hashtable p = new java.util.Hashtable();
		p.put("id", 1);
		assertEquals(1, c.executeUpdate("DELETE FROM fruit WHERE id = :id", p));
		t.setMaxRows(0);
		// After id 1 is deleted and the limit is cleared, 3 rows remain with fig last. The hidden
		// rows were kept, not dropped.
		assertEquals(3, t.getRowCount());
		assertEquals("fig", t.getLastRecord().getString("name"));
	}

	@Test
	public void listenersHearChangesUntilRemoved() throws Exception
	{
		Catalog c = new Catalog();
		c.executeUpdate("CREATE TABLE w (id INT, name VARCHAR(5))");
		SQLTable w = c.getTable("w");
		List<String> heard = new ArrayList<>();
		// Each event is logged as the operation code, the new id and, when there is one, "<" and
		// the old id.
		SQLTableListener l = e -> heard.add(e.getOperation() + ":" + e.getRec().getInt(0)
			+ (e.getOldRec() == null ? "" : "<" + e.getOldRec().getInt(0)));
		java.util.Hashtable a = new java.util.Hashtable();
		a.put("id", 1);
		w.addSQLTableListener(l);
		c.executeUpdate("INSERT INTO w (id) VALUES (:id)", a);
		c.executeUpdate("UPDATE w SET id = id + 1");
		c.executeUpdate("DELETE FROM w");
		w.removeSQLTableListener(l);
		c.executeUpdate("INSERT INTO w (id) VALUES (:id)", a);
		// The expected log is an insert of 1 (code 0), an update from 1 to 2 (code 1) and a delete
		// of 2 (code 2). The insert after removal is not heard.
		assertEquals(List.of("0:1", "1:2<1", "2:2"), heard);
	}

	@Test
	public void hashIndexIsRegisteredFoundAndDropped() throws Exception
	{
		Catalog c = new Catalog();
		// GroupBy serves as the HashIndex. It is registered and dropped by name regardless of
		// case, and its constructor throws for an unknown column.
		HashIndex ix = new GroupBy(table(), new ArrayList(List.of(new Column("name"))));
		c.registerHashIndex(ix, "byName");
		assertSame(ix, c.getHashIndex("BYNAME"));
		c.dropHashIndex("ByName");
		assertNull(c.getHashIndex("byname"));
		assertThrows(SQLEngineException.class, () -> new GroupBy(table(), new ArrayList(List.of(new Column("nope")))));
	}
}
