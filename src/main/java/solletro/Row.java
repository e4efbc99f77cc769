/*
 * Holds one named table row with either text cells or numeric values, depending on which
 * constructor is used.
 */
package solletro;

public class Row {

	String rowName;
	String[] str;
	double[] value;
	
	Row(){
		
	}
	
	Row(int cols) {
		this.value = new double[cols];
	}
	
	Row(String rowName, double[] value) {
		this.rowName = rowName;
		this.value = value;
	}
	
	Row(String rowName, String[] str) {
		this.rowName = rowName;
		this.str = str;
	}
	
}
