/*
 * Holds a query result as a grid of data rows, with the column labels kept separately. It exposes
 * counts, cell access by zero-based row and column, and string-array views. The counts mark three
 * states: -1 from the no-argument constructor, 0 for a null grid, and the grid's sizes otherwise.
 * The one-argument constructor expects the label row first, as JDBC.executeQuery builds it. The
 * two-argument constructor takes plain data rows plus a separately supplied total.
 */
package com.obdafen.util.jdbc;

public class Result
{
  private Object[][] result = null;
  private String[] columnName = null;
  private int colNumber = -1;
  private int rowNumber = -1;
  /**
   * totalNumber equals rowNumber unless it is given to the two-argument constructor.
   */
  private int totalNumber = -1;

  public Result() {
  }

  // rs[0] holds the column names, the following rows hold the data
  public Result(Object[][] rs) {
    if (rs != null) {
      // Example: three input rows of two columns become result[2][2], with columnName = rs[0]. rs
      // needs at least one row, and each data row needs at least rs[0].length entries.
      this.result = new Object[rs.length - 1][rs[0].length];
      // The cast requires rs[0] to be a String[], which JDBC.executeQuery supplies.
      this.columnName = (String[]) rs[0];
      for (int i = 0; i < this.result.length; ++i) {
        for (int j = 0; j < this.result[0].length; ++j) {
          this.result[i][j] = rs[i + 1][j];
        }
      }
      this.rowNumber = this.result.length;
      this.colNumber = rs[0].length;
      this.totalNumber = this.result.length;
    } else {
      this.rowNumber = 0;
      this.colNumber = 0;
      this.totalNumber = 0;
    }
  }

  public Result(Object[][] rs, int totalNumber)
  {
    this.result = rs;
    if (this.result != null) {
      this.rowNumber = this.result.length;
      // No label row is split off here, so columnName stays null.
      this.colNumber = (this.result.length > 0) ? this.result[0].length : 0;
      this.totalNumber = totalNumber;
    } else {
      this.rowNumber = 0;
      this.colNumber = 0;
      this.totalNumber = 0;
    }
  }

  public int totalNum()
  {
    return this.totalNumber;
  }

  public int rowNum() {
    return this.rowNumber;
  }

  public int colNum() {
    return this.colNumber;
  }

  public Object getObject(int i, int j) {
    // Null cells read back as the empty string, so toStringArray never stores null for a cell.
    if (this.result[i][j] == null) {
      return "";
    }
    return this.result[i][j];
  }

  public String getString(int i, int j) {
    Object obj = this.result[i][j];
    if (obj == null)
      return "";
    return obj.toString();
  }

  public int getInt(int i, int j)
  {
    // Parses the cell's text form; a null or non-numeric cell throws.
    return Integer.parseInt(this.result[i][j].toString());
  }

  public Object[][] getData()
  {
    return this.result;
  }

  public String[][] toStringArray()
    throws Exception
  {
    // Row 0 of the output holds the upper-cased column labels, and rows 1 onward hold the values
    // as strings. With zero rows, a single unfilled row is returned.
    if (rowNum() == 0) {
      return new String[rowNum() + 1][colNum()];
    }
    
    String[][] data = new String[rowNum() + 1][colNum()];
    int j;
    for (j = 0; j < columnName.length; j++) {
        String fieldName = columnName[j];
        data[0][j] = fieldName.toUpperCase();
      }
    
    for (int i = 0; i < rowNum(); i++) {  	
	  for (j = 0; j < colNum(); j++) {
	    Object object = this.getObject(i, j);
	    if (object instanceof String) {
		  data[i + 1][j] = (String) this.getObject(i, j);
	    } else if (object != null){
          data[i + 1][j] = object.toString();
	    } else {
	      data[i + 1][j] = null;
	    }
	  }
    }
    return data;
  }

  public String[][] toStringArrayNonull() {
    // Builds a synthetic header. Cell [0][0] is NAME, the top row is DATA0, DATA1 and so on, and
    // the first column is NAME0, NAME1 and so on. The values are shifted one place right and down,
    // and null cells become empty strings. For example, 2 rows by 3 columns give a 3-by-4 array.
    // Returns null when totalNumber is negative, as in a Result built without arguments.
    if (this.totalNumber < 0) {
      return null;
    }

    String[][] data = new String[rowNum() + 1][colNum() + 1];
    data[0][0] = "NAME";
    int i;
    for (i = 0; i < colNum(); ++i) {
      data[0][i + 1] = "DATA" + i;
    }
    for (i = 0; i < rowNum(); ++i) {
      data[i + 1][0] = "NAME" + i;
    }
    for (i = 0; i < rowNum(); ++i) {
      for (int j = 0; j < colNum(); ++j) {
        Object object = this.getObject(i, j);
        if (object instanceof String) {
          data[i + 1][j + 1] = (String) this.getObject(i, j);
        }
        else if (object != null)
          data[i + 1][j + 1] = object.toString();
        else
          data[i + 1][j + 1] = "";
      }
    }
    return data;
  }
  
}
