/*
 * Splits the whole SQL string into tokens once, with an END token at the end, then parses them by
 * recursive descent, moving the cursor pos. run picks a branch by the first word and stores either
 * a query (type 0) or an update (type 1). After the statement it allows only an optional ";".
 * Parameter values are read from the attributes during parsing and become constants. tokens is
 * never cleared, so run is meant to be called once per parser.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Parses one SQL statement: a query (statement type 0) or an update (type 1).
 * <code>:name</code> parameters take their values from the attributes.
 */
class DMLParser {

	private static final int WORD=0;
	private static final int NUMBER=1;
	private static final int STRING=2;
	private static final int PARAMETER=3;
	private static final int SYMBOL=4;
	private static final int END=5;

	/**
	 * Words that can never be names or aliases, so in "FROM t WHERE" the WHERE is not read as an
	 * alias of t.
	 */
	private static final List RESERVED=Arrays.asList(new String[] {"SELECT", "DISTINCT", "ALL", "FROM", "WHERE",
		"GROUP", "BY", "HAVING", "ORDER", "ASC", "DESC", "LIMIT", "OFFSET", "UNION", "JOIN", "INNER", "LEFT",
		"RIGHT", "FULL", "OUTER", "CROSS", "ON", "AS", "AND", "OR", "NOT", "IS", "NULL", "SET", "VALUES"});

	/**
	 * Parallel to COMPARISON_OPERATORS by index; both "<>" and "!=" mean NOT_EQUAL.
	 */
	private static final String[] COMPARISONS={"=", "<>", "<", ">", "<=", ">=", "!="};
	private static final int[] COMPARISON_OPERATORS={ComparisonCondition.EQUAL, ComparisonCondition.NOT_EQUAL,
		ComparisonCondition.LESS, ComparisonCondition.GREATER, ComparisonCondition.LESS_EQUAL,
		ComparisonCondition.GREATER_EQUAL, ComparisonCondition.NOT_EQUAL};

	private String sql;
	private Hashtable attributes;
	private ArrayList tokens=new ArrayList();
	private int pos=0;
	/**
	 * Stays -1 until run succeeds.
	 */
	private int statementType=-1;
	private SQL query=null;
	private DML update=null;

	private static class Token {
		int type;
		String text;
		/**
		 * start and end are character offsets into sql, used by parseItems to copy an expression's
		 * source text as its alias.
		 */
		int start;
		int end;

		Token(int type, String text, int start, int end) {
			this.type=type;
			this.text=text;
			this.start=start;
			this.end=end;
		}
	}

	DMLParser(String sql) {
		this(sql, null);
	}

	DMLParser(String sql, Hashtable attributes) {
		this.sql=sql;
		this.attributes=attributes;
	}

	int getStatementType() {
		return statementType;
	}

	SQL getQuery() {
		return query;
	}

	DML getUpdate() {
		return update;
	}

	void run() throws Exception {
		tokenize();
		// Rejects an empty string or a lone ";".
		if (peek().type==END || peek().text.equals(";")) {
			throw new SQLEngineException("Empty statement");
		}
		// Checks without consuming, because parseSelect expects SELECT itself for each branch of a
		// UNION.
		if (isWord("SELECT")) {
			query=parseQuery();
			statementType=0;
		} else if (accept("INSERT")) {
			update=parseInsert();
			statementType=1;
		} else if (accept("UPDATE")) {
			update=parseUpdate();
			statementType=1;
		} else if (accept("DELETE")) {
			update=parseDelete();
			statementType=1;
		} else if (accept("CREATE")) {
			update=parseCreate();
			statementType=1;
		} else {
			throw syntaxError();
		}
		// The trailing semicolon is optional; any other leftover token is a syntax error.
		accept(";");
		if (peek().type!=END) {
			throw syntaxError();
		}
	}

