/*
 * Describes one sort key, either a column or a zero-or-more position; byPosition says which is
 * set, and direction defaults to ascending.
 */
package com.syroZo;

class SortItem {
   Column column=null;
   int position=-1;
   boolean ascending=true;
   boolean byPosition=false;

   SortItem(Column column, boolean asc) {
	   this.column=column;
	   ascending=asc;
   }

   SortItem(Column column) {
	   this.column=column;
   }

   SortItem(int position) {
	   this.position=position;
	   byPosition=true;
   }

   SortItem(int position, boolean asc) {
	   this.position=position;
	   ascending=asc;
	   byPosition=true;
   }
}
