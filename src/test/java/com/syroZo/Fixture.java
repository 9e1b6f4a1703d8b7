package com.syroZo;

import java.util.*;

class Fixture
{
	static void insert(Catalog c, String table, Object... v) throws Exception
	{
		Hashtable<String, Object> h = new Hashtable<>();
		String sql = "INSERT INTO " + table + " VALUES (";
		for (int i = 0; i < v.length; i++)
		{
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
		Collections.sort(l);
		return l;
	}
}
