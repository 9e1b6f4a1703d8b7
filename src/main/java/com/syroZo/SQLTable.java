/*
 * Holds a table in memory as a Columns descriptor plus a list of rows, where each row is an
 * ArrayList of cell values in column order and NullValue marks SQL null. Rows come from a JDBC
 * ResultSet or query, from explicit Columns and row lists, or from insert; they are read back
 * through the cursor methods, Record views or SQLTableResultSet. Select, update, delete,
 * projection, aggregation, distinct, sort and join run RecordCondition and Expression objects over
 * the rows, and most return new SQLTable instances that may share this table's Columns object or
 * row lists. maxRows and maxRowsType cap the count reported by getRowCount, which bounds traversal
 * and most operations. Registered listeners hear about inserts, updates and deletes before the
 * caller regains control.
 */
package com.syroZo;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import jstels.utils.DateFormatter;
import jstels.utils.OtherUtils;

/**
 * This class serves the following purposes<br>
 * 1. Structurally, it serves as the backend of SQLTableResultSet<br>
 * 2. It provides API to manipulate data that is similar to SQL CRUD functionality. <br>
 */

public class SQLTable implements Serializable
{
	
	/**
	 * Column order here fixes the index of every cell in every stored row; replacing it does not
	 * touch the rows.
	 */
	private Columns columns = new Columns();
	/**
	 * Raw row storage; its size can exceed getRowCount when maxRows is set, and the extra rows are
	 * skipped by traversal but kept by most mutations.
	 */
	private ArrayList records = new ArrayList();
	/**
	 * -1 means before the first row and getRowCount() means after the last; the setters and move
	 * methods never clamp it.
	 */
	private int cursor = -1;
	private String tableName = null;
	private DateFormatter formatter = new DateFormatter();
	/**
	 * Zero or less means no limit; see getRowCount for how it combines with maxRowsType.
	 */
	private int maxRows = 0;
	private int maxRowsType = 0;
	/**
	 * Catalog that owns the table, set and read only through the accessors.
	 */
	private Catalog tableSpace = null;

	/**
	 * Notified in registration order by fireRecordChanged.
	 */
	private Vector listeners = new Vector();
	
	/**
	 * Message table read by index when building exception texts and the toString footer.
	 */
	private static String stringTable[];

	// Message strings are stored XOR-encoded and decoded once at class load.
	static {
		// Filled index by index and published to stringTable only once every entry is decoded.
		String[] strings = new String[19];
		strings[0] = decode("");
		strings[1] = decode("");
		strings[2] = decode("");
		strings[3] = decode("");
		strings[4] = decode("");
		strings[5] = decode("");
		strings[6] = decode("");
		strings[7] = decode("");
		strings[8] = decode("");
		strings[9] = decode("");
		strings[10] = decode("");
		strings[11] = decode("");
		strings[12] = decode("");
		strings[13] = decode("");
		strings[14] = decode("");
		strings[15] = decode("");
		strings[16] = decode("");
		strings[17] = decode("");
		strings[18] = decode("");
		stringTable = strings;
	}

