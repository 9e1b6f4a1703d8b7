/*
 * Shared test helpers: build the emp table with four employees, insert a row by binding each
 * non-null value as a named parameter, and run a query returning its rows as sorted slash-joined
 * strings.
 */
package com.syroZo;

import java.util.*;

class Fixture
{
	static void employees(Catalog c) throws Exception
	{
		c.executeUpdate("CREATE TABLE emp (id INT, name VARCHAR(20), dept INT)");
		insert(c, "emp", 1, "ann", 10);
		insert(c, "emp", 2, "bob", 20);
		insert(c, "emp", 3, "cy", 10);
		insert(c, "emp", 4, "dee", null);
	}

	static void insert(Catalog c, String table, Object... v) throws Exception
	{
		Hashtable<String, Object> h = new Hashtable<>();
		String sql = "INSERT INTO " + table + " VALUES (";
		for (int i = 0; i < v.length; i++)
		{
			// Null values are written as a literal NULL instead of being bound; for values 4, null
			// the text becomes VALUES (:p0, NULL).
			sql += (i > 0 ? ", " : "") + (v[i] == null ? "NULL" : ":p" + i);
			if (v[i] != null)
				h.put("p" + i, v[i]);
		}
		c.executeUpdate(sql + ")", h);
	}

	static List<String> rows(Catalog c, String sql, Hashtable p) throws Exception
	{
		SQLTable t = c.executeQuery(sql, p);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < t.getRowCount(); i++)
		{
			Record r = t.getRecord(i);
			String s = r.getString(0);
			for (int j = 1; j < r.getValueCount(); j++)
				s += "/" + r.getString(j);
			l.add(s);
		}
		// Sorting lets tests compare results without depending on row order; a null value shows up
		// as the text null in the joined string.
		Collections.sort(l);
		return l;
	}
}
