/*
 * Collects JoinCondition items together with a join type code from 0 to 3, which defaults to
 * inner. The name-check methods delegate to each condition in insertion order. getOwnedCols
 * gathers, for each condition, the column that belongs to a given table. toString renders the
 * conditions joined by a separator for use in error messages.
 */
package com.syroZo;

import java.util.Vector;

class JoinSpec {

	Vector items=new Vector();

	public static int INNER_JOIN = 0;
	public static int FULL_OUTER_JOIN = 1;
	public static int LEFT_OUTER_JOIN = 2;
	public static int RIGHT_OUTER_JOIN =3;


	/**
	 * The no-argument constructor keeps this INNER_JOIN default.
	 */
	int joinType=INNER_JOIN;

	public JoinSpec(int joinType) {
	    this.joinType=joinType;
	}

	public JoinSpec() {
	}

	public void add(Column a, Column b) {
		items.add(new JoinCondition(a, b));
	}

	public void add(JoinCondition item) {
		items.add(item);
	}

	JoinCondition getItem(int i) {
		return (JoinCondition)items.get(i);
	}

	int getJoinType() {
		return joinType;
	}

	void setJoinType(int joinType) {
		this.joinType=joinType;
	}

	public int size() {
		return items.size();
	}

	/**
	 * Returns one column per condition, in item order, taken from getOwnedColumn for table t.
	 */
	public Columns getOwnedCols(SQLTable t) throws Exception {
		JoinCondition jc;
		Columns colObj=new Columns();
		Column c;

		for (int i=0; i<items.size(); i++) {
			jc=(JoinCondition)items.get(i);
			c=jc.getOwnedColumn(t);
			// Any exception from Columns.add is replaced by an SQLEngineException naming the
			// column's full name and the whole join spec, so the original cause is not kept.
			try {
				colObj.add(c);
			}
			catch (Exception e) {
				throw new SQLEngineException(decodedStrings[0]+c.getFullName()+decodedStrings[1]+toString());
			}
		}
		return colObj;
	}

	/**
	 * Stops at the first condition whose check throws, so later conditions are not checked.
	 */
	public void checkForUnknownNames(SQLTable a, SQLTable b) throws Exception {
		for (int i=0; i<size(); i++) {
			((JoinCondition)items.get(i)).checkForUnknownNames(a,b);
		}
	}

	public void checkForAmbiguousNames(SQLTable a, SQLTable b) throws Exception {
		for (int i=0; i<size(); i++) {
			((JoinCondition)items.get(i)).checkForAmbiguousNames(a,b);
		}
	}

	public String toString() {
		String s="";
		for (int i=0; i<size(); i++) {
			s+=items.get(i);
			// The separator goes only between items, so three conditions produce two separators
			// and an empty spec gives an empty string.
			if (i<(size()-1)) {s+=decodedStrings[2];}
		}
		return s;
	}

	private static String[] decodedStrings;
	static {
		String[] strings = new String[3];
		{
			char data[] = "".toCharArray();
			for (int charcnt = 0; charcnt < data.length;charcnt++) {
				int key=0;
				switch (charcnt%5) {
				    case 0:key = 0x7A; break;
				    case 1:key = 0x09; break;
				    case 2:key = 0x40; break;
				    case 3:key = 0x79; break;
				    case 4:key = 0x3E; break;
				}
				data[charcnt] = (char) (data[charcnt] ^ key);
			}
			strings[0] = (new String(data)).intern();
		}
		{   // -- String 1 ---------------------------------------
			char data[] = "".toCharArray();
			for (int charcnt = 0; charcnt < data.length;charcnt++) {
				int key=0;
				switch (charcnt%5) {
				    case 0:key = 0x7A; break;
				    case 1:key = 0x09; break;
				    case 2:key = 0x40; break;
				    case 3:key = 0x79; break;
				    case 4:key = 0x3E; break;
				}
				data[charcnt] = (char) (data[charcnt] ^ key);
			}
			strings[1] = (new String(data)).intern();
		}
		{   // -- String 2 ---------------------------------------
			char data[] = "".toCharArray();
			for (int charcnt = 0; charcnt < data.length;charcnt++) {
				int key=0;
				switch (charcnt%5) {
				    case 0:key = 0x7A; break;
				    case 1:key = 0x09; break;
				    case 2:key = 0x40; break;
				    case 3:key = 0x79; break;
				    case 4:key = 0x3E; break;
				}
				data[charcnt] = (char) (data[charcnt] ^ key);
			}
			strings[2] = (new String(data)).intern();
		}
		decodedStrings = strings;
	}
}
