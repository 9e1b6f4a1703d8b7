/*
 * Resolves a column template against a record at run time. exec scans the record's columns in
 * order and takes the first one that correspondsTemplate accepts as its result. It also replaces
 * the alias with that column's name. Any later matches are collected into the parallel otherValues
 * and otherColumns vectors. collectNodes walks the next chain and reports this node for node types
 * 12 and 15. When no column matches, exec throws SQLEngineException.
 */
package com.syroZo;

import java.util.Vector;

class ColumnExpression extends Expression {

	String name;
	String alias;
	String template;

	/**
	 * Both vectors are recreated on every exec call, so they only describe the most recent record,
	 * with matches after the first in column order.
	 */
	Vector otherValues=null;
	Vector otherColumns=null;

	public ColumnExpression()
	{
		template=null;
		name=decodedStrings[0];
		alias="";
	}

	public ColumnExpression(String template)
	{
		name=decodedStrings[0];
		this.template=template;
		// Only a provisional alias; a successful exec overwrites it with the matched column's
		// name.
		alias=template+decodedStrings[1];
	}

	public String getName() { return name; }

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias=alias;
	}

	Vector collectNodes(int type)
	{
		Vector result;

		// The chain after this node is collected first, so this node is appended after every node
		// found further along next.
		if (next!=null) {
			result=next.collectNodes(type);
		}
		else {
			result=new Vector();
		}

		switch (type) {
		case 12:
			result.add(this); break;
		case 15:
			result.add(this); break;
		default:
		}

		return result;
	}

	public Value exec(SQLTable t, Record r) throws Exception {

		Value val, result=null;

		otherValues= new Vector();
		otherColumns= new Vector();

		for (int ii=0; ii<r.getRecordColumns().size(); ii++) { // iterate over columns

			Column c=r.getColumn(ii);

			if (c.correspondsTemplate(template, "")) {

				val=r.getValue(ii);

				// The first match wins even if its value represents SQL null; result is still null
				// here only while no column has matched.
				if (result==null) {
					result=val; // can be value or null
				    alias=c.getName();
				}
				else {
				   otherValues.add(val);
				   otherColumns.add(c);
				}
			}
		}
		if (result==null) {
			throw new SQLEngineException(decodedStrings[2]+(template==null?"":(template+""))+"");
		}
		return result;
	}


	private static String[] decodedStrings;
	static {
		String[] strings = new String[3];
		{
			char data[] = "".toCharArray();
			for (int charcnt = 0; charcnt < data.length;charcnt++) {
				int key=0;
				switch (charcnt%5) {
				    case 0:key = 0x1D; break;
				    case 1:key = 0x79; break;
				    case 2:key = 0x55; break;
				    case 3:key = 0x70; break;
				    case 4:key = 0x57; break;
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
				    case 0:key = 0x1D; break;
				    case 1:key = 0x79; break;
				    case 2:key = 0x55; break;
				    case 3:key = 0x70; break;
				    case 4:key = 0x57; break;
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
				    case 0:key = 0x1D; break;
				    case 1:key = 0x79; break;
				    case 2:key = 0x55; break;
				    case 3:key = 0x70; break;
				    case 4:key = 0x57; break;
				}
				data[charcnt] = (char) (data[charcnt] ^ key);
			}
			strings[2] = (new String(data)).intern();
		}
		decodedStrings = strings;
	}

}
