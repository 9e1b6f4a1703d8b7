package com.syroZo;

import java.util.ArrayList;
import java.util.Date;

import jstels.utils.DateFormatter;

/**
 * This class represents a record of values, whose types are described by the associated Columns. This is the SQLEngine's 
 * mechanism for handling a record associated with a table.
 * 
 */
public class Record {
    private Columns columns = null;
    ArrayList values =new ArrayList();

    private static String[] errorMessageParts = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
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
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    Record(){
        
    }
    
    Record(ArrayList columns, ArrayList values){
            this.columns = new Columns(columns);
            this.values=values;
        
    }

    ArrayList getValues(){
        return values;
    }
    
    public Record( Columns columns){
        this(columns, new Object[columns.size()]);
    }
    
    public Record(Columns columns, ArrayList values){
        this.columns=columns;
        this.values=values;
    }
    
    public Record(Columns columns, Object[] v) {
            this.columns=columns;
            for (int i=0;i<v.length; i++){
                Object o=v[i];
                if (o==null)o=new NullValue();
                values.add(o);
            }
    }
    
    public Object clone(){
        ArrayList nv=(ArrayList)this.values.clone();
        return new Record((Columns)this.columns.clone(),nv);
    }

            public Record cloneByValues(){

                ArrayList nv=(ArrayList)this.values.clone();

                return new Record(this.columns,nv);
            }
    
    public Column getColumn(int index) throws SQLEngineException{
        if (!(index>=0 &&index<values.size()))
            throw new SQLEngineException(errorMessageParts[5]+ index);
        return columns.get(index);
    }
        
        public Columns getRecordColumns(){
            return columns;
        }
        
        public Object[] getRecordObjects(){
            Object[] os=new Object[values.size()];
            for (int i=0; i<os.length; i++){
                os[i]=values.get(i);
            }
            return os;
        }
        
        public Value[] getRecordValues()throws SQLEngineException{
            Value[] vals=new Value[values.size()];
            for (int i=0; i<vals.length;i++){
                vals[i]=getValue(i);
                
            }
            return vals;
        }
    

            boolean valuesEqual(Record r) throws Exception{
                return values.equals(r.values);
            }

            Value getValue(int columnIndex) throws SQLEngineException{
                Object o=getObject(columnIndex);
                Column c=this.columns.get(columnIndex);
                return new Value(o,c.getKind(),c.getColumnClass());
            }
        
    /**
     *  get the value object at the specified column index from this Record
     */
    public Object getObject(int columnIndex) throws SQLEngineException{
            if (!(columnIndex>=0 &&columnIndex<values.size()))
                throw new SQLEngineException(errorMessageParts[5]+columnIndex);
                Object o= values.get(columnIndex);
                return o instanceof NullValue?null:o;
    }
    
    /**
     * get the value object at the specified column name from this Record
     */

    public Object getObject(String columnName) throws SQLEngineException{
        int i = getRecordColumns().getColumnPos(columnName);
        if (i==-1) throw new SQLEngineException(errorMessageParts[0] +columnName);
        return getObject(i);
    }
    

    /**
     *  get the int value at the specified column index from this Record
     */
    public int getInt(int columnIndex) throws SQLEngineException{
        Value v=getValue(columnIndex);
        v.convertToIntValue();
        return v.isNull()?0 :((Integer)v.getObject()).intValue();
    }
                /**
                 * get the int value at the specified column name from this Record
                 */
    public int getInt(String columnName) throws SQLEngineException{
        int i = getRecordColumns().getColumnPos(columnName);
        if (i==-1) throw new SQLEngineException(errorMessageParts[0] +columnName);
        return getInt(i);
    }
                /**
                 *  get the long value at the specified column index from this Record
                 */

        public long getLong(int columnIndex) throws SQLEngineException{
            Value v=getValue(columnIndex);
            v.convertToLongValue();
            return v.isNull()?0 :((Long)v.getObject()).longValue();
        }

                /**
                 * get the long value at the specified column name from this Record
                 */

    public long getLong(String columnName) throws SQLEngineException{
        int i = getRecordColumns().getColumnPos(columnName);
        if (i==-1) throw new SQLEngineException(errorMessageParts[0] +columnName);
        return getLong(i);
    }
                /**
                 *  get the float value at the specified column index from this Record
                 */
    
        public float getFloat(int columnIndex) throws SQLEngineException{
            Value v=getValue(columnIndex);
            v.convertToFloatValue();
            return v.isNull()?0.0f:((Float)v.getObject()).floatValue();
        }
    

                /**
                 * get the float value at the specified column name from this Record
                 */
        public float getFloat(String columnName) throws SQLEngineException{
                
            int i = getRecordColumns().getColumnPos(columnName);
            if (i==-1) throw new SQLEngineException(errorMessageParts[0] +columnName);
            return getFloat(i);
        }
    

                /**
                 *  get the double value at the specified column index from this Record
                 */
        public double getDouble(int columnIndex) throws SQLEngineException{
            Value v=getValue(columnIndex);
            v.convertToDoubleValue();
            return v.isNull()?0.0D:((Double)v.getObject()).doubleValue();
        }
    

