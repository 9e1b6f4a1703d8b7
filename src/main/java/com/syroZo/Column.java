/*
 * Describes one column: a name, an optional table qualifier and an integer kind that picks its
 * Java value class and JDBC type. Name comparisons ignore case. `matches` treats a missing
 * qualifier as a wildcard, while `sameAs` requires both columns to be qualified or both
 * unqualified. `Columns` uses `matches` for lookups and `sameAs` for duplicate checks.
 */
package com.syroZo;

import java.io.Serializable;
import java.sql.Types;
import java.util.Date;

public class Column implements Serializable, Cloneable
{
	private String name;
	private String tableName = null;
	/**
	 * Kinds 0 to 5 map to String, Float, Integer, Date, Long and Double in getClassForKind; any
	 * other value is an object kind.
	 */
	private int kind;
	/**
	 * When set, this class overrides the one derived from kind; null means derive it.
	 */
	private Class columnClass = null;

	public Column(String name)
	{
		this(name, 0);
	}

	public Column(String name, int kind)
	{
		this.name = name;
		this.kind = kind;
	}

	public String getName()
	{
		return name;
	}

	public String getTableName()
	{
		return tableName;
	}

	void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public String getFullName()
	{
		// For example, name "id" in table "t" gives "t.id"; an unqualified column gives just "id".
		return tableName == null ? name : tableName + "." + name;
	}

	public int getKind()
	{
		return kind;
	}

	public Class getColumnClass()
	{
		return columnClass != null ? columnClass : getClassForKind(kind);
	}

	public void setColumnClass(Class c)
	{
		this.columnClass = c;
	}

	public boolean isObjectType()
	{
		// These are exactly the kinds for which getClassForKind falls to Object.class.
		return kind < 0 || kind > 5;
	}

	/**
	 * A null template accepts every column; otherwise the table name must equal it, ignoring case,
	 * so an unqualified column never matches a non-null template.
	 */
	public boolean correspondsTemplate(String template, String unused)
	{
		if (template == null)
			return true;
		return tableName != null && tableName.equalsIgnoreCase(template);
	}

	/**
	 * Used by Columns lookups: "id" matches both "t.id" and "T.ID", but "a.id" does not match
	 * "b.id".
	 */
	boolean matches(Column other)
	{
		if (!name.equalsIgnoreCase(other.name))
			return false;
		return tableName == null || other.tableName == null || tableName.equalsIgnoreCase(other.tableName);
	}

	/**
	 * Stricter than matches: "id" and "t.id" are not the same, so both can sit in one Columns
	 * list.
	 */
	boolean sameAs(Column other)
	{
		if (!name.equalsIgnoreCase(other.name))
			return false;
		if (tableName == null || other.tableName == null)
			return tableName == null && other.tableName == null;
		return tableName.equalsIgnoreCase(other.tableName);
	}

	public Object clone()
	{
		// Builds a fresh Column and copies every field into it.
		Column c = new Column(name, kind);
		c.tableName = tableName;
		c.columnClass = columnClass;
		return c;
	}

	public String toString()
	{
		return getFullName();
	}

	static Class getClassForKind(int kind)
	{
		switch (kind)
		{
		case 0:
			return String.class;
		case 1:
			return Float.class;
		case 2:
			return Integer.class;
		case 3:
			return Date.class;
		case 4:
			return Long.class;
		case 5:
			return Double.class;
		default:
			return Object.class;
		}
	}

	/**
	 * Example: SMALLINT gives 2 (Integer). Types not listed, such as VARCHAR, fall to 0 (String).
	 * The mapping does not round-trip: NUMERIC gives 5, which getSQLType turns into DOUBLE.
	 */
	public static int getKindFromSQLType(int sqlType)
	{
		switch (sqlType)
		{
		case Types.REAL:
			return 1;
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			return 2;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return 3;
		case Types.BIGINT:
			return 4;
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.DECIMAL:
		case Types.NUMERIC:
			return 5;
		default:
			return 0;
		}
	}

	public static int getSQLType(int kind)
	{
		switch (kind)
		{
		case 0:
			return Types.VARCHAR;
		case 1:
			return Types.REAL;
		case 2:
			return Types.INTEGER;
		case 3:
			return Types.TIMESTAMP;
		case 4:
			return Types.BIGINT;
		case 5:
			return Types.DOUBLE;
		default:
			return Types.JAVA_OBJECT;
		}
	}
}