	/**
	 * XORs each character with one of five keys chosen by its position modulo 5, so the key
	 * sequence repeats every five characters; applying the routine twice gives back the input.
	 */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i=0;i<chars.length;++i)
		{
			int key;
			// For example, the character at index 7 uses the case 2 key, because 7 % 5 is 2.
			switch (i % 5)
			{
			case 0:
				key = 47;
				break;
			case 1:
				key = 68;
				break;
			case 2:
				key = 113;
				break;
			case 3:
				key = 118;
				break;
			default:
				key = 75;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded messages share one String instance.
		return new String(chars).intern();
	}

	
	/**
	 * Constructor to create an SQLTable object
	 * for a given Columns meta data and an ArrayList 
	 * of records
	 */
	public SQLTable(Columns columns, ArrayList records)
	{
		// The given Columns and list are stored as passed, so later changes made through the
		// caller's references show in this table.
		this.setColumns(columns);
		this.setRecords(records);
	}
	
	/**
	 * Create a table based on a ResultSet.
	 */
	
	public SQLTable(java.sql.ResultSet rs) throws Exception
	{
		// Both columns and rows come from the ResultSet, which is read to its end.
		getDataFromDB(rs);
	}
	
	
	/**
	 * Create a table based on a SQL query query
	 */
	
	public SQLTable(Connection connection, String query) throws Exception
	{
		getDataFromDB(connection, query);
	}
	
	
	/**
	 * Construct table with columns only
	 */
	public SQLTable(Columns columns)
	{
		// Rows remain the empty list created by the field initialiser.
		this.setColumns(columns);
	}
	
	/**
	 * Add a listener
	 */
	public void addSQLTableListener(SQLTableListener listener)
	{
		listeners.add(listener);
	}
	
	/**
	 * Remove a listener
	 */
	public void removeSQLTableListener(SQLTableListener listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * A listener that throws stops the loop, so later listeners are skipped and the exception
	 * reaches the mutating caller; in insert this happens before the row is stored.
	 */
	private void fireRecordChanged(RecordEvent event) throws Exception
	{
		for (int i=0;i<listeners.size();++i)
		{
			((SQLTableListener)listeners.get(i)).recordChanged(event);
		}
	}
	
	
	
	/**
	 * Returns a ResultSet that can be used access the table data 
	 */
	public ResultSet getResultSet()
	{
		// Each call builds a fresh SQLTableResultSet over this live table and its current
		// formatter.
		return new SQLTableResultSet(this, formatter);
	}

	public ResultSet getResultSet(Statement statement)
	{
		return new SQLTableResultSet(this, formatter);
	}
	
	/**
	 * Number of rows, limited by maxRows (a fixed count, or a percentage when maxRowsType is 1)
	 */
	
	public int getRowCount()
	{
		// With 250 stored rows and maxRows 40, type 1 gives 250*40/100 = 100 rows and any other
		// type gives min(250, 40) = 40. Integer division truncates, so 3 rows at 50 percent gives
		// 1.
		if (maxRows <= 0)
			return getRecords().size();
		else if (maxRowsType == 1)
			return getRecords().size()*maxRows/100;
		else
			return Math.min(getRecords().size(),  maxRows);
	}
	
	
	/**
	 * Whether the two tables are compatible - i.e. they have the same
	 * number of columns.
	 */

	public boolean isTableCompatible(SQLTable table)
	{
		// Only the column counts are compared; names and kinds may differ.
		Columns thisColumns = this.getColumns();
		Columns tableColumns = table.getColumns();
		
		if (thisColumns.size() != tableColumns.size())
			return false;
	
		return true;
	}

	
	/**
	 * deepcopy an arrya list of lists.
	 */
	
	static ArrayList deepCopyLists(ArrayList value)
	{
		// Nested ArrayLists are copied recursively at every depth; any other element object is
		// placed in the copy as the same instance.
		ArrayList copy = new ArrayList();
		for (int i=0;i<value.size();++i)
		{
			if (value.get(i) instanceof ArrayList)
				copy.add(deepCopyLists((ArrayList)value.get(i)));
			else
				copy.add(value.get(i));
			
		}
		return copy;
	}
	
	
	/**
	 * return true if table is empty. 
	 */
	
	public boolean isTableEmpty()
	{
		// Checks the raw list, so a table whose maxRows hides every row still counts as non-empty.
		if (getRecords().size() == 0)
			return true;

		return false;
	}
	
	
	/**
	 * return the Column meta data of the table.
	 */
	
	public Columns getColumns() {
		return columns;
	}
	
	/**
	 * The rows are not reshaped to fit the new columns.
	 */
	void setColumns(Columns columns) {
		this.columns = columns;
	}
	
	
	
	/**
	 * Returns the live list, including rows hidden by maxRows; callers that change it change this
	 * table.
	 */
	ArrayList getRecords() {
		return records;
	}
	
	void setRecords(ArrayList records) {
		this.records = records;
	}
	
	
	private ArrayList newRecordList()
	{
		return new ArrayList();
	}
	
	
	/**
	 * Stores whatever list record.getValues() returns as the new row.
	 */
	private static void addRecordTo(ArrayList list, Record record) throws Exception
	{
		list.add(record.getValues());
	}
	
	
	private void addRecord(Record record) throws Exception
	{
		getRecords().add(record.getValues());
	}

	/**
	 * set the record at position pos
	 */
	
	void setRecordAt(int pos, Record record)
	{
		// Unlike setRecord, no check is made that the record's columns match this table.
		getRecords().set(pos, record.getValues());
	}
	
	/**
	 * remove the record at position pos
	 */
	
	void removeRecordAt(int pos)
	{
		getRecords().remove(pos);
	}
	
	
	/**
	 * remove the record at the current cursor position.
	 */
	private void removeAtCursor()
	{
		// The cursor must be a valid index into the raw list, otherwise ArrayList.remove throws
		// IndexOutOfBoundsException.
		getRecords().remove(getCursorPos());
	}
	
	private static boolean isSubclassOf(Class childClass, Class parentClass)
	{
		// Follows only the superclass chain, so a class that merely implements an interface is not
		// treated as a subclass of that interface.
		if (childClass == parentClass)
			return true;
		for (Class superclass = childClass.getSuperclass();superclass != null;superclass = superclass.getSuperclass())
			if (superclass == parentClass)
				return true;
		return false;
	}

	
	
	//
	// The belows methods provide table traversal and searching method
	// such as setting the cursor to the first record, last record etc.
	//
	
	
	/**
	 * Sets the cursor to the first record. 
	 * This method along with  nextRecord() and getRecord() will
	 * help you traverse the table. 
	 */
	
	
	public void firstRecord()
	{
		// Does not check for an empty table; getRecord then returns null for position 0.
		cursor = 0;
	}
	
	/**
	 * Set the cursor to the last record.
	 */
	
	public void lastRecord()
	{
		// On an empty table this sets -1, the same as beforeFirstRecord.
		cursor = getRowCount() - 1;
	}
	
	/**
	 * Move the cursor to the next record
	 */
	
	public Record nextRecord()
	{
		// The cursor advances even past the end; getRecord then returns null, and repeated calls
		// keep moving it further out.
		cursor ++;
		return getRecord(cursor);
	}
	
	/**
	 * Move the cursor by numRecords
	 */
	
	public Record nextRecord(int numRecords)
	{
		// From cursor 2, nextRecord(3) moves to 5 and returns that row, or null if 5 is not below
		// getRowCount.
		cursor += numRecords;
		return getRecord(cursor);
	}
	
	/**
	 * Move the cursor to the previous record.
	 */
	
	public Record prevRecord()
	{
		cursor --;
		return getRecord(cursor);
	}
	
	/**
	 * Move the cursor by numRecords
	 */
	
	public Record prevRecord(int numRecords)
	{
		cursor -= numRecords;
		return getRecord(cursor);
	}
	
	
	/**
	 * Return the first value of the first record
	 */
	
	public Object getFirstObject() throws SQLEngineException
	{
		// Null for an empty table; otherwise the value in column 0 of row 0.
		if (isTableEmpty()) return null;
		Record record = getFirstRecord();
		return record.getObject(0);
	}
	
	/**
	 * Return the first record
	 */
	
	public Record getFirstRecord()
	{
		if (isTableEmpty()) return null;
		return getRecord(0);
	}
	
	/**
	 * Return the last record
	 */
	
	public Record getLastRecord()
	{
		if (isTableEmpty())
			return null;
		// Uses getRowCount, so the last row shown under maxRows is returned rather than the last
		// stored one.
		return getRecord(getRowCount()-1);
	}
	
	/**
	 * Retrieve the position of the cursor
	 */
	
	public int getCursorPos() {
		return cursor;
	}
	/**
	 * Move the cursor to position cursor 
	 */
	public void setCursorPos(int cursor) {
		this.cursor = cursor;
	}
	
	/**
	 * get the ith record (offset starting from zero)
	 */
	
	public Record getRecord(int i)
	{
		// Rows at or beyond the maxRows limit are reported as absent, just like negative indexes.
		if (i < getRowCount() && i >=0)
			return new Record(getColumns(), (ArrayList)getRecords().get(i));
		else
			return null;
	}
	
	/**
	 * Set the cursor before the first record
	 */
	
	public void beforeFirstRecord()
	{
		// Position -1 is the state a freshly built table starts in.
		cursor = -1;
	}
	/**
	 * Set the cursor to one after the last record
	 */
	
	public void afterLastRecord()
	{
		cursor = getRowCount();
	}
	
	/**
	 * Whether the cursor is at the first position
	 */
	
	public boolean isFirst()
	{
		return getCursorPos() == 0;
	}

	/**
	 * Whether the cursor is at the before first position
	 */
	
	public boolean isBeforeFirst()
	{
		return getCursorPos() == -1;
	}
	
	/**
	 * Whether the cursor is at the last position
	 */
	
	public boolean isLast()
	{
		// On an empty table with the cursor at -1 this returns true, as does isBeforeFirst.
		return cursor == getRowCount()-1;
	}
	

	/**
	 * Whether the cursot is at the after last position
	 */
	
	
	public boolean isAfterLast()
	{
		return getCursorPos() == getRowCount();
	}

	
	/**
	 * Returns a string representation of the table.
	 */
	public String toString()
	{
		// Builds a tab-separated header of column names, then one line per visible row, and
		// finally a footer with the number of rows printed.
		StringBuffer tableString = new StringBuffer("\n");
		
		Columns meta = this.getColumns();
		ArrayList arrList = meta.getColumnList();
		int numCols = arrList.size();
		for (int i=0;i<numCols;++i)
		{
			Column field  = (Column)arrList.get(i);
			String fieldName = field.getName();
			tableString = tableString.append(fieldName + "\t");
		}
		ArrayList records = getRecords();
		
		// An empty table yields the header followed by the stringTable[8] message and no footer.
		if (records.size() == 0)
			return tableString.append(stringTable[8]).toString();
		int j;
		for (j=0;j<getRowCount();++j)
		{
			tableString = tableString.append("\n");
			ArrayList record = (ArrayList)records.get(j);
			for (int k=0;k<numCols;++k)
			{
				Object value = record.get(k);
				// A Java null cell prints stringTable[7] without the trailing tab that other cells
				// get; NullValue cells print through their own toString.
				tableString = tableString.append(value == null ? stringTable[7] : value.toString() + "\t");
			}
		}
		
		// j equals the number of rows printed, which is getRowCount rather than the stored size.
		tableString = tableString.append(stringTable[9]+j+stringTable[6]);
		return tableString.toString();
	}
	
	/**
	 * Clear off the data from the table.
	 */
	public void clear()
	{
		// Clears the Columns object in place, so every table that shares it, such as those built
		// by selectWhere or the constructors, loses its columns too; cloneTableByColumns copies
		// share the row list and lose their rows as well.
		this.columns.clear();
		this.records.clear();
	}
	

	
	//
	// Retrieving the Table Data
	//
	
	public void getDataFromDB(ResultSet reader) throws Exception
	{
		// Reads column metadata first, then every remaining row, and swaps columns and rows in
		// only at the end, so a failure part way through leaves the previous contents in place.
		ArrayList valueList = new ArrayList();
		ArrayList fields = new ArrayList();
		
		java.sql.ResultSetMetaData readerMetaData = reader.getMetaData();
		int numColumns = readerMetaData.getColumnCount();
	
			for (int i=1;i<=numColumns;++i)
			{
				// Column names are upper-cased, so later lookups must use upper-case names.
				String fieldName = readerMetaData.getColumnName(i).toUpperCase();
				int typeCode = readerMetaData.getColumnType(i);
				fields.add(new Column(fieldName, Column.getKindFromSQLType(typeCode)));
			}
	
	
			// j is the index of the row being filled, equal to valueList.size() - 1 once the new
			// row has been added.
			int j = 0;
			while (reader.next())
			{
				valueList.add(new ArrayList());
				for (int i=1;i<=numColumns;++i)
				{
					Column fInfo = (Column)fields.get(i-1);
					Object fValue = null; 
					switch (fInfo.getKind())
					{
					case 0:
						fValue = reader.getString(i);
						break;
					// Primitive getters return 0 for SQL null, so wasNull decides whether a
					// wrapper is stored; this keeps a real 0 apart from a missing value.
					case 1:
							float floatValue = reader.getFloat(i);
							if (!reader.wasNull())
								fValue = new Float(floatValue);
							break;
					case 2:
							int intValue = reader.getInt(i);
							if (!reader.wasNull())
								fValue = new Integer(intValue);
							break;
					case 3:
							// The timestamp becomes a java.util.Date that carries the same
							// millisecond value.
							java.sql.Timestamp dtValue = reader.getTimestamp(i);
							if (!reader.wasNull())
								fValue = new java.util.Date(dtValue.getTime());
							break;
					case 4:
							long longValue = reader.getLong(i);
							if (!reader.wasNull())
								fValue = new Long(longValue);
							break;
					case 5:
							double doubleValue = reader.getDouble(i);
							if (!reader.wasNull())
								fValue = new Double(doubleValue);
							break;
					default:
						fValue = reader.getString(i);
						break;
					}
					
					// Every SQL null, including a null from getString, is stored as a NullValue so
					// rows never hold Java null.
					if (fValue == null)	fValue = new NullValue();
		
					ArrayList record = (ArrayList)valueList.get(j);
					record.add(fValue);
				}
				j++;
			}
		
			
		setColumns(new Columns(fields));
		setRecords(valueList);
	}
	
	
	/**
	 * The statement is closed in the finally block even when the query or the read fails.
	 */
	public void getDataFromDB(Connection connection, String selectCommand) throws Exception
	{
		Statement statement = connection.createStatement();
		try
		{
			ResultSet resultSet = statement.executeQuery(selectCommand);
			getDataFromDB(resultSet);
			resultSet.close();
		}
		finally
		{
			statement.close();
		}
	}
	
	
	// 
	//
	//  Saving Data to the DB
	//
	
	
	public void saveDataToDB(Connection connection, ResultSet rSet, String tableName, boolean createTable) throws Exception
	{
		
		// Column names and kinds come from rSet rather than from this table, and the rows written
		// are the rows remaining in rSet, which is read to its end.
		Columns fields = new Columns();
	
		ResultSetMetaData readerMetaData = rSet.getMetaData();
		int numColumns = readerMetaData.getColumnCount();
	
			for (int i=1;i<=numColumns;++i)
			{
				String fieldName = readerMetaData.getColumnName(i).toUpperCase();
				int typeCode = readerMetaData.getColumnType(i);
				fields.add(new Column(fieldName, Column.getKindFromSQLType(typeCode)));
			}

			if (createTable)
			{
				// Each column is declared by its name and the JDBCType name of Column.getSQLType
				// for its kind; JDBCType.valueOf throws IllegalArgumentException for a code it
				// does not know.
				StringBuffer create = new StringBuffer("CREATE TABLE " + tableName + " (");
				for (int i=0;i<numColumns;++i)
					create.append((i > 0 ? ", " : "") + fields.get(i).getName() + " " + java.sql.JDBCType.valueOf(Column.getSQLType(fields.get(i).getKind())).getName());
				Statement statement = connection.createStatement();
				statement.executeUpdate(create.append(")").toString());
				statement.close();
			}

			// One placeholder per column, so three columns give "VALUES (?, ?, ?)", bound by
			// position in metadata order.
			StringBuffer insert = new StringBuffer("INSERT INTO " + tableName + " VALUES (");
			for (int i=0;i<numColumns;++i)
				insert.append(i > 0 ? ", ?" : "?");
			java.sql.PreparedStatement prepared = connection.prepareStatement(insert.append(")").toString());
			while (rSet.next()) {
				for (int i=1;i<=numColumns;++i)
				{
					Object value = rSet.getObject(i);
					// Nulls are bound with the source column's SQL type, and every java.util.Date,
					// including java.sql.Date and Timestamp values, is bound as a Timestamp.
					if (value == null)
						prepared.setNull(i, readerMetaData.getColumnType(i));
					else if (value instanceof java.util.Date)
						prepared.setTimestamp(i, new java.sql.Timestamp(((java.util.Date)value).getTime()));
					else
						prepared.setObject(i, value);
				}
				// Each row is sent with its own executeUpdate call.
				prepared.executeUpdate();
			}
			prepared.close();
	
	}
	
	
	/**
	 * Groups this table's rows by the values in the given key columns; joins then match tables
	 * group by group.
	 */
	GroupBy newJoinIndex(ArrayList fields) throws Exception
	{
		return new GroupBy(this, fields);
	}
	
	
	public void setRecord(int index, Record record) throws Exception
	{
		// The record must carry a Columns object equal to this table's, otherwise the update is
		// refused with an exception.
		if (!getColumns().equals(record.getRecordColumns()))
			throw new SQLEngineException(stringTable[18]);
					
		getRecords().set(index, record.getValues());
	}
	
	Boolean evaluateAggregate(Vector conditions) throws Exception
	{
		// An empty table or an empty condition list counts as passing.
		if (this.isTableEmpty()) return new Boolean(true);
		if (conditions == null)
			return new Boolean(true);
		else if (conditions.size() == 0)
			return new Boolean(true);
		
		// Only the first condition is used. It is evaluated on every visible row so it can build
		// up its state, and the result from the last row is returned; with 3 rows, the results for
		// rows 0 and 1 are discarded and row 2 gives the answer.
		RecordCondition condition = (RecordCondition)conditions.get(0);
		for (int i=0;i<getRowCount()-1;++i)
			condition.evaluate(this, getRecord(i));

		Boolean res = condition.evaluate(this, getLastRecord());
		condition.reset();
		
		return res;
	}
	
	
	
	/**
	 * A row is deleted only when every condition returns true; the first false or null result
	 * keeps the row and skips the remaining conditions. With no conditions every visible row is
	 * deleted. Listeners get the row's index in the original numbering.
	 */
	int deleteWhere(Vector fieldValueConditionList) throws Exception
	{
		if (fieldValueConditionList == null)
			fieldValueConditionList = new Vector();
		ArrayList newRecords = newRecordList();
		for (int i=0;i<this.getRowCount();++i)
		{
			Record record = getRecord(i);
			Boolean pass = new Boolean(true);
			for (int j=0;j<fieldValueConditionList.size();++j)
			{
				RecordCondition condition = (RecordCondition)fieldValueConditionList.get(j);
				pass = condition.evaluate(this, record);
				if (pass == null || !pass.booleanValue())
				{
					addRecordTo(newRecords, record);
					break;
				}
			}
			if (pass != null)
			if (pass.booleanValue()) 
			{
				fireRecordChanged(new RecordEvent(i, record, RecordEvent.DELETED));
			}
		}
		// Rows hidden by maxRows are kept unchanged after the visible ones.
		for (int i=this.getRowCount();i<getRecords().size();++i)
			newRecords.add(getRecords().get(i));
		
		// Condition state is reset only once the Catalog reports it is initialised.
		if (Catalog.initialized)
		{
			for (int i=0;i<fieldValueConditionList.size();++i)
			{
				((RecordCondition)fieldValueConditionList.get(i)).reset();
			}
		}
		
		// Computed before the list is swapped, so it is the number of rows removed.
		int rowCount = (getRecords().size() - newRecords.size());
		setRecords(newRecords);
		return rowCount;
	}
	
	/**
	 * A row is updated only when every condition returns true. Bindings run in order against the
	 * same Record, so a later expression sees values assigned by earlier ones in that row.
	 */
	int updateWhere(Vector columnBindings, Vector fieldValueConditionList) throws Exception
	{
		if (fieldValueConditionList == null)
			fieldValueConditionList = new Vector();
		
		int rowCount = 0;
		
		for (int i=0;i<this.getRowCount();++i)
		{
			Record record = this.getRecord(i);
			// Snapshot of the values before any binding runs, passed to listeners as the old
			// state.
			Record oldRecord = record.cloneByValues();
			Boolean pass = new Boolean(true);
			for (int j=0;j<fieldValueConditionList.size();++j)
			{
				RecordCondition condition = (RecordCondition)fieldValueConditionList.get(j);
				pass = condition.evaluate(this, record);
				if (pass == null || !pass.booleanValue())
					break;
			}
			
			if (pass != null && pass.booleanValue())
			{			
				for (int j=0;j<columnBindings.size();++j)
				{
					ColumnBinding fieldExpressionPair = (ColumnBinding)columnBindings.get(j);
					record.setValue(fieldExpressionPair.getColumn(), fieldExpressionPair.getExpression().exec(this, record));
				}
				rowCount ++;
				fireRecordChanged(new RecordEvent(i, oldRecord, record, RecordEvent.UPDATED));
			}
		}
		
		if (Catalog.initialized)
		{
			for (int i=0;i<fieldValueConditionList.size();++i)
			{
				((RecordCondition)fieldValueConditionList.get(i)).reset();
			}
		}
		
		
		return rowCount;
	}
	

	/**
	 * Scans every stored row, ignoring maxRows, and the returned table shares this table's Columns
	 * object and holds the same row list objects, so cell changes show in both tables.
	 */
	SQLTable selectWhere(Vector fieldValueConditionList) throws Exception
	{
		ArrayList columns = this.getColumns().getColumnList();
		ArrayList allRecords = this.getRecords();
		ArrayList outputTable = new ArrayList();
		
		
		// An empty table is returned as itself, not as a copy.
		if (allRecords.size() == 0)
			return this;
				
		if (fieldValueConditionList == null || fieldValueConditionList.size() == 0)
		{
			// With no conditions the row list is cloned shallowly: a new outer list holding the
			// same row objects.
			ArrayList cloneAll = (ArrayList)allRecords.clone();
			return new SQLTable(this.getColumns(), cloneAll);
			
		}
		
		for (int i=0;i<allRecords.size();++i)
		{
			ArrayList record = (ArrayList)allRecords.get(i);
			
			Boolean pass = new Boolean(true);
			for (int j=0;j<fieldValueConditionList.size();++j)
			{
				RecordCondition condition = (RecordCondition)fieldValueConditionList.get(j);
				pass = condition.evaluate(this, new Record(columns, record));
				if (pass == null || !pass.booleanValue())
					break;
			}
			
			if (pass != null && pass.booleanValue())
			{			
				outputTable.add(record);
			}
		}

		if (Catalog.initialized)
		{
		for (int i=0;i<fieldValueConditionList.size();++i)
			((RecordCondition)fieldValueConditionList.get(i)).reset();
		}
		
		return new SQLTable(this.getColumns(), outputTable);
	}
	
	
	// join tables
	SQLTable crossJoin(SQLTable table2) throws Exception
	{
		// Output columns are this table's followed by table2's, and each row pair is concatenated
		// in that order. Left rows vary slowest, so 2 visible rows against 3 give 6 rows, the
		// first 3 all starting with left row 0.
		Columns output = (Columns)getColumns().clone();
		output.add(table2.getColumns());
	
		SQLTable table = new SQLTable(output);
		for (int i=0;i<this.getRowCount();++i)
		{
			ArrayList record1 = (ArrayList)this.getRecords().get(i);
			for (int j=0;j<table2.getRowCount();++j)
			{
				ArrayList record2 = (ArrayList)table2.getRecords().get(j);
				ArrayList newRecord = OtherUtils.createCommonList(record1, record2);
				table.getRecords().add(newRecord);
			}
		}
		
		return table;
	}
	
	/**
	 * Key columns are paired by position and must have the same kinds. Rows are grouped by key on
	 * both sides and each matching group pair is cross-joined, so a key occurring twice on the
	 * left and three times on the right gives 6 rows. A key holding any null never matches,
	 * following SQL null rules.
	 */
	SQLTable joinTables(SQLTable table2, Columns keyColumns1, Columns keyColumns2, int joinType) throws Exception
	{
		
		for (int i=0;i<keyColumns1.size();++i)
		{
			Column f1 = keyColumns1.get(i);

			Column f2 = keyColumns2.get(i);
			if (f1.getKind() != f2.getKind())
				throw new SQLEngineException(stringTable[4]+f1.getFullName()+stringTable[3]+keyColumns2.get(i).getFullName()+stringTable[5]);
		}
		
		
		GroupBy index1 = this.newJoinIndex(keyColumns1.columnList);
		GroupBy index2 = table2.newJoinIndex(keyColumns2.columnList);
		
		Columns output = (Columns)this.getColumns().clone();
		output.add(table2.getColumns());
		
		SQLTable table3 = new SQLTable(output);
		for (int i=0;i<index1.groupCount();++i)
		{
			Vector key = index1.getGroup(i);
			boolean containsNull = false;
			for (int j=0;j<key.size();++j)
				if (key.get(j) == null || key.get(j) instanceof NullValue)
			{
				containsNull = true;
				break;
			}
			SQLTable crossTable2 = null;
			if (containsNull || !index2.hasGroup(key))
			{
				// Any join type other than inner or right outer keeps an unmatched left group,
				// padded with one right row of NullValue cells.
				if (joinType == JoinSpec.INNER_JOIN || joinType == JoinSpec.RIGHT_OUTER_JOIN)
					continue;
				else
				{
					ArrayList nullList = new ArrayList();
					for (int j=0;j<table2.getColumns().size();++j)
						nullList.add(new NullValue());
					crossTable2 = new SQLTable(table2.getColumns());
					crossTable2.getRecords().add(nullList);
				}
			}
			else
			 	crossTable2 = index2.buildGroupTable(key);
			SQLTable crossTable1 = index1.buildGroupTable(key);
			SQLTable crossTable = crossTable1.crossJoin(crossTable2);
			table3.appendTable(crossTable);
		}
		
		// Right groups with no left match, or with a null in the key, are added after all left
		// groups, padded with one left row of NullValue cells.
		if (joinType == JoinSpec.RIGHT_OUTER_JOIN || joinType == JoinSpec.FULL_OUTER_JOIN)
		{
			for (int i=0;i<index2.groupCount();++i)
			{
				Vector key = index2.getGroup(i);
				boolean containsNull = false;
				for (int j=0;j<key.size();++j)
					if (key.get(j) == null || key.get(j) instanceof NullValue)
					{
						containsNull = true;
						break;
					}
				if (containsNull || !index1.hasGroup(key))
				{
					ArrayList nullList = new ArrayList();
					for (int j=0;j<getColumns().size();++j)
						nullList.add(new NullValue());
					SQLTable crossTable1 = new SQLTable(getColumns());
					crossTable1.getRecords().add(nullList);
					SQLTable crossTable2 = index2.buildGroupTable(key);
					SQLTable crossTable3 = crossTable1.crossJoin(crossTable2);
					table3.appendTable(crossTable3);
				}
			}
			
		}
		return table3;
	}
	
	/**
	 * Same grouping as joinTables but only matched keys produce rows; keys holding a null, and
	 * groups that come back null on either side, are skipped. The indexes are built before the key
	 * kinds are compared.
	 */
	SQLTable innerJoin(SQLTable table2, Columns keyColumns1, Columns keyColumns2) throws Exception
	{
		
		GroupBy index1 = this.newJoinIndex(keyColumns1.columnList);
		GroupBy index2 = table2.newJoinIndex(keyColumns2.columnList);
		
		for (int i=0;i<keyColumns1.size();++i)
		{
			Column f1 = keyColumns1.get(i);
			
			Column f2 = keyColumns2.get(i);
			if (f1.getKind() != f2.getKind())
				throw new SQLEngineException(stringTable[4]+f1.getFullName()+stringTable[3]+keyColumns2.get(i).getFullName()+stringTable[5]);
		}
		
		Columns addedColumns = (Columns)this.getColumns().clone();
		addedColumns.add(table2.getColumns());
		
		SQLTable table = new SQLTable(addedColumns);
		for (int i=0;i<index1.groups.size();++i)
		{
			Vector key = (Vector)index1.groups.get(i);
			boolean containsNull = false;
			for (int j=0;j<key.size();++j)
				if (key.get(j) == null || key.get(j) instanceof NullValue)
			{
				containsNull = true;
				break;
			}
			SQLTable crossTable2 = null;
			if (containsNull)
				continue;
			SQLTable crossTable = null;
			SQLTable crossTable1 = index1.buildGroupTable(key);
			if  (crossTable1 != null)
			{
				crossTable2 = index2.buildGroupTable(key);
				if (crossTable2 != null)
				{
					crossTable = crossTable1.crossJoin(crossTable2);
					table.appendTable(crossTable);
				}
			}
		}
		
		return table;
	}
	
	
	
	SQLTable query(Vector exprs) throws Exception
	{
		// A null or empty expression list returns a full copy made by clone.
		if (exprs == null)
			return (SQLTable)this.clone();
		else if (exprs.size() == 0)
			return (SQLTable)this.clone();
		
		boolean hasAggregate = false;
		boolean hasFieldName = false;
		Vector selectedColumnExpressions = null;
		for (int i=0;i<exprs.size();++i)
		{
			Expression expr = (Expression)exprs.get(i);
			// Any expression holding type 10 sub-expressions makes the query an aggregate, and
			// type 11 sub-expressions are treated below as ColumnNameExpression.
			if (expr.getExpressionsOfType(10).size() > 0)
				hasAggregate = true;
			
			Vector found = expr.getExpressionsOfType(11);
			if (found.size() > 0)
			{
				selectedColumnExpressions = found;
				hasFieldName = true;
			}
		}
		
		
		// Mixing the two is rejected, and the message names the first column from the last
		// expression that held one.
		if (hasAggregate && hasFieldName)
		{
			String f = ((ColumnNameExpression)selectedColumnExpressions.get(0)).column.getName();
			throw new SQLEngineException(stringTable[1]+f+stringTable[2]);
		}
		
		SQLTable output = null;
		
		if (hasAggregate)
			output = this.aggregate(exprs);
		else
			output = this.project(exprs);
		
		return output;
	}
	
	
	/**
	 * Scans all stored rows, ignoring maxRows, and keeps the first copy of each one in its
	 * original order. NullValue cells are turned into Java null inside a Vector key, because
	 * Vector compares and hashes element by element; so two rows of [1, NullValue] collapse into
	 * one.
	 */
	SQLTable distinct() throws Exception
	{
		
		Hashtable seen = new Hashtable();
		Vector distinctRecords = new Vector();
		
		ArrayList allData = getRecords();
		
		for (int i=0;i<allData.size();++i)
		{
			ArrayList record = (ArrayList)allData.get(i);

			Vector v = new Vector();
			for (int j=0;j<record.size();++j)
			{
				Object cell = record.get(j);
				if (cell instanceof NullValue)
					cell = null;
				v.add(cell);
			}
			if (!seen.containsKey(v))
			{
				seen.put(v, "");
				distinctRecords.add(v);
			}
		}
		ArrayList newTable = new ArrayList();
		for (int i=0;i<distinctRecords.size();++i)
		{
			Vector record = (Vector)distinctRecords.get(i);
			
			ArrayList newRecord = new ArrayList();
			
			Columns newFields = this.getColumns();
			
			
			for (int j=0;j<newFields.size();++j)
			{
				 Object cell = record.get(j);
				 // Java null cells are turned back into NullValue so the stored rows keep their
				 // usual form.
				 Object storedCell = new NullValue();
				 if (cell != null)
					 storedCell = cell;
				 newRecord.add(storedCell);
			}
			newTable.add(newRecord);
		}
		return new SQLTable(this.getColumns(), newTable);
	}
	
	
	
	/** append a record with columns
	* @param record The Record object;
	**/
	
	void appendRecord(Record record) throws Exception
	{
		this.addRecord(record);
	}
	
	
	public int insert(Record record) throws Exception
	{
		// Values are matched by position against all of this table's columns.
		return insertRow(record.getRecordObjects());
	}

	
	int insertExpressions(Columns columns, Vector exprs) throws Exception
	{
		// A literal row has no source row, so any column reference in an expression is rejected
		// before evaluation.
		for (int i=0;i<exprs.size();++i)
			if (((Expression)exprs.get(i)).getExpressionsOfType(11).size() > 0)
				throw new SQLEngineException(stringTable[10]);
		return insert(columns, evaluateValues(exprs));
	}
	
	
	static Object[] evaluateValues(Vector exprs) throws Exception
	{
		Object[] fieldValueSet = new Object[exprs.size()];
		for (int i=0;i<fieldValueSet.length;++i)
		{
			Expression expression = (Expression)exprs.get(i);
			// Expressions run with a null table and an empty Record, so only constant expressions
			// can succeed.
			Value value = expression.exec(null, new Record());
			if (value.isNull())
				fieldValueSet[i] = null;
			else
				fieldValueSet[i] = value.getObject();
		}
		return fieldValueSet;
	}
	
	
	/**
	 * Runs each expression once on a Record built from the source columns to learn its result type
	 * and class, and names the column by the expression's alias. A ColumnExpression adds its extra
	 * columns straight after its own, in the same layout that project uses for row values.
	 */
	static Columns deriveColumns(Columns oldColumns,	Vector exprs) throws Exception
	{
		Columns outputColumns = new Columns();
		Record record = new Record(oldColumns);
		
		for (int i=0;i<exprs.size();++i)
		{
			Expression expr = (Expression)exprs.get(i);
			Value value = expr.exec(null, record);
			Column fi = new Column(expr.getAlias(), value.getType());
			fi.setColumnClass(value.getValueClass());
			
			outputColumns.add(fi);
			
			if (expr instanceof ColumnExpression)
			{
				Vector v2 = ((ColumnExpression)expr).otherValues;
				Vector c2 = ((ColumnExpression)expr).otherColumns;
				for (int j=0;j<v2.size();++j)
				{
					Column f2 = (Column)c2.get(j);
					outputColumns.add(f2);
				}
			}
		}
		return outputColumns;
	}
	
	
	/** Insert Row with Columns Object
	* @param fields the columns the values belong to
	* @param outputList the values, in the order of fields
	**/
	

	public int insert(Columns fields, Object[] outputList) throws Exception
	{
		// The counts of names and values must match, and every listed column must exist in this
		// table. The row is built in this table's column order and unlisted columns get NullValue;
		// for columns (A, B, C), fields (C, A) and values {3, 1} the row is [1, NullValue, 3].
		ArrayList data = new ArrayList();
		Columns newFields = this.getColumns();
		
		if (fields.size() != outputList.length)
			throw new SQLEngineException(stringTable[16]);
		
		for (int i=0;i<fields.size();++i)
		{
			Column field = fields.get(i);
			if (newFields.get(field)== null)
				throw new SQLEngineException(stringTable[1]+field.getFullName()+stringTable[15]);
		}
		
		
		for (int i=0;i<newFields.size();++i)
		{
			Column fieldInfo = newFields.get(i);
			Object value = new NullValue();

			int updateIndex = fields.getColumnPos(fieldInfo);
			if (updateIndex != -1)
			{
				if (outputList[updateIndex] != null && !(outputList[updateIndex] instanceof NullValue))
				{
					value = outputList[updateIndex];
					Value value2 = new Value(value);
					int valueType = value2.getType();
					// Object-type columns need a value whose class is the column class or inherits
					// from it; other columns have the value converted to the column kind, using
					// the table's date formatter.
					if (fieldInfo.isObjectType())
					{
						if (!isSubclassOf(value2.getValueClass(), fieldInfo.getColumnClass()))
							throw new SQLEngineException(stringTable[14]+value2.getValueClass()+stringTable[13]+fieldInfo.getColumnClass());
					}
					else if (fieldInfo.getKind() != valueType)
					{
						value2.convertType(fieldInfo.getKind(), formatter);
					}
					value = value2.getObject();
				}
			}
			
			data.add(value);
		}
		
		
	
		// Listeners run before the row is stored, with index -1, so a listener that throws
		// prevents the insert.
		fireRecordChanged(new RecordEvent(-1, new Record(newFields, data), RecordEvent.INSERTED));
	
		this.getRecords().add(data);
		return 1;
	}
	
	
	
	int insertTable(SQLTable table) throws Exception
	{
		// The source row values are matched by position against all of this table's columns.
		return insertAllRows(this.getColumns(), table);
	}
	
	int insertRow(Object[] values) throws Exception
	{
		return insert(getColumns(), values);
	}
	
	
	int insertAllRows(Columns fields, SQLTable table) throws Exception
	{
		// Each visible source row goes through insert, so type checks, conversions and listeners
		// apply to every row.
		for (int i=0;i<table.getRowCount();++i)
			insert(fields, table.getRecord(i).getRecordObjects());
		
		return table.getRowCount();
	}
	
	
	/**
	 * Each output row holds the expression values in order, with any ColumnExpression's extra
	 * values right after its own, matching the columns from deriveColumns.
	 */
	SQLTable project(Vector exprs) throws Exception
	{
		Columns outputColumns = deriveColumns(getColumns(), exprs);
		SQLTable table = new SQLTable(outputColumns);
		for (int i=0;i<getRowCount();++i)
		{
			ArrayList  newRecord = new ArrayList();
			Record record = this.getRecord(i);
			for (int j=0;j<exprs.size();++j)
			{
				Expression expr = (Expression)exprs.get(j);
				Value value = expr.exec(this, record);
				newRecord.add(value.getObject());
				if (expr instanceof ColumnExpression)
				{
					Vector v2 = ((ColumnExpression)expr).otherValues;
					for (int k=0;k<v2.size();++k)
						newRecord.add(((Value)v2.get(k)).getObject());
				}
			}
			table.appendRecord(new Record(outputColumns, newRecord));
		}
		
		// Function state is reset only once the Catalog reports it is initialised.
		if (!Catalog.initialized)
			return table;
		
		Expression.resetAllFunc(exprs);
		
		
		return table;
	}

	/**
	 * The first pass runs every expression on an empty sample row to fix column types and starting
	 * values, which stay as the result when no rows are visible. After a reset, the second pass
	 * feeds every visible row and keeps only the values returned for the last one; with 4 rows,
	 * rows 0 to 2 only build up state. The result always has exactly one row.
	 */
	SQLTable aggregate(Vector exprs) throws Exception
	{
		//First pass and derive column names
		
		Columns outputColumns = new Columns();
		SQLTable aggResult = new SQLTable(outputColumns);
		Object[] newRecord = new Object[exprs.size()];
		Record sampleRecord = new Record(this.getColumns());
		for (int i=0;i<exprs.size();++i)
		{
			Expression expr = (Expression)exprs.get(i);
			Value value = expr.exec(this, sampleRecord);
			newRecord[i] = value.getObject();
			
			
			Column fi = new Column(expr.getAlias(), value.getType());
			fi.setColumnClass(value.getValueClass());
			outputColumns.add(fi);
			
			
		}
		Expression.resetAllFunc(exprs);
		
		//Second pass and find out the aggregate result
		for (int i=0;i<getRowCount();++i)
		{
			Record record = this.getRecord(i);
			for (int j=0;j<exprs.size();++j)
			{
				Expression expr = (Expression)exprs.get(j);
				Value newValue = null;
				if (i == getRowCount()-1)
				{
					newValue = expr.exec(this, record);
					newRecord[j] = newValue.getObject();
				}
				else
					expr.exec(this, record);
			}
			
		}
		
		
		Expression.resetAllFunc(exprs);
		
		aggResult.appendRecord(new Record(outputColumns, newRecord));
		return aggResult;
	}
	
	
	/** shallow copy of a table, only metadata is cloned. 
	* cost should be minimal.
	* */
	
	public SQLTable cloneTableByColumns()
	{
		// The row list itself is shared, so adding or removing rows through either table changes
		// both; cursor, limits and formatter are not copied.
		Columns outputColumns = (Columns)this.getColumns().clone();
		SQLTable tableOutput = new SQLTable(outputColumns);
		tableOutput.setRecords(this.getRecords());
		tableOutput.tableName = this.tableName;
		return tableOutput;
	}
	
	
	public Object clone()
	{
		// Each row list is cloned shallowly, so cell objects are shared while rows can be added,
		// removed or replaced on their own. Name, formatter, limits and listeners are not carried
		// over.
		ArrayList oldData = getRecords();
		ArrayList data = new  ArrayList();
		for (int i=0;i<oldData.size();++i)
		{
			ArrayList record = (ArrayList)oldData.get(i);
			data.add(record.clone());
		}
		
		return new SQLTable((Columns)this.getColumns().clone(), data);
	}

	/** Inesrt a table checked. 
	* @param table The SQLTable 
	* This api is more restrictive than insertTable(SQLTable table)
	**/
	
	void insertTableChecked(SQLTable table) throws Exception
	{
		// Only the column counts are checked; the values then go through insert with all of its
		// checks.
		if (!this.isTableCompatible(table))
			throw new SQLEngineException(stringTable[11]);
		this.insertTable(table);
	}
	
	void appendTable(SQLTable table) throws Exception
	{
		// Every stored row of the source, including rows hidden by its maxRows, is appended as the
		// same list object without any type checks.
		if (!this.isTableCompatible(table))
			throw new SQLEngineException(stringTable[0]);
		ArrayList records1 = this.getRecords();
		ArrayList records2 = table.getRecords();
		
		for (int i=0;i<records2.size();++i)
			records1.add(records2.get(i));
	}


	
	public void sort(SortItems sortList) throws Exception
	{
		// avoid some unecessary sorting
		if (sortList == null || sortList.getItemCount() == 0 || this.getRecords().size() == 0)
			return;  

		ArrayList aList = this.getRecords();
		RecordComparator comparator = new RecordComparator(this, sortList);
		// Sorts the live list in place, hidden rows included. The comparator records problems
		// instead of throwing, so the error is checked afterwards and the rows may already be
		// reordered when the exception is thrown.
		Collections.sort(aList, comparator);

		if (comparator.error != null)
		{
			throw new SQLEngineException(new StringBuffer(stringTable[12]).append(comparator.error).toString());
		}
	}
	
	/**
	 * Return the name of table. 
	 */
	
	public String getTableName()
	{
		return tableName;
	}

	/**
	 * Set the name of table.
	 */
	
	void setTableName(String tableName)
	{
		this.tableName = tableName;
		// The name is also pushed into the Columns object, which other tables may share.
		this.getColumns().setTableName(tableName);
	}

	/**
	 * Return the formatter used to convert Date to String properly.
	 */
	
	public DateFormatter getFormatter() 
	{
		return formatter;
	}

	/**
	 * Set the formatter to convert Date to String properly.
	 */
	
	public void setDateFormatter(DateFormatter formatter)
	{
		this.formatter = formatter;
	}

	/**
	 * 1 means maxRows is a percentage; any other value means a fixed row count
	 * @param type
	 */
	public void setMaxRowsType(int type)
	{
		this.maxRowsType = type; 
		
	}

	/**
	 * The max rows depending on what type we have. A percentage is capped at 100.
	 */
	
	public void setMaxRows(int maxRows)
	{
		// The percentage cap depends on the type in force at the time of the call, so
		// setMaxRowsType must run first: with type 1, setMaxRows(150) stores 100, but calling
		// setMaxRows(150) while the type is still 0 keeps 150.
		if (maxRows < 0)
			this.maxRows = 0;
		else if (this.maxRowsType == 1 && maxRows > 100)
			this.maxRows = 100; 
		else
			this.maxRows = maxRows;
	}
	

	/**
	 * Return the catalog instance that owns the SQLTable
	 */
	
	public Catalog getTableSpace()
	{
		return tableSpace;
	}

	/**
	 * Set the catalog instance that owns the SQLTable
	 */
	
	public void setTableSpace(Catalog database)
	{
		this.tableSpace = database;
	}

	
	

	
	
}
