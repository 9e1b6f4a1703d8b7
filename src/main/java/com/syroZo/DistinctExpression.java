package com.syroZo;

import java.util.Hashtable;
import java.util.Vector;

class DistinctExpression extends Expression {
  String name =defaultName;
  String alias =defaultName;
  Hashtable distinctValues=null;

  public DistinctExpression( Expression exp)throws Exception {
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
    distinctValues=null;
    super.reset();
  }

  Vector collectNodes(int nodeType){
    java.util.Vector nodes=inner.collectNodes(nodeType);
    return  nodes;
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
      Value v3=v1;
      if(distinctValues==null){
	distinctValues= new Hashtable();
	distinctValues.put(v1.toString2(), "");
      }else{
	if(!distinctValues.containsKey(v1.toString2())){
	  distinctValues.put(v1.toString2(), "");
	}else{
   	  //If the value is already in the table then it returns a null value.
	  v3=Value.createNullValue(v1.getType());
	}
      }
      return v3;
  }

private static String defaultName;static{
char[] _c = "".toCharArray();for(int _i=0;_i<_c.length;_i++){switch(_i%5){case 0:_c[_i]^=(char)(3);break;case 1:_c[_i]^=(char)(118);break;case 2:_c[_i]^=(char)(121);break;case 3:_c[_i]^=(char)(42);break;default:_c[_i]^=(char)(110);}}defaultName = new String(_c).intern();}
}
