package com.syroZo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class GroupBy implements HashIndex {

	private ArrayList columns;

	private ArrayList groupColumns;

	private Hashtable groupRows=null;

	Vector groups=null;   // list of group keys

	public GroupBy(SQLTable source, ArrayList groupColumns) throws Exception {
		groupRows= new Hashtable();
		groups=new Vector();
		columns=source.getColumns().getColumnList();
		this.groupColumns=groupColumns;
		buildGroups(source);
	}

	void buildGroups(SQLTable source) throws Exception {
		ArrayList records=source.getRecords();
		int[] groupColPos= new int[groupColumns.size()];
		Column t;

		for (int i=0; i<groupColumns.size(); i++) {
			t=(Column)groupColumns.get(i);
			int position=-1;
			if((position=source.getColumns().getColumnPos(t))==-1) {
				throw new SQLEngineException(decodedStrings[1]+t.getFullName()+decodedStrings[5]);
			}
			groupColPos[i]=position;
		}

		for (int rowPos=0; rowPos<records.size() ; rowPos++) { // for each row
			ArrayList r= (ArrayList)records.get(rowPos);
			ArrayList rowCopy=SQLTable.deepCopyLists(r);
			Object o;
			Vector key=new Vector();

			// creates a vector of only the columns that are part of the group columns
			// the other fields are removed (+ in the copy)
			for (int k=0; k<groupColPos.length; k++) {
				o=r.get(groupColPos[k]);
				if (o instanceof NullValue) {o=null;}
				key.add(o);
				rowCopy.set(groupColPos[k], null);
			}

			// rowCopy now contains the complimentary group row, without group fields
			ArrayList remRow= new ArrayList();
			for (int h=0; h<rowCopy.size(); h++) {
				if (rowCopy.get(h)!=null) {
					remRow.add(rowCopy.get(h));
				}
			}

			// create or identify the group key and add the row (complimentary group row) to the group
			if (!groupRows.containsKey(key)) { // new key
				groups.add(key);
				ArrayList group= new ArrayList();
				group.add(remRow);
				groupRows.put(key,group);
			}
			else {
				ArrayList group=(ArrayList)groupRows.get(key);
				group.add(remRow);
				groupRows.put(key,group);
			}
		}
	}

	boolean hasGroup(Vector key) {

		ArrayList x=(ArrayList)groupRows.get(key);
		if (x==null) {
			return false;
		}
		else {
			return true;
		}
	}

	Vector getGroup(int pos) {
		return (Vector)groups.get(pos);
	}

	int groupCount() {
		return groups.size();
	}

	SQLTable buildGroupTable(Vector key) throws Exception {
		ArrayList otherCols=SQLTable.deepCopyLists(columns);
		int tPos=-1;
		Column cp;
		Object[] keys=new Object[key.size()];
		Object val;

		// create a group table for this particular group

		// first, create the set of columns for this group table
		for (int k=0; k<groupColumns.size();k++) {
			cp=(Column)groupColumns.get(k);
			tPos=new Columns(otherCols).getColumnPos(cp);
			otherCols.remove(tPos);
		}

		for (int k=0; k<groupColumns.size();k++) {
			val=key.get(k);
			if (val==null) {
				val=new NullValue();
			}
			keys[k]=val;
		}

		// traverse the group records and for each row, setup the proper table row
		// with nulls for group fields
		ArrayList groupTableData= new ArrayList();
		ArrayList groupTableRow;
		ArrayList tgtRow;
		ArrayList tgtGroup;

		tgtGroup=(ArrayList)groupRows.get(key); // the rows of the group
		if (tgtGroup==null) {
			return null;
		}
		for (int i=0; i<tgtGroup.size(); i++) { // for each row in the group
			groupTableRow=new ArrayList();
			for(int j=0; j<columns.size(); j++) {
				groupTableRow.add("");
			}
			tgtRow= (ArrayList)tgtGroup.get(i); // the i-th row of the group
			for (int j=0; j<tgtRow.size(); j++) { // copy the other columns
				groupTableRow.set(new Columns(columns).getColumnPos((Column)otherCols.get(j)), tgtRow.get(j));
			}
			for (int j=0; j<groupColumns.size(); j++) { // copy the group keys
				groupTableRow.set(new Columns(columns).getColumnPos((Column)groupColumns.get(j)), keys[j]);
			}
			groupTableData.add(groupTableRow);
		}
		return new SQLTable(new Columns(columns), groupTableData);   // create the Table object.
	}

	void applyHaving(Vector havingExpressions) throws Exception {
		Vector colExprs;
		ColumnNameExpression nameExpr;
		Vector group;
		SQLTable gt;
		Columns gColObj =new Columns(groupColumns);
		Boolean r;

		for (int i=0; i<havingExpressions.size(); i++) {

			colExprs=((Node)havingExpressions.get(i)).collectNodes(11);

			for (int j=0; j<colExprs.size(); j++) {
				nameExpr = (ColumnNameExpression)colExprs.get(j);
				if (gColObj.getColumnPos(nameExpr.column)==-1) {
					throw new SQLEngineException(decodedStrings[1]+nameExpr.getColumnName()+decodedStrings[4]);
				}
			}
		}
		Vector keptGroups=new Vector();
		for (int i=0; i<groups.size(); i++) {
			group=(Vector)groups.get(i);
			gt=buildGroupTable(group);
			r=gt.evaluateAggregate(havingExpressions);
			if (r==null) {
				groupRows.remove(group);
			}
			else if (r==false) {
				groupRows.remove(group);
			}
			else {
				keptGroups.add(group);
			}
		}
		groups=keptGroups;
	}

	SQLTable aggregate(Vector agFuncs) throws Exception {
		Expression a;
		Vector colExprs;
		ColumnNameExpression nameExpr;
		Vector aggrExps;
		ColumnExpression ce;
		Vector group;
		SQLTable currTable=null;
		Columns gColObj =new Columns(groupColumns);


		// check if column expressions can be used to derive data (the column expressions
		// must only use the group columns or aggregate columns)
		// check if the aggregate expression can be used to derive data (the non column expressions
		// must only use the aggregates)
		for (int i=0; i<agFuncs.size(); i++) {
			a=(Expression)agFuncs.get(i);

			colExprs=a.collectNodes(11);
			for (int j=0; j<colExprs.size(); j++) {
				nameExpr = (ColumnNameExpression)colExprs.get(j);
				if (gColObj.getColumnPos(nameExpr.column)==-1) {
					throw new SQLEngineException(decodedStrings[1]+nameExpr.getColumnName()+decodedStrings[3]);
				}
			}

			aggrExps=a.collectNodes(15);
			for (int k=0; k<aggrExps.size(); k++) {
				ce=(ColumnExpression)aggrExps.get(k);
				throw new SQLEngineException(decodedStrings[2]+ce.getAlias()+decodedStrings[0]);
			}

		}

		Columns aggrCols=SQLTable.deriveColumns(new Columns(columns), agFuncs);

		// we are ready to work now
		currTable=new SQLTable(aggrCols);

		for (int i=0; i<groups.size(); i++) {
			group=(Vector)groups.get(i);
			// build group table
			if (i==0) {
				currTable=buildGroupTable(group).aggregate(agFuncs);
			}
			else
				currTable.insertTableChecked(buildGroupTable(group).aggregate(agFuncs));
		}

		return currTable;
	}

	private static String[] decodedStrings;
	static {
		String[] strings = new String[6];
		{
			char data[] = "".toCharArray();
			for (int charcnt = 0; charcnt < data.length;charcnt++) {
				int key=0;
				switch (charcnt%5) {
				    case 0:key = 0x46; break;
				    case 1:key = 0x44; break;
				    case 2:key = 0x5E; break;
				    case 3:key = 0x07; break;
				    case 4:key = 0x03; break;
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
				    case 0:key = 0x46; break;
				    case 1:key = 0x44; break;
				    case 2:key = 0x5E; break;
				    case 3:key = 0x07; break;
				    case 4:key = 0x03; break;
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
				    case 0:key = 0x46; break;
				    case 1:key = 0x44; break;
				    case 2:key = 0x5E; break;
				    case 3:key = 0x07; break;
				    case 4:key = 0x03; break;
				}
				data[charcnt] = (char) (data[charcnt] ^ key);
			}
			strings[2] = (new String(data)).intern();
		}
		{   // -- String 3 ---------------------------------------
			char data[] = "".toCharArray();
			for (int charcnt = 0; charcnt < data.length;charcnt++) {
				int key=0;
				switch (charcnt%5) {
				    case 0:key = 0x46; break;
				    case 1:key = 0x44; break;
				    case 2:key = 0x5E; break;
				    case 3:key = 0x07; break;
				    case 4:key = 0x03; break;
				}
				data[charcnt] = (char) (data[charcnt] ^ key);
			}
			strings[3] = (new String(data)).intern();
		}
		{   // -- String 4 ---------------------------------------
			char data[] = "".toCharArray();
			for (int charcnt = 0; charcnt < data.length;charcnt++) {
				int key=0;
				switch (charcnt%5) {
				    case 0:key = 0x46; break;
				    case 1:key = 0x44; break;
				    case 2:key = 0x5E; break;
				    case 3:key = 0x07; break;
				    case 4:key = 0x03; break;
				}
				data[charcnt] = (char) (data[charcnt] ^ key);
			}
			strings[4] = (new String(data)).intern();
		}
		{   // -- String 5 ---------------------------------------
			char data[] = "".toCharArray();
			for (int charcnt = 0; charcnt < data.length;charcnt++) {
				int key=0;
				switch (charcnt%5) {
				    case 0:key = 0x46; break;
				    case 1:key = 0x44; break;
				    case 2:key = 0x5E; break;
				    case 3:key = 0x07; break;
				    case 4:key = 0x03; break;
				}
				data[charcnt] = (char) (data[charcnt] ^ key);
			}
			strings[5] = (new String(data)).intern();
		}
		decodedStrings = strings;
	}
}
