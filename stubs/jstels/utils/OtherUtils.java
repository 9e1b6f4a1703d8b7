// Stand-in for the jstels.utils list helpers: joins two lists into a new one.
package jstels.utils;

import java.util.ArrayList;

public class OtherUtils
{
	public static ArrayList createCommonList(ArrayList a, ArrayList b)
	{
		ArrayList list = new ArrayList(a);
		list.addAll(b);
		return list;
	}
}
