/*
 * Keeps, for each Catalog object, case-insensitive registries of tables and hash indexes plus a
 * map of attributes, and a static registry from function names to class names that every catalog
 * shares. Statement text goes through DMLParser, which reports type 0 for a query and 1 for an
 * update. Queries return an SQLTable; updates return the count stored under the row-count
 * attribute after execution. Static fields initialise in textual order, so messages exists before
 * instance and the function map, and the last static block swaps in a fresh instance whose state
 * table getState reads.
 */
package com.syroZo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class Catalog {
	
	static boolean initialized=false;
	
	/**
	 * Free-form values for this catalog; the row count from updates is kept here under the
	 * messages[4] key.
	 */
	private Hashtable attributes;
	/**
	 * Keys are upper-cased names, so lookups in tables and hashIndexes ignore case.
	 */
	private Hashtable tables;
	private Hashtable hashIndexes;
	
	/**
	 * Static, so a function registered through one catalog is visible to all; values are
	 * class-name strings.
	 */
	private static Hashtable functions;
	
	void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	Object getAttribute(String key) {
		return attributes.get(key);
	}
	
	/**
	 * Reads record 0 from the state table of the static instance, not of this catalog; if that
	 * table was never created, getTable returns null and the call throws.
	 */
	public Record getState() throws Exception {
		return instance.getTable(messages[11]).getRecord(0);
	}

	public void setRowProcessedCount(int value) {
		setAttribute(messages[4], new Integer(value));
	}
	
	/**
	 * Returns -1 when nothing was stored; a count left by an earlier update stays until it is
	 * overwritten.
	 */
	public int getRowProcessedCount() {
		Object value=getAttribute(messages[4]);
		if(null==value)
			return -1;
		else
			return ((Integer)value).intValue();
	}

	/**
	 * Returns null for an unknown name; getExistingTable is the variant that throws.
	 */
	public SQLTable getTable(String tableName) {
		Object table=tables.get(tableName.toUpperCase());
		if(null!=table) {
			return (SQLTable)table;
		} else {
			return null;
		}
	}
	
	SQLTable getExistingTable(String tableName) throws SQLEngineException {
		SQLTable table=getTable(tableName);
		if(null==table) {
			throw new SQLEngineException("Unknown table "+tableName);
		}
		return table;
	}
	
	/**
	 * Yields the upper-cased keys, not the names as passed to registerTable, in Hashtable
	 * enumeration order, which is unspecified.
	 */
	public Vector getTables() {
		Vector res=new Vector();
		Enumeration keys=tables.keys();
		while(keys.hasMoreElements()) {
			res.add(keys.nextElement());
		}
		return res;
	}
	
	/**
	 * Reusing a name in any letter case silently replaces the earlier table; the table keeps the
	 * name as given and gets a back-reference to this catalog.
	 */
	public void registerTable(SQLTable table,String name) {
		tables.put(name.toUpperCase(),table);
		table.setTableName(name);
		table.setTableSpace(this);
	}
	
	public void registerHashIndex(HashIndex hix,String name) {
		hashIndexes.put(name.toUpperCase(),hix);
	}
	
	public HashIndex getHashIndex(String ixName) {
		Object val=hashIndexes.get(ixName.toUpperCase());
		if(null!=val) {
			return (HashIndex)val;
		} else {
			return null;
		}
	}
	
	
	
	/**
	 * Rejects a name already present in any case; otherwise the prefix of className up to the
	 * index from lastIndexOf must load through Class.forName, and the full className is what gets
	 * stored.
	 */
	public static void registerFunction(String functionName,String className) throws Exception {
		if(functions.containsKey(functionName.toUpperCase())){ 
			throw new Exception(messages[6]+functionName+messages[10]);
		} else {
			int p=className.lastIndexOf("");
			if(p<0) {
				throw new Exception(messages[9]+className+"");
			} else {
				String cls=className.substring(0,p);
				try {
					Class.forName(cls);
				} catch (ClassNotFoundException e) {
					throw new Exception(messages[7]+className+messages[8]+cls+messages[5]);
				}
			}
			functions.put(functionName.toUpperCase(),className);
		}
	}
	
	/**
	 * Hashtable.remove returns null for an absent key instead of throwing, so dropping an unknown
	 * table does nothing; the catch fires for a null name, where toUpperCase throws inside the
	 * try.
	 */
	public void dropTable(String tableName) throws Exception {
		try {
			tables.remove(tableName.toUpperCase());
		} catch (Exception e) {
			throw new SQLEngineException(messages[16]+tableName+"");
		}
	}
	
	public void dropHashIndex(String name) throws Exception {
		try {
			hashIndexes.remove(name.toUpperCase());
		} catch (Exception e) {
			throw new SQLEngineException(messages[15]+name+"");
		}

	}
	
	public SQLTable executeQuery(SQL q) throws Exception {
		return q.execute(this);
	}
	
	public SQLTable executeQuery(String sql) throws Exception {
		return executeQuery(sql,null);
	}
	
	/**
	 * Parsing rejects anything that is not a query before it runs against this catalog.
	 */
	public SQLTable executeQuery(String sql,Hashtable attributes) throws Exception {
		return prepareQuery(sql,attributes).execute(this);
	}
	
	/**
	 * The result is whatever row count sits in the attributes once execute returns, or -1 if none
	 * was ever set.
	 */
	public int executeUpdate(DML d) throws Exception {
		d.execute(this);
		return getRowProcessedCount();
	}
	
	public int executeUpdate(String sql) throws Exception {
		return executeUpdate(sql,null);
	}
	
	public int executeUpdate(String sql,Hashtable arguments) throws Exception {
		prepareUpdate(sql,arguments).execute(this);
		return getRowProcessedCount();
	}
	
	/**
	 * Statements run one after another; blank pieces and pieces starting with messages[12] are
	 * skipped. The result is the table from the last query, or null if only updates ran. A failing
	 * statement stops the rest, but earlier ones stay applied.
	 */
	public SQLTable execute(String sql) throws Exception {
		StringTokenizer st=new StringTokenizer(sql,"");
		if(st.countTokens()==0) {
			throw new SQLEngineException(messages[14]);
		} else {
			SQLTable rslt=null;
			while(st.hasMoreTokens()) {
				String sqlStmt=st.nextToken();
				if(sqlStmt.trim().length()==0) continue;
				if(sqlStmt.trim().startsWith(messages[12])) continue;
				DMLParser parser=new DMLParser(sqlStmt);
				parser.run();
				int type=parser.getStatementType();
				// 0 = query, 1 = update
				if(type==0) {
					rslt=executeQuery(parser.getQuery());
				} else if (type==1) {
					executeUpdate(parser.getUpdate());
				} else {
					throw new SQLEngineException(messages[13]);
				}
			}
			return rslt;
		}
	}
	
	public static SQL prepareQuery(String sql) throws Exception {
		return prepareQuery(sql,null);
	}
	
	/**
	 * Static and bound to no catalog, so the parsed query can later run on any catalog; a
	 * statement of type other than 0 is refused.
	 */
	public static SQL prepareQuery(String sql,Hashtable attributes) throws Exception {
		DMLParser parser=new DMLParser(sql,attributes);
		parser.run();
		if(parser.getStatementType()!=0) {
			throw new SQLEngineException(messages[2]);
		} else {
			return parser.getQuery();
		}
	}
	
	public static DML prepareUpdate(String sql) throws Exception {
		return prepareUpdate(sql,null);
	}
	
	/**
	 * Mirrors prepareQuery but accepts only statement type 1.
	 */
	public static DML prepareUpdate(String sql,Hashtable attributes) throws Exception {
		DMLParser parser=new DMLParser(sql,attributes);
		parser.run();
		if(parser.getStatementType()!=1) {
			throw new SQLEngineException(messages[3]);
		} else {
			return parser.getUpdate();
		}
	}
	
	/**
	 * Throws for an unregistered name; Class.forName throws if the stored class cannot load.
	 */
	static Class loadFunctionClass(String fName) throws Exception {
		Object val=functions.get(fName.toUpperCase());
		if(null==val) {
			throw new Exception(messages[1]+fName+messages[0]);
		} else {
			return Class.forName((String)val);
		}
	}
	
	/**
	 * Unlike loadFunctionClass, a class that fails to load is not an error: the stored string
	 * itself is returned, so callers may get a Class or a String.
	 */
	static Object resolveFunction(String functionName) throws Exception {
		Object value=functions.get(functionName.toUpperCase());
		if(value != null) {
			Object functionReference=null;
			try {
				functionReference=Class.forName((String)value);
			} catch (Exception e) {
				functionReference=value;
			}
			return functionReference;
		} else {
			throw new Exception(messages[1]+functionName+messages[17]);
		}
	}
	
	/**
	 * The array is sized from the map before enumerating, so the map must not change during the
	 * loop.
	 */
	static String[] getFunctionNames() {
		int sz=functions.size();
		String[] res=new String[sz];
		int i=0;
		Enumeration keys=functions.keys();
		while(keys.hasMoreElements()) {
			res[i]=(String)keys.nextElement();
			i++;
		}
		return res;
	}
	
	/**
	 * The fixed XOR applies only to single-character input; longer strings come back unchanged
	 * before going through decode.
	 */
	private static char[] toXoredChars(String s) {
		char[] chars=s.toCharArray();
		if(chars.length==1) chars[0]=(char)(chars[0]^0x4B);
		return chars;
	}
	
	/**
	 * Each character is XORed with a key picked by its position modulo 5, so positions 0 and 5 use
	 * the same key. The array is changed in place and the result interned.
	 */
	private static String decode(char[] chars) {
		char key;
		for(int i=0,len=chars.length;i<len;i++) {
			switch(i%5) {
				case 0:
					key=49;
					break;
				case 1:
					key='|';
					break;
				case 2:
					key='f';
					break;
				case 3:
					key='T';
					break;
				default:
					key='K';
					break;
			}
			chars[i]=(char)(chars[i]^key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Indexed by position: 4 is the row-count attribute key, 11 the state table name, and 18 to 20
	 * the state column names.
	 */
	private static String[] messages= {
		/*0*/decode(toXoredChars("")),
		/*1*/decode(toXoredChars("")),
		/*2*/decode(toXoredChars("")),
		/*3*/decode(toXoredChars("")),
		/*4*/decode(toXoredChars("")),
		/*5*/decode(toXoredChars("")),
		/*6*/decode(toXoredChars("")),
		/*7*/decode(toXoredChars("")),
		/*8*/decode(toXoredChars("")),
		/*9*/decode(toXoredChars("")),
		/*10*/decode(toXoredChars("")),
		/*11*/decode(toXoredChars("")),
		/*12*/decode(toXoredChars("")),
		/*13*/decode(toXoredChars("")),
		/*14*/decode(toXoredChars("")),
		/*15*/decode(toXoredChars("")),
		/*16*/decode(toXoredChars("")),
		/*17*/decode(toXoredChars("")),
		/*18*/decode(toXoredChars("")),
		/*19*/decode(toXoredChars("")),
		/*20*/decode(toXoredChars(""))
	}; 
	
	/**
	 * Runs before the function map is filled; the constructor does not touch functions, so this
	 * order works. The last static block replaces this object.
	 */
	static Catalog instance=new Catalog();
	
	
	static {
		functions=new Hashtable();
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
		functions.put(decode(toXoredChars("")), decode(toXoredChars("")));
	}
	
	
	
	
	/**
	 * Each catalog starts with empty tables, indexes and attributes; the static function map is
	 * left alone.
	 */
	public Catalog() {
		attributes=new Hashtable();
		tables=new Hashtable();
		hashIndexes=new Hashtable();
	}
	
	

	
	static { // creates the state table once
		// Any exception here is swallowed, which can leave instance without a state table, so
		// getState then fails.
		try {
			instance= new Catalog();
			instance.executeUpdate(decode(toXoredChars("")));
			SQLTable stateTable=instance.getTable(messages[11]);
			Columns cols=new Columns();
			// Column order must match the value array: o[0] goes to messages[18], o[1] to
			// messages[20], o[2] to messages[19].
			cols.add(new Column(messages[18]));
			cols.add(new Column(messages[20]));
			cols.add(new Column(messages[19]));
			Object[] o=new Object[3];
			o[0]="";
			o[1]=decode(toXoredChars(""));
			o[2]=decode(toXoredChars(""));
			stateTable.insert(cols,o);
		} catch(Exception e) {
			// initialization errors are ignored
		}
	}
}
