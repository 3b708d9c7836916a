package com.vallaza.domain.impl;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 
 *         The AMRecordSet is a class that is used as the returned object from any method that queries the DB.
 * 
 */

public class AMRecordSet extends DomainImpl {

	/**
	 * Rows currently held, each a TreeMap from column position as a string ("0", "1", ...) to
	 * ColumnData. In paged or single-row mode it holds only the latest page or row.
	 */
	private List gobjResults;
	private ResultSet gobjRS;
	private List gobjColumns = new ArrayList();
	/**
	 * Set only by transform; next() leaves it unchanged.
	 */
	private int lintRowCount;
	/**
	 * Set only by the full read with fetch size 0. In paged mode it stays 0.
	 */
	private int lintColumnCount;
	private int gintFetchSize;
	private int cursorPosition = 1;

	private ResultSetMetaData gobjRsmd;

	private boolean hasNext;

	/**
	 * Create a RecordSet from the passed in ResultSet.
	 * 
	 * @param iobjResults
	 * @exception Exception
	 */
	public AMRecordSet(ResultSet iobjResults, int iintFetchSize)
			throws Exception {
		lintRowCount = 0;
		lintColumnCount = 0;
		gobjRS = iobjResults;
		gintFetchSize = iintFetchSize;
		// A fetch size of 0 reads every row now. Any other value defers reading to nextFetchSize()
		// or next(), so no rows are held until one of them is called.
		if (iintFetchSize != 0) {
			gobjRS.setFetchSize(gintFetchSize);
		}
		gobjRsmd = iobjResults.getMetaData();
		if (iintFetchSize == 0)
			transform(iobjResults, iintFetchSize);

	}

	public AMRecordSet(ResultSet iobjResults) throws Exception {

		this(iobjResults, 0);
	}

	public boolean nextFetchSize() throws Exception {
		// Checked before reading, so a page is attempted whenever the cursor is not past the last
		// row. JDBC also reports false for a result set with no rows, so the page may turn out
		// empty.
		if (!gobjRS.isAfterLast()) {
			hasNext = true;
		} else {
			hasNext = false;
		}
		if (hasNext) {
			// Replaces the held rows with the next page of up to the fetch size. For example, 25
			// rows with fetch size 10 give pages of 10, 10 and 5.
			transform(gobjRS, gintFetchSize);
			hasNext = lintRowCount > 0;
		}
		return hasNext;
	}

	public boolean next() throws Exception {
		// The return value of the advance decides whether a row is present.
		if (gobjRS.next()) {
			hasNext = true;
		} else {
			hasNext = false;
		}
		if (hasNext) {
			// The single row becomes row 1 for getValue. getRowCount is not updated.
			getSingleRecord();
		}
		return hasNext;
	}

	private void getSingleRecord() throws Exception {
		gobjResults = new ArrayList();
		int colCount = 0;
		// Once column names are cached, their count is used instead of the metadata.
		if (gobjColumns.size() == 0){
			colCount = gobjRsmd.getColumnCount();
		}
		else{
			colCount = gobjColumns.size();
		}

		TreeMap lobjMap = null;
		int index = 0;
		lobjMap = new TreeMap();
		for (int i = 0; i < colCount; i++) {
			ColumnData colData = new ColumnData();
			colData.lstrColumnName = gobjRsmd.getColumnName(i + 1);
			colData.lstrColumnValue = gobjRS.getString(i + 1);
			String key = String.valueOf(i);
			lobjMap.put(key, colData);
		}
		// Add the populated tree map to the list
		gobjResults.add(index, lobjMap);

		// Names are appended only while the list is empty, so they are added once.
		if (gobjColumns.size() == 0)
			addColumnNames();

	}

	/**
	 * Closes the underlying resultset
	 * 
	 * @exception SQLException
	 */
	public void closeResultSet() throws SQLException {
		try {
			if (gobjRS != null) {
				gobjRS.close();
			}

		} catch (SQLException ex) {
			throw ex;
		}

	}

