package com.syroZo;

import java.util.Vector;

/**
 * Column name in the context of a sql expression.
 */
class ColumnNameExpression extends Expression {
  String name = messages[0];
  String alias = messages[0];

  Column column;

  /**
   * Creates a new <code>ColumnNameExpression</code> object.
   * @param column a <code>Column</code> object.
   */
  public ColumnNameExpression(Column column) {
    this.column = column;
    this.alias = column.getName();
  }
  /**
   * Return the name of the object
   * @return a <code>String</code> value
   */
  public String getName() {
    return name;
  }
  /**
   * Get the value of alias
   * @return Value of alias
   */
  public String getAlias() {
    return alias;
  }
  /**
   * Set the value of alias
   * @param v  Value to assign to alias
   */
  public void setAlias(String v) {
    this.alias = v;
  }

  String getColumnName(){
    return column.getName();
  }

  Vector collectNodes(int nodeType){
    java.util.Vector nodes=null;
    if(next!=null){
      nodes=next.collectNodes(nodeType);
    }else{
      nodes= new Vector();
    }
    switch(nodeType){
    case 11:
      nodes.add(this); break;
    case 12:
      nodes.add(this); break;
    }
    return nodes;
  }
  /**
   * executes the selection of the first Value object in which the expression 
   * is defined and returns the result. Do calks in all necessary descendants.
   * @param table information about the table that is being processed.
   * @param record the value of the field that is targeted.
   * @return a <code>Value</code> object that corresponds to the result 
   * of the evaluation of the expression over the parameter.
   * @exception Exception if an error occurs
   */
  public Value exec(SQLTable table,  Record record)throws Exception{

      Value v= record.getValue(column);
      if(v==null){
        throw new SQLEngineException(messages[2]+column.getFullName()+messages[1]);
      }
      if(next!=null){
        v=Value.execInstr(v, next.exec(table, record), this.operator);
      }
      return v;
  }
      
  private static String[] messages;static{String[] _s = new String[3];char[] _c = "".toCharArray();for(int _i=0;_i<_c.length;_i++){switch(_i%5){case 0:_c[_i]^=(char)(77);break;case 1:_c[_i]^=(char)(127);break;case 2:_c[_i]^=(char)(25);break;case 3:_c[_i]^=(char)(94);break;default:_c[_i]^=(char)(71);}}_s[0] = new String(_c).intern();_c = "".toCharArray();for(int _i=0;_i<_c.length;_i++){switch(_i%5){case 0:_c[_i]^=(char)(77);break;case 1:_c[_i]^=(char)(127);break;case 2:_c[_i]^=(char)(25);break;case 3:_c[_i]^=(char)(94);break;default:_c[_i]^=(char)(71);}}_s[1] = new String(_c).intern();_c = "".toCharArray();for(int _i=0;_i<_c.length;_i++){switch(_i%5){case 0:_c[_i]^=(char)(77);break;case 1:_c[_i]^=(char)(127);break;case 2:_c[_i]^=(char)(25);break;case 3:_c[_i]^=(char)(94);break;default:_c[_i]^=(char)(71);}}_s[2] = new String(_c).intern();messages = _s;}
}
