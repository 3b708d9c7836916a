/*
 * Exports database rows as an XML-style text file. openFile opens a UTF-8 writer and writes a
 * header. printTable (or writeRows) writes one table element per call: its name, key columns,
 * column names and the rows that pass the submitOption filter. closeFile flushes and closes. Rows
 * are fetched by getEntries through the template, or by getAnnotationsSql and
 * getEntriesForAnnotations through plain JDBC; both give a list of bean arrays, one bean per
 * column, with dates formatted and XML special characters escaped. The writer, the row list and
 * submitOption are shared instance state, so openFile must come before any writing and closeFile
 * last.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.ExportingDAO;
import com.vallaza.domain.impl.ProductFamilyVersionBean;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.services.impl.ExportingServiceImpl;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class ExportingDAOImpl implements ExportingDAO {

	private AMJdbcTemplate amJdbcTemplate;
	/**
	 * Set only by openFile; until then fprintln and closeFile throw NullPointerException, since
	 * they catch only IOException.
	 */
	protected OutputStreamWriter bw = null;
	public static final String DATE_FORMAT = "dd-MMM-yyyy";
	private int homePlatformId;
	/**
	 * Row filter read by isIdValid: 3 keeps every row, 1 and 2 keep subsets, and any other value
	 * keeps none.
	 */
	private int submitOption;
	/**
	 * Replaced by a new list at the start of each fetch, so a list returned earlier is not cleared
	 * by a later fetch.
	 */
	private List pfvFinalList;
	private String lstrSql = "";
	private static final Log logger = LogFactory.getLog(ExportingServiceImpl.class);

	/**
	 * @return the amJdbcTemplate
	 */
	public AMJdbcTemplate getAmJdbcTemplate() {
		return this.amJdbcTemplate;
	}

	/**
	 * @param amJdbcTemplate
	 *            the amJdbcTemplate to set
	 */
	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int platformId) {
		homePlatformId = platformId;
	}

	/**
	 * Runs the statement through the template with the home platform id. The row mapper appends
	 * one bean array per row to pfvFinalList, and that list, not the template's own result, is
	 * returned.
	 */
	public List getEntries(String statement, Object[] params) throws Exception {
		pfvFinalList = new ArrayList();
		amJdbcTemplate.query(statement, getHomePlatformId(), params, new RowMapper() {
			ResultSetMetaData rsmd = null;
			ProductFamilyVersionBean[] lstrarrRow = null;

			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				// The mapper object lives for the whole query, so the metadata is read on the
				// first row and reused for the rest.
				if (rsmd == null) {
					rsmd = rs.getMetaData();

				}
				// A new array per row is required because each array is stored in the list;
				// reusing one would make every entry the same row.
				lstrarrRow = new ProductFamilyVersionBean[rsmd.getColumnCount()];
				ProductFamilyVersionBean pfvBean = null;
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					try {
						Object lobj = rs.getObject(i);
						pfvBean = new ProductFamilyVersionBean();
						pfvBean.setColumnName(rsmd.getColumnName(i));
						// Date-typed values use DATE_FORMAT (day, short month name, four-digit
						// year); everything else goes through String.valueOf, so SQL NULL becomes
						// the text "null".
						if (lobj instanceof java.util.Date) {
							pfvBean.setColumnValue(getFormattedDate(DATE_FORMAT, (java.util.Date) lobj));
						} else if (lobj instanceof java.sql.Timestamp) {
							pfvBean.setColumnValue(getFormattedDate(DATE_FORMAT, new java.util.Date(((java.sql.Timestamp) lobj).getTime())));
						} else
							pfvBean.setColumnValue(String.valueOf(lobj));

						// The ampersand must be escaped first, or the entities added below would
						// be escaped again: "a<b & c" becomes "a&lt;b &amp; c", but doing "<"
						// first would give "&amp;lt;".
						pfvBean.setColumnValue(replaceAll(pfvBean.getColumnValue(), "&", "&amp;"));
						pfvBean.setColumnValue(replaceAll(pfvBean.getColumnValue(), "<", "&lt;"));
						pfvBean.setColumnValue(replaceAll(pfvBean.getColumnValue(), ">", "&gt;"));
						pfvBean.setColumnValue(replaceAll(pfvBean.getColumnValue(), "\"", "&quot;"));
						// After all five replacements, It's "x" is stored as It&apos;s
						// &quot;x&quot;.
						pfvBean.setColumnValue(replaceAll(pfvBean.getColumnValue(), "'", "&apos;"));

						// If any step above throws, the error is printed and this slot stays null;
						// printTable then fails on that row and returns null for the table.
						lstrarrRow[i - 1] = pfvBean;
					} catch (org.springframework.dao.EmptyResultDataAccessException erdae) {
						erdae.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				pfvFinalList.add(lstrarrRow);
				// The returned bean is the last column's (null for zero columns) and lands only in
				// the template's result, which getEntries ignores.
				return pfvBean;
			}
		});
		return pfvFinalList;

	}

	/**
	 * Creates or overwrites the file. Both header lines use the same timestamp, so year and
	 * creation time agree. Any exception is printed and false is returned, leaving bw unset if the
	 * stream could not be opened.
	 */
	public boolean openFile(String fileName) {
		try {
			bw = new OutputStreamWriter(new FileOutputStream(fileName),"UTF-8");
			java.util.Date curDate = new java.util.Date();
			fprintln("<!-- (c) Copyright " + getFormattedDate("yyyy", curDate) + " Example Corp. All rights reserved. -->");
			fprintln("<!-- File Created " + getFormattedDate("yyyy-MM-dd HH:mm:ss", curDate) + " -->");

			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Always appends a bare "\n", whatever the platform; write errors are printed and not reported
	 * to the caller.
	 */
	public void fprintln(String tag) {
		try {
			bw.write(tag + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new SimpleDateFormat per call means no formatter state is shared between calls; month
	 * names follow the default locale.
	 */
	public String getFormattedDate(String pattern, java.util.Date date)
			throws Exception {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		formatter.applyPattern(pattern);
		return formatter.format(date);

	}

	/**
	 * False only when printTable caught an exception and returned null; the column value it
	 * returns otherwise is ignored.
	 */
	public boolean writeRows(String tableName, String keyName, List larrPFV) {

		if (printTable(tableName, keyName, null, larrPFV) == null) {
			return false;
		}

		return true;
	}

	/**
	 * WHERE 1=2 matches no rows but still yields metadata, so this gives one name-only bean per
	 * column of the table. Errors are logged and rethrown, and the finally block closes
	 * everything.
	 */
	private ProductFamilyVersionBean[] getColumnNames(String table) throws Exception {
		ProductFamilyVersionBean[] columnsList = null;
		Connection conn = null;
		Statement ps = null;
		ResultSet rs = null;

		try {
			conn = amJdbcTemplate.getDataSource().getConnection();
			ps = conn.createStatement();
			rs = ps.executeQuery("SELECT * FROM " + table + " WHERE 1=2");
			ResultSetMetaData rsmd = rs.getMetaData();
			ProductFamilyVersionBean bean = null;
			columnsList = new ProductFamilyVersionBean[rsmd.getColumnCount()];
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				bean = new ProductFamilyVersionBean();
				bean.setColumnName(rsmd.getColumnName(i));
				columnsList[i - 1] = bean;
			}
			return columnsList;
		} catch (Exception e) {
			logger.error("Exception in fetching column names " + e.getMessage());
			throw e;
		} finally {
			closeQuietly(rs, ps, conn);
		}

	}

	/**
	 * Writes one table element: tnam, key_columns, the cnam headings and one r element of c values
	 * per kept row. Returns the istrColToReturn value from the last row having that column, "" if
	 * none does, or null when an exception is caught; in that case what was already written stays
	 * in the file with no closing table tag.
	 */
	public String printTable(String istrTableName, String istrKeyColumns,
			String istrColToReturn, List larrPFV) {
		String colValue = "";
		ResultSet rs = null;
		int rowCounter = 0;
		try {

			fprintln(tagStart("table"));
			// Print the table name and primary keys
			fprintln(tagStart("tnam") + istrTableName
					+ tagEnd("tnam"));
			fprintln(tagStart("key_columns") + istrKeyColumns
					+ tagEnd("key_columns"));

			String lstrColumnXML = "";
			// Get Column names
			ProductFamilyVersionBean[] arrayOfColumns = null;
			// Headings come from the first row when rows exist; with an empty list the table's own
			// columns are read, so an empty table still lists its cnam elements.
			if (larrPFV.size() > 0)
				arrayOfColumns = (ProductFamilyVersionBean[]) (ProductFamilyVersionBean[]) larrPFV.get(0);
			else
				arrayOfColumns = getColumnNames(istrTableName);
			// Print the column headings
			for (int i = 0; i < arrayOfColumns.length; i++) {
				// Headings are joined by newlines, e.g. ID and NAME give <cnam>ID</cnam> and
				// <cnam>NAME</cnam> on two lines, printed as one block.
				if (lstrColumnXML.length() > 0)
					lstrColumnXML += "\n";

				lstrColumnXML += "<cnam>"
						+ arrayOfColumns[i].getColumnName() + "</cnam>";
			}
			fprintln(lstrColumnXML);

			// Print the rows (column and value pair)
			Iterator itValue = larrPFV.iterator();
			ProductFamilyVersionBean[] row = null;
			while (itValue.hasNext()) {
				// The whole row is built as a string first, so a row rejected by the filter leaves
				// nothing in the file.
				String lstrRowData = tagStart("r");
				boolean insertRow = false;
				row = (ProductFamilyVersionBean[]) (ProductFamilyVersionBean[]) itValue.next();
				for (int counter = 0; counter < row.length; counter++) {

					String lstrValue = row[counter].getColumnValue();
					lstrRowData += tagStart("c") + lstrValue
							+ tagEnd("c");
					// Taken from every row, kept or not, so a later row overwrites an earlier
					// value.
					if (istrColToReturn != null
							&& row[counter].getColumnName()
									.equalsIgnoreCase(istrColToReturn)) {
						colValue = lstrValue;
					}

					// For these two tables the ORIGIN value decides. For all others it is the
					// column whose name equals the whole istrKeyColumns string, so a key list
					// naming several columns selects no column and writes no row.
					if (istrTableName.equalsIgnoreCase("AM_META_SQL_STATEMENTS")
							|| istrTableName
									.equalsIgnoreCase("AM_META_APPLICATION_TABLES")) {
						if (row[counter].getColumnName().equalsIgnoreCase(
								"ORIGIN")
								&& isIdValid(lstrValue, true))
							insertRow = true;
					} else {
						// The key value is parsed as a long; a non-numeric value such as "null"
						// throws, which ends the table and returns null.
						if (row[counter].getColumnName().equalsIgnoreCase(
								istrKeyColumns)
								&& isIdValid(lstrValue, false))
							insertRow = true;
					}
				}
				lstrRowData += tagEnd("r");
				if (insertRow) {
					fprintln(lstrRowData);
				}
			}
			fprintln(tagEnd("table"));

		} catch (Exception e) {
			logger.error("Exception in getEntries method: " + e.getMessage());
			return null;
		}
		return colValue;

	}

	/**
	 * Id mode: option 3 keeps any row, 1 keeps ids above zero and 2 ids below zero, so id "0" is
	 * kept only under 3. Origin mode: 1 keeps exactly "0" and 2 keeps anything else. E.g. option 2
	 * keeps id "-15" and drops "7". In id mode the string is parsed before the option is checked,
	 * so a non-numeric id throws even under option 3.
	 */
	private boolean isIdValid(String istrId, boolean origin) {
		boolean isValid = true;
		if (!origin) {
			long lintId = Long.parseLong(istrId);
			if (submitOption == 3)
				return true;
			if (submitOption == 1 && lintId > 0)
				return true;

			if (submitOption == 2 && lintId < 0)
				return true;

			isValid = false;
		} else {

			if (submitOption == 3)
				return true;
			if (submitOption == 1 && istrId.equals("0"))
				return true;

			if (submitOption == 2 && !istrId.equals("0"))
				return true;
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Close runs in finally so the file is released even if flush fails.
	 */
	public void closeFile() {
		try {
			try {
				bw.flush();
			} finally {
				bw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public int getSubmitOption() {
		return submitOption;
	}

	public void setSubmitOption(int submitOption) {
		this.submitOption = submitOption;
	}

	/**
	 * Writes one pfvId element on its own line, outside any table element.
	 */
	public void writePFVData(long pfvId) {

		fprintln(tagStart("pfvId") + pfvId + tagEnd("pfvId"));
	}

	public String tagStart(String tag) {
		return "<" + tag + ">";
	}

	public String tagEnd(String tag) {
		return "</" + tag + ">";
	}

	/**
	 * Given a string, replaces every occurrence of oldText with newText.
	 */
	public static String replaceAll(String istrOriginalString, String oldText,
			String newText) {

		// Check if the text to be searched even exists in the string
		if (istrOriginalString.indexOf(oldText) == -1) {
			return istrOriginalString;
		}

		StringBuffer lobjSb = new StringBuffer();

		// Each pass copies the text before the first match plus newText, then continues after the
		// match, so inserted text is never searched again. E.g. "a&b" with "&" to "&amp;": the
		// pass appends "a&amp;" and leaves "b", which the final append adds.
		while (istrOriginalString.indexOf(oldText) != -1) {
			lobjSb.append(istrOriginalString.substring(0,
					istrOriginalString.indexOf(oldText))
					+ newText);

			istrOriginalString = istrOriginalString
					.substring(istrOriginalString.indexOf(oldText)
							+ oldText.length());
		}

		lobjSb.append(istrOriginalString);

		return lobjSb.toString();
	}

	/**
	 * Builds a UNION of annotation selects, one per table. Each is limited by PARENT_TABLE_NAME
	 * and a PARENT_ID condition chosen by table name, and the result is run with the collected
	 * parameters. The arrays are paired by index; if their lengths differ, no SQL is built and an
	 * empty statement is passed on.
	 */
	public List getAnnotationsSql(String[] iarrTableNames,
			String[] iarrIdFields, String pfvId, long pfId) throws Exception {
		String lstrSql = "";
		// Values are added in the same order as their ? markers, two per table: e.g.
		// AM_PRODUCT_FAMILY then AM_LOVS gives [AM_PRODUCT_FAMILY, pfId, AM_LOVS, pfvId].
		List<Object> lparams = new ArrayList<Object>();
		// Build a UNION of annotation queries, one per table, restricted to
		// the parent rows of the given product family / version
		if (iarrTableNames.length == iarrIdFields.length) {
			for (int i = 0; i < iarrTableNames.length; i++) {
				if (i != 0) {
					lstrSql += " UNION ";
				}
				lstrSql += amJdbcTemplate.getStatement(
						"EXPORT#ANNOTATIONS#SELECT",
						getHomePlatformId());
				lstrSql += " WHERE PARENT_TABLE_NAME = ?";
				lparams.add(iarrTableNames[i]);
				if (iarrTableNames[i].equalsIgnoreCase("AM_PRODUCT_FAMILY")) {
					lstrSql += " AND PARENT_ID = ?";
					lparams.add(Long.valueOf(pfId));
				} else if (iarrTableNames[i].equalsIgnoreCase("AM_PRODUCT_FAMILY_VERSIONS")) {
					lstrSql += " AND PARENT_ID = ?";
					// pfvId is bound as the String it came in as, pfId as a Long.
					lparams.add(pfvId);
				} else if (iarrTableNames[i].equalsIgnoreCase("AM_SECURITY_ELEMENT_TYPES")) {
					// The id field name goes into the SQL text; only the family id is bound.
					lstrSql += " AND PARENT_ID IN (SELECT " + iarrIdFields[i]
							+ " FROM AM_SECURITY_ELEMENT_TYPES WHERE "
							+ "PRODUCT_FAMILY_ID = ?)";
					lparams.add(Long.valueOf(pfId));
				} else if (iarrTableNames[i].equals("AM_LOV_COLUMNS")
						|| iarrTableNames[i].equals("AM_LOV_TABLES")) {
					// The LOV tables are matched case-sensitively, unlike the tables above, and
					// are reached through the AM_LOVS rows of this version.
					lstrSql += " AND PARENT_ID IN (SELECT "
							+ iarrIdFields[i]
							+ " FROM "
							+ iarrTableNames[i]
							+ " WHERE LOV_ID IN (SELECT LOV_ID FROM AM_LOVS "
							+ " WHERE PRODUCT_FAMILY_VERSION_ID = ?"
							+ " ))";
					lparams.add(pfvId);
				} else {
					// Every other table is expected to have a PRODUCT_FAMILY_VERSION_ID column.
					lstrSql += " AND PARENT_ID IN (SELECT " + iarrIdFields[i]
							+ " FROM " + iarrTableNames[i]
							+ " WHERE PRODUCT_FAMILY_VERSION_ID = ?"
							+ " )";
					lparams.add(pfvId);
				}
			}
		}
		List retList = getEntriesForAnnotations(lstrSql, lparams.toArray());

		return retList;
	}

	/**
	 * Runs a statement that has no ? markers.
	 */
	public List getEntriesForAnnotations(String statement) throws Exception {
		return getEntriesForAnnotations(statement, new Object[0]);
	}

	/**
	 * Same row mapping as getEntries, but over a prepared statement on a connection taken straight
	 * from the data source. Query errors propagate, and the finally block closes the result set,
	 * statement and connection.
	 */
	private List getEntriesForAnnotations(String statement, Object[] params) throws Exception {
		pfvFinalList = new ArrayList();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		conn = amJdbcTemplate.getDataSource().getConnection();
		ps = conn.prepareStatement(statement);
		for (int p = 0; p < params.length; p++) {
			// JDBC parameters are 1-based, so params[0] goes to marker 1.
			ps.setObject(p + 1, params[p]);
		}
		rs = ps.executeQuery();

		ResultSetMetaData rsmd = null;
		ProductFamilyVersionBean[] lstrarrRow = null;

		while (rs.next()) {
			if (rsmd == null) {
				rsmd = rs.getMetaData();

			}
			lstrarrRow = new ProductFamilyVersionBean[rsmd.getColumnCount()];
			ProductFamilyVersionBean pfvBean = null;
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				try {
					Object lobj = rs.getObject(i);
					pfvBean = new ProductFamilyVersionBean();
					pfvBean.setColumnName(rsmd.getColumnName(i));
					if (lobj instanceof java.util.Date) {
						pfvBean.setColumnValue(getFormattedDate(DATE_FORMAT, (java.util.Date) lobj));
					} else if (lobj instanceof java.sql.Timestamp) {
						pfvBean.setColumnValue(getFormattedDate(DATE_FORMAT, new java.util.Date(((java.sql.Timestamp) lobj).getTime())));
					} else
						pfvBean.setColumnValue(String.valueOf(lobj));

					pfvBean.setColumnValue(replaceAll(pfvBean.getColumnValue(), "&", "&amp;"));
					pfvBean.setColumnValue(replaceAll(pfvBean.getColumnValue(), "<", "&lt;"));
					pfvBean.setColumnValue(replaceAll(pfvBean.getColumnValue(), ">", "&gt;"));
					pfvBean.setColumnValue(replaceAll(pfvBean.getColumnValue(), "\"", "&quot;"));
					pfvBean.setColumnValue(replaceAll(pfvBean.getColumnValue(), "'", "&apos;"));

					lstrarrRow[i - 1] = pfvBean;
				} catch (org.springframework.dao.EmptyResultDataAccessException erdae) {
					erdae.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			pfvFinalList.add(lstrarrRow);
		}
		} finally {
			closeQuietly(rs, ps, conn);
		}
		return pfvFinalList;

	}

	/**
	 * Closes in reverse order of opening; each close has its own try, so one failure does not skip
	 * the others.
	 */
	private void closeQuietly(ResultSet rs, Statement st, Connection conn) {
		try {
			if (rs != null)
				rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			if (st != null)
				st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