	public ResultSet getJDBCResultSet() throws Exception {

		// Rewinds to the first row before returning. This needs a scrollable ResultSet, and it
		// moves the cursor that next() and nextFetchSize() continue from.
		gobjRS.first();

		return gobjRS;
	}

	/**
	 * Gets the number of rows in the record set.
	 * 
	 * @returns int The row count of the record set.
	 */
	public int getRowCount() {
		return lintRowCount;
	}

	/**
	 * Gets the number of columns in the record set.
	 * 
	 * @returns int The column count of the record set.
	 */
	public int getColumnCount() {
		return lintColumnCount;
	}

	/**
	 * Retrieves the value for the specified row and column.
	 * 
	 * @param iintRowIndex
	 *            The row index.
	 * @param iintColIndex
	 *            The column index.
	 * @returns int The value as an int.
	 */
	public int getIntValue(int iintRowIndex, int iintColIndex) {
		// Parses the string value. A SQL NULL comes back as "" and fails with
		// NumberFormatException.
		return new Integer(getValue(iintRowIndex, iintColIndex));
	}

	/**
	 * Retrieves the value for the specified row and column.
	 * 
	 * @param iintRowIndex
	 *            The row index.
	 * @param iintColIndex
	 *            The column index.
	 * @returns String The value is returned as a String.
	 */
	public String getValue(int iintRowIndex, int iintColIndex) {
		String lstrValue = null;
		// Row and column indexes are 1-based here, while map keys are 0-based.
		TreeMap lobjMap = (TreeMap) gobjResults.get(iintRowIndex - 1);
		String key = String.valueOf(iintColIndex - 1);
		lstrValue = ((ColumnData) lobjMap.get(key)).lstrColumnValue;
		if (lstrValue == null) {
			// This overload turns SQL NULL into an empty string.
			lstrValue = "";
		}
		return lstrValue;
	}

	/**
	 * Retrieves the value for the specified row and column.
	 * 
	 * @param iintRowIndex
	 *            The row index.
	 * @param istrColName
	 *            The name of the column.
	 * @returns String The value is returned as a String.
	 */
	public String getValue(int iintRowIndex, String istrColName) {
		String lstrValue = "";
		TreeMap lobjMap = (TreeMap) gobjResults.get(iintRowIndex - 1);
		// Keys sort as strings, so with 12 columns the scan order is 0, 1, 10, 11, 2 and so on.
		// The name match ignores case, and with duplicate names the first match in that order
		// wins. An unknown name returns "", and a SQL NULL value returns null.
		Set keys = lobjMap.keySet();
		Iterator lobjItr = keys.iterator();
		while (lobjItr.hasNext()) {
			String key = (String) lobjItr.next();
			ColumnData colData = (ColumnData) lobjMap.get(key);
			if (colData.lstrColumnName.equalsIgnoreCase(istrColName)) {
				lstrValue = colData.lstrColumnValue;
				break;
			}
		}
		return lstrValue;
	}

	/**
	 * This returns the concatenated results of the requested column for all the
	 * rows in the query. Each non-empty value is preceded by the supplied
	 * separator. Empty strings are not added. If no row have any data
	 * an empty string will be returned.
	 * 
	 * @param istrColName
	 *            and istrSeparator
	 * @returns String
	 */

	public String getConcatResults(String istrColName, String istrSeparator) {
		String lstrValue = "";
		for (int i = 1; i <= getRowCount(); i++) {
			if (getValue(i, istrColName) != null && getValue(i, istrColName).length() > 0) {
				// The separator goes before every value, so values "a" and "b" with "," give
				// ",a,b".
				lstrValue = lstrValue + istrSeparator
						+ getValue(i, istrColName);
			}
		}
		if (lstrValue.length() > 0)
			return lstrValue;
		else
			return "";
	}

	public String getConcatResults(int iintColIndex, String istrSeparator) {
		String lstrValue = "";
		for (int i = 1; i <= getRowCount(); i++) {
			if (getValue(i, iintColIndex).length() > 0) {
				lstrValue = lstrValue + istrSeparator
						+ getValue(i, iintColIndex);
			}
		}
		if (lstrValue.length() > 0)
			return lstrValue;
		else
			return "";
	}

