package com.syroZo;

import java.util.Date;
import java.util.Vector;

class ConstantExpression extends Expression {//In the context of the expression,
  //it is this data that has to be taken into consideration. Either in the left or right side of a condition.
  String name =defaultName;
  String alias =defaultName;

  Value value=null;

  ConstantExpression( int value) {
    this.value= new Value(value);
    this.setAlias(""+value);
  }
  ConstantExpression( float value) {
    this.value= new Value(value);
    this.setAlias(""+value);
  }
  ConstantExpression( long value) {
    this.value= new Value(value);
    this.setAlias(""+value);
  }
  ConstantExpression( double value) {
    this.value= new Value(value);
    this.setAlias(""+value);
  }
  ConstantExpression( Integer value) {
    this.value= new Value(value);
    this.setAlias(""+value);
  }
  ConstantExpression( Long value) {
    this.value= new Value(value);
    this.setAlias(""+value);
  }
  ConstantExpression( Float value) {
    this.value= new Value(value);
    this.setAlias(""+value);
  }
  ConstantExpression( Double value) {
    this.value= new Value(value);
    this.setAlias(""+value);
  }
  ConstantExpression( String value) {
    this.value= new Value(value);
    this.setAlias(new StringBuffer().append("").append(value).append("").toString());
  }
  ConstantExpression( Date value) {
    this.value= new Value(value);
    this.setAlias(value.toString());
  }
  ConstantExpression( Value value) {
    this.value= value;

    this.setAlias(new StringBuffer().append("").append(value.getObject()).append("").toString());
  }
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

  Vector collectNodes(int nodeType){
    java.util.Vector nodes=null;
    if(next!=null){
      nodes=next.collectNodes(nodeType);
    }else{
      nodes= new Vector();
    }
    switch(nodeType){
    case 12:
      nodes.add(this); break;
    }
    return nodes;
  }

  /**
   * executes the selection of the first Value object in which the expression 
   * is defined and returns the result. Do calks in all necessary descendants.
   * @param table information about the table that is being processed.
   * @param record the Value that targeted in some way in the selection
   * @return a <code>Value</code> object that corresponds to the result 
   * of the evaluation of the expression over the parameter.
   * @exception Exception if an error occurs
   */
  public Value exec(SQLTable table,  Record record)throws Exception{

      Value v=this.value;
      if(next!=null){
        Value v2=next.exec(table, record);
        v= Value.execInstr(this.value, v2, this.operator);
      }
      return v;
  }
      
private static String defaultName;static{
char[] _c = "".toCharArray();for(int _i=0;_i<_c.length;_i++){switch(_i%5){case 0:_c[_i]^=(char)(95);break;case 1:_c[_i]^=(char)(79);break;case 2:_c[_i]^=(char)(107);break;case 3:_c[_i]^=(char)(107);break;default:_c[_i]^=(char)(14);}}defaultName = new String(_c).intern();}
}
