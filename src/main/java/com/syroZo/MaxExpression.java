package com.syroZo;

import java.util.Vector;

class MaxExpression extends Expression {
  String name =defaultName;
  String alias =defaultName;

  Value maxValue=null;

  public MaxExpression( Expression exp)throws Exception {
    addInsideFunc(exp);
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

  public void reset(){
    maxValue=null;
    super.reset();
  }

  Vector collectNodes(int nodeType){
    java.util.Vector nodes=null;
    if(next!=null){
      nodes=next.collectNodes(nodeType);
    }else{
      nodes= new Vector();
    }
    switch(nodeType){
    case 10:
      nodes.add(this); break;
    }
    return nodes;
  }
  /**
   * executes the selection of the first Value object in which the expression 
   * is defined and returns the result. Do calks in all necessary descendants.
   * @param table information about the table that is being processed.
   * @param values the record being evaluated.
   * @return a <code>Value</code> object that corresponds to the result 
   * of the evaluation of the expression over the parameter.
   * @exception Exception if an error occurs
   */
  public Value exec(SQLTable table,  Record values)throws Exception{

      Value v1=inner.exec(table,  values);
      if(maxValue==null){
	maxValue=v1;
      }else{
	if(!v1.isNull()){
	  if(maxValue.isNull())
	    maxValue=v1;
	  else{
	    if(v1.compareTo(maxValue)>0)
	      maxValue=v1;
	  }
	}
      }
      Value v3;
      if(next!=null){
        Value v2=next.exec(table,  values);
        v3= Value.execInstr(maxValue, v2, this.operator);
      }else
      	v3=this.maxValue;
      return v3;
  }
private static String defaultName;static{
char[] _c = "".toCharArray();for(int _i=0;_i<_c.length;_i++){switch(_i%5){case 0:_c[_i]^=(char)(32);break;case 1:_c[_i]^=(char)(106);break;case 2:_c[_i]^=(char)(64);break;case 3:_c[_i]^=(char)(40);break;default:_c[_i]^=(char)(113);}}defaultName = new String(_c).intern();}
}