	private void tokenize() throws SQLEngineException {
		int i=0;
		int n=sql.length();
		while (i<n) {
			char c=sql.charAt(i);
			int start=i;
			if (Character.isWhitespace(c)) {
				i++;
			} else if (Character.isLetter(c) || c=='_') {
				while (i<n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i)=='_')) i++;
				tokens.add(new Token(WORD, sql.substring(start, i), start, i));
			} else if (Character.isDigit(c) || (c=='.' && i+1<n && Character.isDigit(sql.charAt(i+1)))) {
				while (i<n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i)=='.')) i++;
				if (i<n && (sql.charAt(i)=='e' || sql.charAt(i)=='E')) {
					i++;
					if (i<n && (sql.charAt(i)=='+' || sql.charAt(i)=='-')) i++;
					while (i<n && Character.isDigit(sql.charAt(i))) i++;
				}
				tokens.add(new Token(NUMBER, sql.substring(start, i), start, i));
			} else if (c=='\'') {
				StringBuffer text=new StringBuffer();
				i++;
				while (true) {
					if (i>=n) {
						throw new SQLEngineException("Unterminated string in "+sql);
					}
					// A doubled quote is an escaped quote: 'it''s' gives it's. The text drops the
					// outer quotes, but start and end include them.
					if (sql.charAt(i)=='\'') {
						if (i+1<n && sql.charAt(i+1)=='\'') {
							i++;
						} else {
							break;
						}
					}
					text.append(sql.charAt(i++));
				}
				i++;
				tokens.add(new Token(STRING, text.toString(), start, i));
			} else if (c==':' && i+1<n && (Character.isLetter(sql.charAt(i+1)) || sql.charAt(i+1)=='_')) {
				i++;
				while (i<n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i)=='_')) i++;
				tokens.add(new Token(PARAMETER, sql.substring(start+1, i), start, i));
			} else if (i+1<n && Arrays.asList(COMPARISONS).contains(sql.substring(i, i+2))) {
				i+=2;
				tokens.add(new Token(SYMBOL, sql.substring(start, i), start, i));
			} else if ("=<>(),.*+-/;".indexOf(c)>=0) {
				i++;
				tokens.add(new Token(SYMBOL, String.valueOf(c), start, i));
			} else {
				throw new SQLEngineException("Unexpected character "+c+" in "+sql);
			}
		}
		// The END token lets peek and next run at the end without leaving the list.
		tokens.add(new Token(END, "", n, n));
	}

	private Token peek() {
		return (Token)tokens.get(pos);
	}

	private Token peek(int ahead) {
		// Clamped at END. peek(-1) reads the token just consumed and is only called after
		// something has been consumed.
		return (Token)tokens.get(Math.min(pos+ahead, tokens.size()-1));
	}

	private Token next() {
		Token t=peek();
		// next never moves past END, so reading at the end keeps returning END.
		if (t.type!=END) pos++;
		return t;
	}

	private boolean isWord(String word) {
		return peek().type==WORD && peek().text.equalsIgnoreCase(word);
	}

	/**
	 * Only words and symbols match, so a string literal 'FROM' never counts as a keyword.
	 */
	private boolean accept(String text) {
		Token t=peek();
		if ((t.type==WORD || t.type==SYMBOL) && t.text.equalsIgnoreCase(text)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String text) throws SQLEngineException {
		if (!accept(text)) {
			throw syntaxError();
		}
	}

	private SQLEngineException syntaxError() {
		Token t=peek();
		return new SQLEngineException("Syntax error at "+(t.type==END ? "end" : "'"+t.text+"'")+" in "+sql);
	}

	private boolean atName() {
		return peek().type==WORD && !RESERVED.contains(peek().text.toUpperCase());
	}

	private String name() throws SQLEngineException {
		if (!atName()) {
			throw syntaxError();
		}
		return next().text;
	}

	private int integer() throws SQLEngineException {
		if (peek().type!=NUMBER) {
			throw syntaxError();
		}
		try {
			return Integer.parseInt(next().text);
		} catch (NumberFormatException e) {
			// peek(-1) is the number just consumed, for example "99999999999", which is too large
			// for an int.
			throw new SQLEngineException("Not an integer: "+peek(-1).text);
		}
	}

	/**
	 * "a.b" gives column b in table a; a lone "b" has no table.
	 */
	private Column columnRef() throws SQLEngineException {
		String first=name();
		if (!accept(".")) {
			return new Column(first);
		}
		Column c=new Column(name());
		c.setTableName(first);
		return c;
	}

	/**
	 * A WHERE or HAVING clause is stored as a vector holding one combined condition.
	 */
	private Vector conditions() throws Exception {
		Vector v=new Vector();
		v.add(parseCondition());
		return v;
	}

	private SQL parseQuery() throws Exception {
		SQL q=parseSelect();
		while (accept("UNION")) {
			// UNIONs group to the left: "A UNION B UNION ALL C" is (A UNION B) UNION ALL C. ORDER
			// BY and LIMIT written after the last SELECT apply to the whole result.
			int op=accept("ALL") ? CombinedQuery.UNION_ALL : CombinedQuery.UNION;
			q=new CombinedQuery(q, parseSelect(), op);
		}
		SortItems sortItems=null;
		Limit limit=null;
		if (accept("ORDER")) {
			expect("BY");
			sortItems=new SortItems();
			do {
				// A number is a 1-based position in the select list, as in "ORDER BY 2 DESC".
				SortItem item=peek().type==NUMBER ? new SortItem(integer()) : new SortItem(columnRef());
				// DESC makes the item descending; otherwise an optional ASC is consumed.
				item.ascending=!accept("DESC");
				if (item.ascending) accept("ASC");
				sortItems.add(item);
			} while (accept(","));
		}
		if (accept("LIMIT")) {
			int count=integer();
			// "LIMIT 10 OFFSET 5" gives Limit(5, 10); with no OFFSET the offset is 0.
			limit=new Limit(accept("OFFSET") ? integer() : 0, count);
		}
		// The query is wrapped only when it has an ORDER BY or a LIMIT.
		if (sortItems!=null || limit!=null) {
			OrderedQuery ordered=new OrderedQuery(q, sortItems);
			ordered.limit=limit;
			q=ordered;
		}
		return q;
	}

	private SelectQuery parseSelect() throws Exception {
		expect("SELECT");
		SelectQuery s=new SelectQuery();
		s.distinct=accept("DISTINCT");
		if (!s.distinct) accept("ALL");
		s.items=parseItems();
		expect("FROM");
		addTable(s, null);
		while (true) {
			int type;
			// A comma and CROSS JOIN add a table without a join spec; continue skips the ON
			// clause.
			if (accept(",")) {
				addTable(s, null);
				continue;
			} else if (accept("CROSS")) {
				expect("JOIN");
				addTable(s, null);
				continue;
			} else if (accept("JOIN")) {
				type=JoinSpec.INNER_JOIN;
			} else if (accept("INNER")) {
				expect("JOIN");
				type=JoinSpec.INNER_JOIN;
			} else if (isWord("LEFT") || isWord("RIGHT") || isWord("FULL")) {
				String side=next().text.toUpperCase();
				// Accepts LEFT, RIGHT or FULL, each with an optional OUTER.
				type=side.equals("LEFT") ? JoinSpec.LEFT_OUTER_JOIN : side.equals("RIGHT") ? JoinSpec.RIGHT_OUTER_JOIN : JoinSpec.FULL_OUTER_JOIN;
				accept("OUTER");
				expect("JOIN");
			} else {
				break;
			}
			JoinSpec spec=new JoinSpec(type);
			addTable(s, spec);
			expect("ON");
			// ON takes one or more "column = column" pairs joined by AND; no other condition is
			// accepted.
			do {
				Column a=columnRef();
				expect("=");
				spec.add(a, columnRef());
			} while (accept("AND"));
		}
		if (accept("WHERE")) {
			s.conditions=conditions();
		}
		if (accept("GROUP")) {
			expect("BY");
			s.groupColumns=new ArrayList();
			do {
				s.groupColumns.add(columnRef());
			} while (accept(","));
			// HAVING is recognised only after a GROUP BY.
			if (accept("HAVING")) {
				s.having=conditions();
			}
		}
		return s;
	}

	private void addTable(SelectQuery s, JoinSpec join) throws SQLEngineException {
		String table=name();
		String alias=null;
		// Accepts both "t AS x" and "t x"; a reserved word never becomes an alias.
		if (accept("AS") || atName()) {
			alias=name();
		}
		s.addTable(table, alias, join);
	}

	private Vector parseItems() throws Exception {
		Vector items=new Vector();
		do {
			int start=peek().start;
			Expression e;
			if (accept("*")) {
				e=new ColumnExpression();
			} else if (peek().type==WORD && peek(1).text.equals(".") && peek(2).text.equals("*")) {
				e=new ColumnExpression(next().text);
				pos+=2;
			} else {
				e=parseExpression();
				// The expression's source text as written, for example "a + 1", ending at the last
				// token consumed.
				String text=sql.substring(start, peek(-1).end);
				if (accept("AS") || atName()) {
					e.setAlias(name());
				} else if (!(e instanceof ColumnNameExpression)) {
					e.setAlias(text);
				}
				// A clashing alias gets the item's position as a suffix: a third item aliased "a",
				// when "a" is already taken, becomes "a_3".
				for (int i=0; i<items.size(); i++) {
					if (((Expression)items.get(i)).getAlias().equalsIgnoreCase(e.getAlias())) {
						e.setAlias(e.getAlias()+"_"+(items.size()+1));
					}
				}
			}
			items.add(e);
		} while (accept(","));
		return items;
	}

	private Expression parseExpression() throws Exception {
		Expression left=parseTerm();
		while (true) {
			// + and - bind looser than * and /, because each operand comes from parseTerm. "1 + 2
			// * 3" is 1 + (2 * 3), and "a - b - c" is (a - b) - c.
			int op=accept("+") ? Expression.PLUS : accept("-") ? Expression.MINUS : 0;
			if (op==0) {
				return left;
			}
			left=combine(left, op, parseTerm());
		}
	}

	private Expression parseTerm() throws Exception {
		Expression left=parseFactor();
		while (true) {
			int op=accept("*") ? Expression.TIMES : accept("/") ? Expression.DIVIDE : 0;
			if (op==0) {
				return left;
			}
			left=combine(left, op, parseFactor());
		}
	}

	/**
	 * Expression.exec evaluates inner (left), then applies op with next (right).
	 */
	private static Expression combine(Expression left, int op, Expression right) {
		Expression e=new Expression();
		e.inner=left;
		e.operator=op;
		e.next=right;
		return e;
	}

	private Expression parseFactor() throws Exception {
		// Unary minus becomes 0 minus the operand, so "-5" is 0 - 5.
		if (accept("-")) {
			return combine(new ConstantExpression(0), Expression.MINUS, parseFactor());
		}
		Token t=next();
		if (t.type==NUMBER) {
			try {
				// A dot or exponent gives a Double. Otherwise 42 gives an Integer and 3000000000
				// gives a Long. A value too large for a long becomes "Bad number".
				if (t.text.indexOf('.')>=0 || t.text.toUpperCase().indexOf('E')>=0) {
					return new ConstantExpression(Double.valueOf(t.text));
				}
				long value=Long.parseLong(t.text);
				if (value>Integer.MAX_VALUE) {
					return new ConstantExpression(Long.valueOf(value));
				}
				return new ConstantExpression(Integer.valueOf((int)value));
			} catch (NumberFormatException e) {
				throw new SQLEngineException("Bad number "+t.text+" in "+sql);
			}
		}
		if (t.type==STRING) {
			return new ConstantExpression(t.text);
		}
		if (t.type==PARAMETER) {
			// The value is bound while parsing, so new parameter values need a new parse. A
			// missing value, or no attributes at all, is an error.
			Object value=attributes==null ? null : attributes.get(t.text);
			if (value==null) {
				throw new SQLEngineException("No value for parameter :"+t.text);
			}
			return new ConstantExpression(new Value(value));
		}
		if (t.type==SYMBOL && t.text.equals("(")) {
			Expression e=parseExpression();
			expect(")");
			return e;
		}
		if (t.type==WORD && t.text.equalsIgnoreCase("NULL")) {
			return new ConstantExpression(new Value(null));
		}
		if (t.type==WORD && t.text.equalsIgnoreCase("DISTINCT")) {
			return new DistinctExpression(parseExpression());
		}
		// A word followed by "(" is a function call; COUNT(*) gets rowMarker. COUNT and MAX are
		// built in. Other names are loaded through Catalog and built through a constructor taking
		// one Expression, and reflection failures propagate.
		if (t.type==WORD && accept("(")) {
			String function=t.text.toUpperCase();
			Expression argument=function.equals("COUNT") && accept("*") ? rowMarker() : parseExpression();
			expect(")");
			if (function.equals("COUNT")) {
				return new CountExpression(argument);
			} else if (function.equals("MAX")) {
				return new MaxExpression(argument);
			}
			Class c=Catalog.loadFunctionClass(function);
			return (Expression)c.getConstructor(new Class[] {Expression.class}).newInstance(new Object[] {argument});
		}
		if (t.type==WORD) {
			// Steps back so columnRef rereads the word; a reserved word here then fails in name().
			pos--;
			return new ColumnNameExpression(columnRef());
		}
		// Steps back so the error names the bad token; at END next did not advance.
		if (t.type!=END) pos--;
		throw syntaxError();
	}

	/**
	 * The argument of COUNT(*): not null for each record of a table that has records.
	 */
	private static Expression rowMarker() {
		return new Expression() {
			public Value exec(SQLTable table, Record record) {
				return new Value(table==null || table.isTableEmpty() ? null : Integer.valueOf(1));
			}
		};
	}

	/**
	 * OR binds loosest, then AND, then NOT: "a=1 OR b=2 AND c=3" is a=1 OR (b=2 AND c=3).
	 */
	private RecordCondition parseCondition() throws Exception {
		RecordCondition c=parseAnd();
		while (accept("OR")) {
			c=new LogicalCondition(LogicalCondition.OR, c, parseAnd());
		}
		return c;
	}

	private RecordCondition parseAnd() throws Exception {
		RecordCondition c=parseNot();
		while (accept("AND")) {
			c=new LogicalCondition(LogicalCondition.AND, c, parseNot());
		}
		return c;
	}

	private RecordCondition parseNot() throws Exception {
		if (accept("NOT")) {
			return new LogicalCondition(LogicalCondition.NOT, parseNot(), null);
		}
		// "(" may open a group of conditions or an arithmetic operand, as in "(a+1) > 2". The
		// condition form is tried first, and on a syntax error pos is rewound and the text is
		// reparsed as an expression.
		if (peek().text.equals("(") && peek().type==SYMBOL) {
			int start=pos;
			try {
				pos++;
				RecordCondition c=parseCondition();
				expect(")");
				return c;
			} catch (SQLEngineException e) {
				pos=start;
			}
		}
		Expression left=parseExpression();
		if (accept("IS")) {
			boolean not=accept("NOT");
			expect("NULL");
			return new ComparisonCondition(left, not ? ComparisonCondition.IS_NOT_NULL : ComparisonCondition.IS_NULL, null);
		}
		// The type check stops a string literal such as '=' from being taken as an operator.
		int op=Arrays.asList(COMPARISONS).indexOf(peek().text);
		if (peek().type!=SYMBOL || op<0) {
			throw syntaxError();
		}
		pos++;
		return new ComparisonCondition(left, COMPARISON_OPERATORS[op], parseExpression());
	}

	private DML parseInsert() throws Exception {
		expect("INTO");
		String table=name();
		Columns columns=null;
		if (accept("(")) {
			columns=new Columns();
			do {
				columns.add(new Column(name()));
			} while (accept(","));
			expect(")");
		}
		expect("VALUES");
		expect("(");
		Vector values=new Vector();
		do {
			values.add(parseExpression());
		} while (accept(","));
		expect(")");
		// Without a column list, InsertDML gets only the values.
		return columns==null ? new InsertDML(values, table) : new InsertDML(columns, values, table);
	}

	private DML parseUpdate() throws Exception {
		String table=name();
		expect("SET");
		Vector bindings=new Vector();
		do {
			Column column=columnRef();
			expect("=");
			bindings.add(new ColumnBinding(column, parseExpression()));
		} while (accept(","));
		// conditions is null when there is no WHERE.
		return new UpdateDML(table, bindings, accept("WHERE") ? conditions() : null);
	}

	private DML parseDelete() throws Exception {
		expect("FROM");
		String table=name();
		return new DeleteDML(table, accept("WHERE") ? conditions() : null);
	}

	private DML parseCreate() throws Exception {
		expect("TABLE");
		String table=name();
		expect("(");
		Columns columns=new Columns();
		do {
			String column=name();
			// The type name must be a non-reserved word. It is upper-cased and looked up as a
			// java.sql.Types field by reflection, with INT as an alias for INTEGER: VARCHAR gives
			// Types.VARCHAR and then kind 0.
			String type=name().toUpperCase();
			int sqlType;
			try {
				sqlType=type.equals("INT") ? java.sql.Types.INTEGER : java.sql.Types.class.getField(type).getInt(null);
			} catch (NoSuchFieldException e) {
				throw new SQLEngineException("Unknown type "+type+" in "+sql);
			}
			// A length or precision, such as VARCHAR(20) or DECIMAL(10,2), is parsed and then
			// discarded.
			if (accept("(")) {
				integer();
				if (accept(",")) integer();
				expect(")");
			}
			// A repeated column name fails in Columns.add.
			columns.add(new Column(column, Column.getKindFromSQLType(sqlType)));
		} while (accept(","));
		expect(")");
		return new CreateTableDML(table, columns);
	}
}
