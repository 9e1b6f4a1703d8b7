/*
 * Holds one SQL value with a kind code and a class, and gives the engine ordering, in-place type
 * conversion and arithmetic over such values. kindOf assigns 0 to strings and nulls, 1 to Float, 2
 * to Integer, 3 to Date, 4 to Long, 5 to Double and 6 to anything else. Comparison and arithmetic
 * turn strings into numbers through parseNumber, and date text goes through DateFormatter.
 */
package com.syroZo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jstels.utils.DateFormatter;

public class Value implements Serializable, Cloneable
{
	Object value;
	int type;
	Class valueClass;

	public Value(Object o)
	{
		this(o, kindOf(o), null);
	}

	public Value(Object o, int kind, Class cls)
	{
		value = o instanceof NullValue ? null : o;
		type = kind;
		// An explicit class wins; otherwise classFor derives it from the kind, or from the object
		// itself for kinds outside 0 to 5.
		valueClass = cls != null ? cls : classFor(kind, value);
	}

	private static int kindOf(Object o)
	{
		if (o instanceof Float)
			return 1;
		if (o instanceof Integer)
			return 2;
		if (o instanceof Date)
			return 3;
		if (o instanceof Long)
			return 4;
		if (o instanceof Double)
			return 5;
		if (o == null || o instanceof NullValue || o instanceof String)
			return 0;
		return 6;
	}

	private static Class classFor(int kind, Object o)
	{
		if ((kind < 0 || kind > 5) && o != null)
			return o.getClass();
		return Column.getClassForKind(kind);
	}

	public Object getObject()
	{
		return value;
	}

	public int getType()
	{
		return type;
	}

	public Class getValueClass()
	{
		return valueClass;
	}

	public boolean isNull()
	{
		return value == null;
	}