	/**
	 * Returns the names of the columns in a List.
	 * 
	 * @return The list of column names or an empty list.
	 */

	public List getColumnNames() {
		// Returns the live list, so changes made by callers affect later reads.
		return gobjColumns;
	}

	/**
	 * Adds a column names to the list.
	 * 
	 * @exception Exception
	 *                from underlying methods.
	 */
	private void addColumnNames() throws Exception {
		try {
			ResultSetMetaData lobjRsmd = gobjRS.getMetaData();
			int colCount = lobjRsmd.getColumnCount();
			for (int idx = 1; idx <= colCount; idx++) {
				gobjColumns.add(lobjRsmd.getColumnName(idx));
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Reads the records from the passed in ResultSet.
	 * 
	 * 
	 * @param iintFetchSize
	 * @exception Exception
	 */
	private void transform(ResultSet iobjResultSet, int iintFetchSize)
			throws Exception {
		// Negative sizes are rejected.
		if (iintFetchSize < 0) {
			throw new Exception("Fetch size must be zero or higher.");

		}
		if (iintFetchSize == 0) {
			transform(iobjResultSet);
		} else {
			try {

				gobjResults = new ArrayList();
				int colCount = 0;
				if (gobjColumns.size() == 0){
					colCount = gobjRsmd.getColumnCount();
				}
				else{
					colCount = gobjColumns.size();
				}
				TreeMap lobjMap = null;
				int index = 0;
				for (int j = 0; j < gintFetchSize; ++j) {
					// Stops early at the end of the data, so the last page can be shorter than the
					// fetch size.
					if (!iobjResultSet.next()) {
						break;
					}
					lobjMap = new TreeMap();
					for (int i = 0; i < colCount; i++) {
						ColumnData colData = new ColumnData();
						colData.lstrColumnName = gobjRsmd
								.getColumnName(i + 1);
						colData.lstrColumnValue = iobjResultSet
								.getString(i + 1);
						String key = String.valueOf(i);
						lobjMap.put(key, colData);
					}
					// Add the populated tree map to the list and increment
					// the index
					gobjResults.add(index++, lobjMap);
				}
				// The row count covers the current page only.
				lintRowCount = index;
				if (gobjColumns.size() == 0)
					addColumnNames();
			} catch (Exception ex) {
				throw ex;
			}
		}
	}

	/**
	 * Reads the records from the passed in ResultSet.
	 * 
	 * @param iobjResultSet
	 *            The ResultSet to be read into the record set.
	 * @exception Exception
	 */
	private void transform(ResultSet iobjResultSet) throws Exception {
		try {

			gobjResults = new ArrayList();
			ResultSetMetaData lobjRsmd = iobjResultSet.getMetaData();
			int colCount = lobjRsmd.getColumnCount();
			lintColumnCount = colCount;
			TreeMap lobjMap = null;
			int index = 0;
			while (iobjResultSet.next()) {
				lobjMap = new TreeMap();
				for (int i = 0; i < colCount; i++) {
					ColumnData colData = new ColumnData();
					colData.lstrColumnName = lobjRsmd.getColumnName(i + 1);
					colData.lstrColumnValue = iobjResultSet.getString(i + 1);
					String key = String.valueOf(i);
					lobjMap.put(key, colData);
				}
				// Add the populated tree map to the list and increment
				// the index
				gobjResults.add(index++, lobjMap);
			}
			lintRowCount = index;
			// Runs from the constructor while the name list is still empty, so names are added
			// once.
			addColumnNames();
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Holds one cell: the column name from the metadata and the value read with getString.
	 */
	class ColumnData {
		String lstrColumnName;
		String lstrColumnValue;
	}

	/**
	 * Will return the current class name.
	 * 
	 * @return The current class name.
	 */
	private String getClassName() {
		return this.getClass().getName();
	}

}
