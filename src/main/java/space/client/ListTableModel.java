/*
 * Presents the List of String arrays passed in as a Swing table, without copying it, so changes
 * made through the list show on the next repaint.
 */
package space.client;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ListTableModel extends AbstractTableModel {

    private List rows = null;
    String [] name = null;

    public ListTableModel(List rows){
	this.rows = rows;
    }

    public ListTableModel(List rows, String[] name){
	this.rows = rows;
        this.name = name;
    }

   /**
    * Without a names array (the one-argument constructor) the columns are named A, B, C, ...
    */
   public String getColumnName(int col){
      return name == null ? super.getColumnName(col) : name[col];
    }

    /**
     * Columns come from the length of row 0, so an empty list gives 0 columns.
     */
    public int getColumnCount(){

	if(rows.size() > 0)
	    return ((String[])rows.get(0)).length;
	return 0;
    }

    public int getRowCount(){ return rows.size(); }

    /**
     * A missing row, short row or non-String[] entry yields null rather than an exception.
     */
    public Object getValueAt(int row, int col){

	if(rows.size() > row){
	    try{ return ((String[])rows.get(row))[col]; }
	    catch(Exception e){ return null; }
	}

	return null;
    }
}