	public int compareTo(Value other)
	{
		Object a = value;
		Object b = other.value;
		// Nulls sort before every non-null value and are equal to each other.
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		if (a instanceof Number && b instanceof Number)
			return compareNumbers((Number)a, (Number)b);
		if (a instanceof Date && b instanceof Date)
			return Long.compare(((Date)a).getTime(), ((Date)b).getTime());
		// A string facing a number or date is parsed into that side's type, and if parsing fails
		// the later checks decide: "10" against Integer 9 parses to Integer 10 and gives a
		// positive result, where text order would give a negative one.
		if (a instanceof String && (b instanceof Number || b instanceof Date))
		{
			Object c = parseAs((String)a, b);
			if (c != null)
				return new Value(c).compareTo(other);
		}
		if (b instanceof String && (a instanceof Number || a instanceof Date))
		{
			Object c = parseAs((String)b, a);
			if (c != null)
				return compareTo(new Value(c));
		}
		if (a instanceof Comparable && a.getClass() == b.getClass())
			return ((Comparable)a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}

	private static Object parseAs(String s, Object like)
	{
		if (like instanceof Number)
			return parseNumber(s);
		try
		{
			return new DateFormatter().parse(s);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	private static int compareNumbers(Number a, Number b)
	{
		// Integer and Long pairs compare exactly as long; a Float or Double on either side makes
		// both compare as double.
		if ((a instanceof Integer || a instanceof Long) && (b instanceof Integer || b instanceof Long))
			return Long.compare(a.longValue(), b.longValue());
		double x = a.doubleValue();
		double y = b.doubleValue();
		if (x == y)
			return 0;
		// Reached only when one side is NaN, where Double.compare orders NaN above every other
		// number.
		return x < y ? -1 : (x > y ? 1 : Double.compare(x, y));
	}

	private static Number parseNumber(String s)
	{
		// Whole numbers in Integer range become Integer and wider ones Long; other text that
		// Double.valueOf accepts becomes Double, and anything else gives null. "42" gives Integer
		// 42, "3000000000" gives a Long and "1.5" gives a Double.
		String t = s.trim();
		try
		{
			long l = Long.parseLong(t);
			if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE)
				return Integer.valueOf((int)l);
			return Long.valueOf(l);
		}
		catch (NumberFormatException e)
		{
		}
		try
		{
			return Double.valueOf(t);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public String toString2()
	{
		// Encodes kind and value as text, with dates as epoch milliseconds: Integer 7 of kind 2
		// gives "V2:7", and any null gives "N" whatever its kind.
		if (value == null)
			return "N";
		return "V" + type + ":" + (value instanceof Date ? String.valueOf(((Date)value).getTime()) : value.toString());
	}

	public String toString()
	{
		return String.valueOf(getObject());
	}

	public Object clone()
	{
		// The copy shares the same held object rather than a duplicate.
		return new Value(value, type, valueClass);
	}

	public void convertType(int kind) throws SQLEngineException
	{
		convertType(kind, new DateFormatter());
	}

	public void convertType(int kind, DateFormatter f) throws SQLEngineException
	{
		// A null value stays null but still takes the new kind and class.
		if (value != null)
			value = convert(value, kind, f == null ? new DateFormatter() : f);
		type = kind;
		valueClass = classFor(kind, value);
	}

	private static Object convert(Object o, int kind, DateFormatter f) throws SQLEngineException
	{
		switch (kind)
		{
		case 0:
			return o instanceof Date ? f.format((Date)o) : o.toString();
		case 1:
		case 2:
		case 4:
		case 5:
			Number n = null;
			// Dates count as epoch milliseconds and booleans as 1 or 0; numbers already held are
			// narrowed by intValue, longValue and the like with no range check, while strings are
			// range-checked in parseForKind.
			if (o instanceof Number)
				n = (Number)o;
			else if (o instanceof Date)
				n = Long.valueOf(((Date)o).getTime());
			else if (o instanceof Boolean)
				n = Integer.valueOf(((Boolean)o).booleanValue() ? 1 : 0);
			else if (o instanceof String)
				n = parseForKind((String)o, kind);
			// An unsupported source type or unparseable text leaves n null and ends in the
			// exception after the switch.
			if (n == null)
				break;
			if (kind == 1)
				return Float.valueOf(n.floatValue());
			if (kind == 2)
				return Integer.valueOf(n.intValue());
			if (kind == 4)
				return Long.valueOf(n.longValue());
			return Double.valueOf(n.doubleValue());
		case 3:
			if (o instanceof Date)
				return o.getClass() == Date.class ? o : new Date(((Date)o).getTime());
			if (o instanceof Number)
				return new Date(((Number)o).longValue());
			if (o instanceof String)
			{
				try
				{
					return f.parse((String)o);
				}
				catch (ParseException e)
				{
					throw new SQLEngineException("Cannot convert " + o + " to a date");
				}
			}
			break;
		default:
			return o;
		}
		throw new SQLEngineException("Cannot convert " + o + " to kind " + kind);
	}

	private static Number parseForKind(String s, int kind)
	{
		String t = s.trim();
		try
		{
			if (kind == 1)
				return Float.valueOf(t);
			if (kind == 5)
				return Double.valueOf(t);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		// For kinds 2 and 4 the text may still be decimal: "1.5" for kind 2 passes the range check
		// and later truncates to Integer 1, while "3000000000" fails the Integer range, returns
		// null and makes convert throw.
		Number n = parseNumber(t);
		if (n == null)
			return null;
		double d = n.doubleValue();
		if (kind == 2 && !(d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE))
			return null;
		if (kind == 4 && !(d >= Long.MIN_VALUE && d <= Long.MAX_VALUE))
			return null;
		return n;
	}

	public void convertToIntValue() throws SQLEngineException
	{
		convertType(2);
	}

	public void convertToLongValue() throws SQLEngineException
	{
		convertType(4);
	}

	public void convertToFloatValue() throws SQLEngineException
	{
		convertType(1);
	}

	public void convertToDoubleValue() throws SQLEngineException
	{
		convertType(5);
	}

	public void convertToDateValue() throws SQLEngineException
	{
		convertType(3);
	}

	public void convertToDateValue(String pattern) throws SQLEngineException
	{
		// Non-strings, null included, fall back to the default date conversion, which ignores the
		// pattern.
		if (!(value instanceof String))
		{
			convertType(3);
			return;
		}
		try
		{
			value = new SimpleDateFormat(pattern).parse(((String)value).trim());
		}
		catch (ParseException | IllegalArgumentException e)
		{
			// IllegalArgumentException comes from an invalid pattern; on either failure the value,
			// type and class stay unchanged.
			throw new SQLEngineException("Cannot convert " + value + " to a date with pattern " + pattern);
		}
		type = 3;
		valueClass = Date.class;
	}

	public void convertToDateValue(DateFormatter f) throws SQLEngineException
	{
		convertType(3, f);
	}

	public static Value createNullValue(int kind)
	{
		return new Value(null, kind, null);
	}

	public static Value execInstr(Value a, Value b, int operator) throws SQLEngineException
	{
		if (operator < 1 || operator > 4)
			throw new SQLEngineException("Unknown operator: " + operator);
		// Operator 1 means concatenation whenever either side has kind 0, even for numeric text:
		// kind-0 "1" plus Integer 2 gives "12", not 3.
		if (operator == 1 && (a.type == 0 || b.type == 0))
		{
			if (a.isNull() || b.isNull())
				return createNullValue(0);
			return new Value(a.text() + b.text());
		}
		Number x = a.operand();
		Number y = b.operand();
		// A kind-0 operand takes the kind of its parsed number, and a null one (-1) borrows the
		// other side's kind, with double used when both are null.
		int ka = a.type == 0 ? (x == null ? -1 : kindOf(x)) : a.type;
		int kb = b.type == 0 ? (y == null ? -1 : kindOf(y)) : b.type;
		if (ka == -1)
			ka = kb == -1 ? 5 : kb;
		if (kb == -1)
			kb = ka;
		// The kind with the higher rank wins, so Integer 2 plus Long 5 is computed as long and
		// gives Long 7.
		int kind = rank(ka) >= rank(kb) ? ka : kb;
		// A null operand gives a null of the result kind rather than an error.
		if (x == null || y == null)
			return createNullValue(kind);
		switch (kind)
		{
		case 2:
			int i = x.intValue();
			int j = y.intValue();
			// Only integer and long division check for zero; float and double division follow IEEE
			// rules and give infinity or NaN.
			if (operator == 4 && j == 0)
				throw new SQLEngineException("Division by zero");
			return new Value(Integer.valueOf(operator == 1 ? i + j : operator == 2 ? i - j : operator == 3 ? i * j : i / j));
		case 4:
			long l = x.longValue();
			long m = y.longValue();
			if (operator == 4 && m == 0)
				throw new SQLEngineException("Division by zero");
			return new Value(Long.valueOf(operator == 1 ? l + m : operator == 2 ? l - m : operator == 3 ? l * m : l / m));
		case 1:
			float f = x.floatValue();
			float g = y.floatValue();
			return new Value(Float.valueOf(operator == 1 ? f + g : operator == 2 ? f - g : operator == 3 ? f * g : f / g));
		default:
			double d = x.doubleValue();
			double e = y.doubleValue();
			return new Value(Double.valueOf(operator == 1 ? d + e : operator == 2 ? d - e : operator == 3 ? d * e : d / e));
		}
	}

	private static int rank(int kind)
	{
		// Widening order is int, long, float, double; kind 5 and any other kind rank highest.
		return kind == 2 ? 0 : kind == 4 ? 1 : kind == 1 ? 2 : 3;
	}

	private Number operand() throws SQLEngineException
	{
		// Dates and kinds outside 0 to 5 cannot take part in arithmetic.
		if (type != 0 && (type < 1 || type > 5 || type == 3))
			throw new SQLEngineException("Cannot use " + value + " of kind " + type + " in arithmetic");
		if (value == null || value instanceof Number)
			return (Number)value;
		Number n = value instanceof String ? parseNumber((String)value) : null;
		if (n == null)
			throw new SQLEngineException("Cannot use " + value + " in arithmetic");
		return n;
	}

	private String text()
	{
		return value instanceof Date ? new DateFormatter().format((Date)value) : value.toString();
	}
}
