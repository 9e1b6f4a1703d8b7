// Stand-in for the jstels.utils date formatter: turns text into a Date and a Date into text.
package jstels.utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatter implements Serializable
{
	private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

	public DateFormatter()
	{
	}

	public Date parse(String s) throws ParseException
	{
		if (s == null)
			throw new ParseException("Cannot parse a null date", 0);
		String text = s.trim();
		for (int i=0;i<PATTERNS.length;++i)
		{
			SimpleDateFormat format = new SimpleDateFormat(PATTERNS[i]);
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = format.parse(text, pos);
			if (d != null && pos.getIndex() == text.length())
				return d;
		}
		throw new ParseException("Unparseable date: \"" + s + "\"", 0);
	}

	public String format(Date d)
	{
		if (d == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		boolean midnight = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0
			&& c.get(Calendar.SECOND) == 0 && c.get(Calendar.MILLISECOND) == 0;
		return new SimpleDateFormat(midnight ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(d);
	}
}
