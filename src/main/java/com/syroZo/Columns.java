/*
 * Keeps an ordered list of Column objects. add rejects any column that sameAs one already present.
 * Lookups by column use matches and return the first hit, so an unqualified reference finds the
 * first column with that name in any table. clone copies each column, and equals compares position
 * by position, using both name and kind.
 */
package com.syroZo;

import java.io.Serializable;
import java.util.ArrayList;

public class Columns implements Serializable, Cloneable
{
	/**
	 * Shares the caller's list when built from the constructor at 272, and getColumnList hands out
	 * this same list, so outside changes show here.
	 */
	ArrayList columnList;

	public Columns()
	{
		columnList = new ArrayList();
	}

	public Columns(ArrayList list)
	{
		columnList = list;
	}

	/**
	 * The check is linear. "id" and "t.id" may both be added; a later lookup of "id" then returns
	 * whichever came first.
	 */
	public void add(Column c) throws SQLEngineException
	{
		for (int i=0;i<columnList.size();++i)
			if (get(i).sameAs(c))
				throw new SQLEngineException("Duplicate column: " + c.getFullName());
		columnList.add(c);
	}

	/**
	 * Adds the columns one at a time, so on a duplicate the columns before it stay added.
	 */
	public void add(Columns cs) throws SQLEngineException
	{
		for (int i=0;i<cs.size();++i)
			add(cs.get(i));
	}

	public Column get(int i)
	{
		return (Column)columnList.get(i);
	}

	public Column get(Column c)
	{
		int i = getColumnPos(c);
		return i == -1 ? null : get(i);
	}

	/**
	 * Returns -1 when no column matches.
	 */
	public int getColumnPos(Column c)
	{
		for (int i=0;i<columnList.size();++i)
			if (get(i).matches(c))
				return i;
		return -1;
	}

	/**
	 * Compares the name alone and ignores any table qualifier.
	 */
	public int getColumnPos(String name)
	{
		for (int i=0;i<columnList.size();++i)
			if (get(i).getName().equalsIgnoreCase(name))
				return i;
		return -1;
	}

	public int size()
	{
		return columnList.size();
	}

	public void clear()
	{
		columnList.clear();
	}

	public Object clone()
	{
		ArrayList list = new ArrayList();
		for (int i=0;i<columnList.size();++i)
			list.add(get(i).clone());
		return new Columns(list);
	}

	public ArrayList getColumnList()
	{
		return columnList;
	}

	/**
	 * Gives every column the same qualifier, replacing any earlier one.
	 */
	public void setTableName(String t)
	{
		for (int i=0;i<columnList.size();++i)
			get(i).setTableName(t);
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof Columns))
			return false;
		Columns other = (Columns)o;
		if (other.size() != size())
			return false;
		for (int i=0;i<size();++i)
		{
			Column a = get(i);
			Column b = other.get(i);
			if (!a.sameAs(b) || a.getKind() != b.getKind())
				return false;
		}
		return true;
	}

	/**
	 * Uses the size because equal lists always have equal size.
	 */
	public int hashCode()
	{
		return size();
	}

	public String toString()
	{
		StringBuffer s = new StringBuffer();
		for (int i=0;i<columnList.size();++i)
		{
			if (i > 0)
				s.append("\t");
			s.append(get(i).getFullName());
		}
		return s.toString();
	}
}