                /**
                 * get the double value at the specified column name from this Record
                 */
        public double getDouble(String columnName) throws SQLEngineException{
            int i = getRecordColumns().getColumnPos(columnName);
            if (i==-1) throw new SQLEngineException(errorMessageParts[0] +columnName);
            return getDouble(i);
        }

            
            /**
             *  get the String value at the specified column index from this Record
             */
            
            public String getString(int columnIndex) throws SQLEngineException{
                return getObject(columnIndex)==null?null:getObject(columnIndex).toString();
            }
            
            
            /**
             * get the String value at the specified column name from this Record
             */
            
    public String getString(String columnName) throws SQLEngineException{
        int i = getRecordColumns().getColumnPos(columnName);
        if (i==-1) throw new SQLEngineException(errorMessageParts[0] +columnName);
        return getString(i);
    }
        
    
                /**
                 *  get the Date value at the specified column index from this Record
                 */
        public Date getDate(int columnIndex) throws SQLEngineException{
            Value v=getValue(columnIndex);
            v.convertToDateValue();
            return v.isNull()?null :(Date)v.getObject();
        }
    

                /**
                 * get the Date value at the specified column name from this Record
                 */
        public Date getDate(String columnName) throws SQLEngineException{
            int i = getRecordColumns().getColumnPos(columnName);
            if (i==-1) throw new SQLEngineException(errorMessageParts[0] +columnName);
            return getDate(i);
        }
    

                /**
                 *  get the Date value at the specified column index, using the specified date format, from this Record
                 */
        public Date getDate(int columnIndex, String dateFormat) throws SQLEngineException{
            Value v=getValue(columnIndex);
            v.convertToDateValue(dateFormat);
            return v.isNull()?null:(Date)v.getObject();
        }

        
        /**
         * get the Date value at the specified column name, using the specified date format, from this Record
         */
        public Date getDate(String columnName, String dateFormat) throws SQLEngineException{
            int i = getRecordColumns().getColumnPos(columnName);
            if (i==-1) throw new SQLEngineException(errorMessageParts[0] +columnName);
            return getDate(i, dateFormat);
        }
        
    
                    /**
                     *  get the Date value at the specified column index, using the specified date formatter, from this Record
                     */
            public Date getDate(int columnIndex, DateFormatter formatter) throws SQLEngineException{
                Value v=getValue(columnIndex);
                v.convertToDateValue(formatter);
                return v.isNull()?null:(Date)v.getObject();
            }
    
            /**
             * get the Date value at the specified column name, using the specified date formatter, from this Record
             */
            public Date getDate(String columnName, DateFormatter formatter) throws SQLEngineException{
                int i = getRecordColumns().getColumnPos(columnName);
                if (i==-1) throw new SQLEngineException(errorMessageParts[0] +columnName);
                return getDate(i, formatter);
            }
        
    
    
    public boolean isNull(int columnIndex) throws SQLEngineException{
        return getObject(columnIndex)==null;
    }

    public boolean isNull(String columnName) throws SQLEngineException{
        int i = getRecordColumns().getColumnPos(columnName);
        if (i==-1) throw new SQLEngineException(errorMessageParts[0] +columnName);
        return isNull(i);
    }


    Value getValue(Column c) throws SQLEngineException{
        Value v=null;
        int index = columns.getColumnPos(c);
        if (index!=-1){
        
        Column thisColumn= columns.get(index);
        int kind=thisColumn.getKind();
        Object o= values.get(index);
        v= new Value(o,kind,thisColumn.getColumnClass());
        
        }
        return v;
        
    }

    public int getValueCount(){
            return values.size();
    }


    Value getValue(String columnName) throws SQLEngineException{
        return getValue(new Column(columnName));
    }
    
    /**
     *  get the value object for the specified Column from this Record
     */
    public Object getObject(Column c) throws SQLEngineException{
        Value v=getValue(c);
        if (v==null) throw new SQLEngineException(errorMessageParts[0] +c.getName());
        return v.getObject();
        }
    
    
    public void setObject(Column c, Object o) throws Exception{
        setValue(c,new Value(o));
    }
    
    void setValue(Column c, Value v) throws Exception{
        int index = columns.getColumnPos(c);
        if (index==-1) throw new SQLEngineException(errorMessageParts[2] +c.getName()+errorMessageParts[1]);
        
        Column thisColumn= columns.get(index);
        Value newValue = (Value)v.clone();
        newValue.convertType(thisColumn.getKind());
        values.set(index,newValue.isNull()?new NullValue():newValue.getObject());
    }
    
    public String toString(){
        String s= errorMessageParts[3]+getRecordColumns()+ errorMessageParts[4];
        for (int i =0; i<this.getValueCount(); i++){
            try{
                s=s+getValue(i).toString()+"\t";
            }catch (SQLEngineException e){
            }
        }
        return s;
    }
}
