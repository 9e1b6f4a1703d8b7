/*
 * Carries an insert statement's target table name, its expression list and an optional explicit
 * column list, and applies them to a catalog when execute is called. execute looks up the table
 * and passes either the given columns or, when none were given, the table's own column list to
 * insertExpressions. It then stores the returned row count in the catalog.
 */
package com.syroZo;

import java.util.Vector;

public class InsertDML extends DML {
    Columns columns = null;
    Vector funcs = null;
    String tableName = null;
    
    private static String[] errorMessageParts = {
        decode(""),
        decode("")
    };
    
    /**
     * Decodes a string constant stored in XOR-masked form.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five characters by position: index 7 gives 7 % 5 = 2, so key
            // 47. Because XOR undoes itself, masking the result again restores the input.
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    public InsertDML(Columns columns, Vector funcs, String tableName) {
        this.columns = columns;
        this.funcs = funcs;
        this.tableName = tableName;
    }
    
    /**
     * This constructor leaves columns null, which makes execute fall back to the table's own
     * column list.
     */
    public InsertDML(Vector funcs, String tableName) {
        this.funcs = funcs;
        this.tableName = tableName;
    }
    
    /**
     * insert the expressions into the target table and record the processed row count
     *
     * @param catalog
     * @throws Exception
     */
    void execute(Catalog catalog) throws Exception {
        SQLTable table= catalog.getTable(tableName);
        // A missing table fails the statement before any row is inserted or the count is changed.
        if(table==null)
            throw new SQLEngineException(errorMessageParts[0] +tableName+errorMessageParts[1]);
        int r ;
        if (columns!=null)
            r = table.insertExpressions(columns,funcs);
        else
            r=table.insertExpressions(table.getColumns(),funcs);
        catalog.setRowProcessedCount(r);
    }
    
    
    public String getPrimaryTableName() {
        return tableName;
    }
    
    public Vector getFuncs(){
        return funcs;
    }
}
