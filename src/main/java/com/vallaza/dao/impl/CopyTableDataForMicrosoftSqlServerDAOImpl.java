package com.vallaza.dao.impl;

import java.util.Base64;
import com.vallaza.dao.DBUtilsDAO;
import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.JdbcTemplateFactory;
import com.vallaza.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;


/**
 * Copies table data for Microsoft SQL Server, with SQL Server specific
 * type handling.
 */
public class CopyTableDataForMicrosoftSqlServerDAOImpl extends CopyTableDataDAOImpl {
	/**
	 * Prefix of the statement that allows explicit values in an identity column; joined with the
	 * schema, the dot, the table name and ON or OFF, schema "sales.dbo" and table "Orders" give
	 * "SET IDENTITY_INSERT  sales.dbo.Orders ON ".
	 */
	public static final String IDENTITY_INSERT =  "SET IDENTITY_INSERT  ";
	public static final String ON = " ON ";
	public static final String OFF = " OFF ";
	/**
	 * Separator between schema and table name, and also the marker used to cut the database part
	 * out of a "database.schema" name.
	 */
	public static final String DOT = ".";

	/**
	 * Handles data types for Microsoft SQLServer specifically
	 * @param tableName
	 * @param schemaName
	 * @param columnList
	 * @param pTargetStmt
	 * @param sourceDataResultSet
	 * @param columnIndex
	 * @param columnType
	 * @param pstmtColumnIndex
	 * @param targetConnection
	 * @param timeInMillis
	 * @return pstmtColumnIndex
	 * @throws Exception
	 */
	public int handleType(String tableName, String schemaName, List<ColumnBean> columnList, PreparedStatement pTargetStmt,
			ResultSet sourceDataResultSet, int columnIndex, int columnType, int pstmtColumnIndex, 
			Connection targetConnection, long timeInMillis) throws Exception{

		// The result-set column at position columnIndex is matched to the ColumnBean at
		// columnIndex - 1, so the list must be in the same order as the SELECT's columns; a
		// shorter list throws IndexOutOfBoundsException.
		ColumnBean columnBean = (ColumnBean) columnList.get(columnIndex-1);
		
		// The outer switch takes large binary and character types first, and every other type goes
		// to the nested switch. The return value is the next free placeholder, so binding three
		// columns from placeholder 1 returns 4 unless a column was skipped.
		switch (columnType)	{
		// Long binary and BLOB columns are read through the Blob interface
		case Types.LONGVARBINARY:	
		case Types.BLOB: {
			// For a declared VARBINARY type the bytes are copied one at a time into a
			// StringBuffer, each cast to a char from 0 to 255, and turned back into bytes with
			// ISO-8859-1, which maps each such char to the same byte: 0xE9 is read as 233, held as
			// U+00E9 and written back as 0xE9.
			if (columnBean.getColumnType().toUpperCase().contains("VARBINARY")) {
				Blob blobData = sourceDataResultSet.getBlob(columnIndex);
				if (blobData != null) {
					BufferedInputStream is = new BufferedInputStream(blobData.getBinaryStream());
					int data = 0;
					StringBuffer sb = new StringBuffer();
					while ((data = is.read()) != -1) {
						sb.append((char)data);
					}
					is.close();
					pTargetStmt.setBytes(pstmtColumnIndex, sb.toString().getBytes(StandardCharsets.ISO_8859_1));
				} else {
					// A null Blob binds SQL NULL typed as VARBINARY.
					pTargetStmt.setNull(pstmtColumnIndex, Types.VARBINARY);
				}
			} else {
				Blob blobData = sourceDataResultSet.getBlob(columnIndex);
				// IMAGE columns are read fully into memory in chunks of up to 1 MiB and bound as a
				// byte array; other declared types pass the source Blob object, possibly null,
				// straight to setBlob.
				if("IMAGE".equalsIgnoreCase(columnBean.getColumnType())) {
					if(blobData!= null) {
						InputStream is = blobData.getBinaryStream();
						BufferedInputStream buffInputStream = new BufferedInputStream(is);
						ByteArrayOutputStream byteArr = new ByteArrayOutputStream();
						
						try {
							int byteCount = 0;
							byte[] bytes = new byte[1024*1024];
							while((byteCount = buffInputStream.read(bytes)) > 0) {
								byteArr.write(bytes, 0, byteCount);
							}
						} finally {
							// The streams are closed in finally even if reading fails; closing a
							// ByteArrayOutputStream has no effect on its contents, so toByteArray
							// still returns the data afterwards.
							if (byteArr!=null ) {
								byteArr.flush();
								byteArr.close();
							}
							if(buffInputStream!= null) {buffInputStream.close();}							
							if(is != null) {is.close();}
						}
						pTargetStmt.setBytes(pstmtColumnIndex, byteArr.toByteArray());
					} else {
						pTargetStmt.setNull(pstmtColumnIndex, Types.BLOB);
					}
				} else {
					pTargetStmt.setBlob(pstmtColumnIndex, blobData);
				}
			}
			// Every branch of this case, null ones included, uses exactly one placeholder for the
			// column.
			pstmtColumnIndex++;
			break;
		}
				// Long character and CLOB columns are read through the Clob interface
				case Types.LONGVARCHAR:
				case Types.CLOB: {
					Clob clob = sourceDataResultSet.getClob(columnIndex);
					// Only declared types containing TEXT, such as TEXT or NTEXT, are read into a
					// string in 1024-char chunks and bound with setString; a null Clob or any
					// other type goes through setClob with the Clob object as it is.
					if (clob != null && columnBean.getColumnType().toUpperCase().contains("TEXT")) {
						BufferedReader reader = null;
						try {
							reader = new BufferedReader(sourceDataResultSet.getClob(columnIndex)
									.getCharacterStream());
							
							char[] charBytes = new char[1024];
							int count = 0;
							StringBuffer sb = new StringBuffer();
							while ((count = reader.read(charBytes)) != -1) {
								sb.append(new String(charBytes, 0, count));
							}
							int length = sb.length();
							pTargetStmt.setString(pstmtColumnIndex, sb.toString());
						} finally {
							if (reader != null) {
								// Closing the reader in finally releases the character stream even
								// when reading or binding throws.
								reader.close();
							}
						}
					} else {
						pTargetStmt.setClob(pstmtColumnIndex, clob);
					}
					
					pstmtColumnIndex++;
					break;
				}
				
			
			default: {
				if (columnBean.isFormulaColumn() && columnBean.isAutoGenerated()) {
					break;
				}
					
				//now handle all other datatypes
					switch(columnType)
					{
						// Primitive getters read a SQL NULL as false or 0, so getObject is checked
						// first and NULL is bound explicitly; SMALLINT, CHAR, INTEGER,
						// FLOAT/DOUBLE and NUMERIC follow the same pattern.
						case Types.BOOLEAN: {
							if(sourceDataResultSet.getObject(columnIndex) == null)
							{	
								pTargetStmt.setNull(pstmtColumnIndex, columnType);
							}
							else
							{	
								pTargetStmt.setBoolean(pstmtColumnIndex, sourceDataResultSet.getBoolean(columnIndex));
							}
							break;
						} 
						case Types.TIME: {
							// The date and time getters return null for SQL NULL and the setters
							// bind that null, so these cases need no separate null check.
							pTargetStmt.setTime(pstmtColumnIndex, sourceDataResultSet.getTime(columnIndex));
							break;
						} 
						case Types.DATE: {
							pTargetStmt.setDate(pstmtColumnIndex, sourceDataResultSet.getDate(columnIndex));
							break;
						} 
						case Types.TIMESTAMP: {
							pTargetStmt.setTimestamp(pstmtColumnIndex, sourceDataResultSet.getTimestamp(columnIndex));
							break;
						}
						case Types.SMALLINT: {
							if(sourceDataResultSet.getObject(columnIndex) == null)
							{	
								pTargetStmt.setNull(pstmtColumnIndex, columnType);
							}
							else
							{	
								pTargetStmt.setShort(pstmtColumnIndex, sourceDataResultSet.getShort(columnIndex));
							}
							break;
						}
						case Types.LONGVARCHAR: {
							if (columnBean.getColumnType() != null
									&& (columnBean.getColumnType().toUpperCase()
											.contains("VARBINARY") || "IMAGE".equalsIgnoreCase(columnBean.getColumnType()))) {
								// now get data as a string and convert base64
								// encoded string back to bytes.
								String data = sourceDataResultSet
										.getString(columnIndex);
								byte[] dataBytes = new byte[0];
								if (data != null && !data.isEmpty()) {
									Base64.Decoder decoder = Base64.getMimeDecoder();
									dataBytes = decoder.decode(data.trim());
									pTargetStmt.setBytes(pstmtColumnIndex, dataBytes);
								} else {
									pTargetStmt.setBytes(pstmtColumnIndex, null);
								}
								
								break;
							}
							if("BINARY".equalsIgnoreCase(columnBean.getColumnType())) {
								byte[] dataBytes = new byte[0];
								String data = sourceDataResultSet
										.getString(columnIndex);
								if (data != null && !data.isEmpty()) {
									dataBytes = Hex.decodeHex(data.toCharArray());
									pTargetStmt.setBytes(pstmtColumnIndex, dataBytes);
								} else {
									pTargetStmt.setBytes(pstmtColumnIndex, null);
								}
								break;
							}
							if(sourceDataResultSet.getObject(columnIndex) == null)
							{	
								pTargetStmt.setString(pstmtColumnIndex, "");
							}
							else
							{	
								pTargetStmt.setString(pstmtColumnIndex, sourceDataResultSet.getString(columnIndex));
							}
							break;
						}
						case Types.CHAR: {
							if(sourceDataResultSet.getObject(columnIndex) == null)
							{	
								pTargetStmt.setNull(pstmtColumnIndex, columnType);
							}
							else
							{	
								pTargetStmt.setString(pstmtColumnIndex, sourceDataResultSet.getString(columnIndex));
							}
							break;
						}
						case Types.NULL: {
							pTargetStmt.setNull(pstmtColumnIndex, Types.NULL);
							break;
						} 
						case Types.VARCHAR: {
							// When the target column is VARBINARY or IMAGE, the source value is
							// Base64 text; the MIME decoder ignores line breaks and other
							// characters outside the alphabet, so wrapped text decodes, e.g.
							// "AQID" becomes the bytes 1, 2, 3. A null or empty string binds null.
							if (columnBean.getColumnType() != null
									&& (columnBean.getColumnType().toUpperCase()
											.contains("VARBINARY") || "IMAGE".equalsIgnoreCase(columnBean.getColumnType()))) {
								// now get data as a string and convert base64
								// encoded string back to bytes.
								String data = sourceDataResultSet
										.getString(columnIndex);
								byte[] dataBytes = new byte[0];
								if (data != null && !data.isEmpty()) {
									Base64.Decoder decoder = Base64.getMimeDecoder();
									dataBytes = decoder.decode(data.trim());
									pTargetStmt.setBytes(pstmtColumnIndex, dataBytes);
								} else {
									pTargetStmt.setBytes(pstmtColumnIndex, null);
								}
								
								break;
							}
							// A BINARY target expects hexadecimal text: "0A1F" decodes to the
							// bytes 0x0A and 0x1F. An odd number of digits or a non-hex character
							// makes Hex.decodeHex throw DecoderException.
							if("BINARY".equalsIgnoreCase(columnBean.getColumnType())) {
								byte[] dataBytes = new byte[0];
								String data = sourceDataResultSet
										.getString(columnIndex);
								if (data != null && !data.isEmpty()) {
									dataBytes = Hex.decodeHex(data.toCharArray());
									pTargetStmt.setBytes(pstmtColumnIndex, dataBytes);
								} else {
									pTargetStmt.setBytes(pstmtColumnIndex, null);
								}
								break;
							}
							// A SQL NULL in a VARCHAR column is bound as an empty string, not as
							// NULL.
							if(sourceDataResultSet.getObject(columnIndex) == null)
							{	
								pTargetStmt.setString(pstmtColumnIndex, "");
								break;
							}
							// TIME columns arrive as strings; look them up by column name
							boolean isTime = false;
							// The result-set column name is looked up in columnList, ignoring case
							// and surrounding spaces, and the value is treated as a time only when
							// that bean's declared type is TIME.
							ResultSetMetaData rsmd = sourceDataResultSet.getMetaData();
							for (int i = 0; i < columnList.size(); i++) {
								ColumnBean column = columnList.get(i);
								if (rsmd.getColumnName(columnIndex).trim().equalsIgnoreCase(column.getColumnName().trim())
										&& column.getColumnType() != null && column.getColumnType().trim().equalsIgnoreCase("TIME")) {
									isTime = true;
									break;
								}
							}
							if (isTime) {
								// drop the fractional seconds before parsing the time
								String timeValue = sourceDataResultSet.getString(columnIndex);
								String[] timeParts = timeValue.split("\\.");
								if (timeParts.length <= 4) {
									if (timeParts.length == 2) {
										timeValue = timeParts[0];
									} else if (timeParts.length > 2) {
										timeValue = timeParts[0] + ":" + timeParts[1] + ":" + timeParts[2];
									}
								}
								Time timeData = Time.valueOf(timeValue);
								pTargetStmt.setTime(pstmtColumnIndex, timeData);
								break;
							}
							pTargetStmt.setString(pstmtColumnIndex, sourceDataResultSet.getString(columnIndex));
							break;
						} 
						case Types.INTEGER: {
							if(sourceDataResultSet.getObject(columnIndex) == null)
							{	
								pTargetStmt.setNull(pstmtColumnIndex, columnType);
							}
							else
							{	
								pTargetStmt.setInt(pstmtColumnIndex, sourceDataResultSet.getInt(columnIndex));
							}
							break;
						}
						case Types.FLOAT: 
						case Types.DOUBLE: {
							if(sourceDataResultSet.getObject(columnIndex) == null)
							{	
								pTargetStmt.setNull(pstmtColumnIndex, columnType);
							}
							else
							{	
								pTargetStmt.setDouble(pstmtColumnIndex, sourceDataResultSet.getDouble(columnIndex));
							}
							break;
						}
						case Types.DECIMAL:{
							if(sourceDataResultSet.getObject(columnIndex) != null) {
								BigDecimal value = (BigDecimal)sourceDataResultSet.getObject(columnIndex);
								// The BigDecimal goes through getNumericValue and is bound as a
								// String, so 12.500 is sent as "12.5" and 100.00 as "100"; a null
								// value is passed to setObject as null.
								pTargetStmt.setObject(pstmtColumnIndex, getNumericValue(""+value));
							} else {
								pTargetStmt.setObject(pstmtColumnIndex, sourceDataResultSet.getObject(columnIndex));
							}
							break;
						}
						case Types.NUMERIC: {
							if(sourceDataResultSet.getObject(columnIndex) == null)
							{	
								pTargetStmt.setNull(pstmtColumnIndex, columnType);
							}
							else
							{	
								pTargetStmt.setObject(pstmtColumnIndex, sourceDataResultSet.getObject(columnIndex));
							}
							break;
						}
						case Types.LONGVARBINARY: 
						case Types.VARBINARY: {
							pTargetStmt.setBytes(pstmtColumnIndex, sourceDataResultSet.getBytes(columnIndex));
							break;
						}
						case Types.BIGINT: {
							// A null from getBigDecimal is passed straight through, so SQL NULL
							// stays NULL.
							pTargetStmt.setBigDecimal(pstmtColumnIndex, sourceDataResultSet.getBigDecimal(columnIndex));
							break;
						}
						
						case Types.BLOB:	{
							String s = "-1";
							Blob blob	= sourceDataResultSet.getBlob(columnIndex);
							if(blob==null) {
								pTargetStmt.setBlob(pstmtColumnIndex, (Blob)null);
							} else {
								pTargetStmt.setBytes(pstmtColumnIndex, s.getBytes());
							}
							break;
						}
						case Types.CLOB:	{
							Clob clob	= sourceDataResultSet.getClob(columnIndex);
							if(clob==null) {
								pTargetStmt.setClob(pstmtColumnIndex, (Clob)null);
							} else {
								pTargetStmt.setString(pstmtColumnIndex, "-1");
							}
							break;
						}
						default: {
							try {
								Object object = sourceDataResultSet.getObject(columnIndex);
							
								if(object == null)
								{	
									// For a null of any other type, the type name given to setNull
									// is qualified by its owner when one is set; owner "dbo" and
									// type "MyType" give "dbo.MyType".
									pTargetStmt.setNull(pstmtColumnIndex, 
												columnType, (columnBean.getColumnTypeOwner() == null)?
												columnBean.getColumnType():(columnBean.getColumnTypeOwner()+"." +columnBean.getColumnType()));
								}
								else
								{	
									pTargetStmt.setObject(pstmtColumnIndex, object);
								}
							} catch(SQLException sqle) {
								// The stack trace is printed before the same exception is
								// rethrown.
								sqle.printStackTrace();
								throw sqle;
							}
								
								break;
							}
						}
						// Every case of the nested switch ends with a break out of it, so each
						// column that reaches this point consumes exactly one placeholder.
						pstmtColumnIndex++;
					}
		}
		return pstmtColumnIndex;
	}
	
	/**
	 * Delegates with commitTransaction set to true.
	 */
	@Override
	public long copyTableDataUsingJDBC(String tableName, String schemaName,
			List<ColumnBean> columnList, String selectStmt,
			JdbcTemplate sourceJdbcTemplate, JdbcTemplate targetJdbcTemplate,
			int sourcePlatformId, int targetPlatformId, int sourceRepId,
			int targetRepId, String commitIntervalValue, String fetchSizeValue,
			String insertDOP, String dbLinkName, boolean addVallazaLobIdColumnToTarget) throws Exception {
		return copyTableDataUsingJDBC(tableName, schemaName, columnList, selectStmt, sourceJdbcTemplate, targetJdbcTemplate, sourcePlatformId, targetPlatformId, sourceRepId,
				targetRepId, commitIntervalValue,  fetchSizeValue, insertDOP,dbLinkName, addVallazaLobIdColumnToTarget , true);
	}
	
	/**
	 * Delegates with options set to 0.
	 */
	@Override
	public long copyTableDataUsingJDBC(String tableName, String schemaName,
			List<ColumnBean> columnList, String selectStmt,
			JdbcTemplate sourceJdbcTemplate, JdbcTemplate targetJdbcTemplate,
			int sourcePlatformId, int targetPlatformId, int sourceRepId,
			int targetRepId, String commitIntervalValue, String fetchSizeValue,
			String insertDOP, String dbLinkName, boolean addVallazaLobIdColumnToTarget, boolean commitTransaction) throws Exception {
		return copyTableDataUsingJDBC(tableName, schemaName, columnList, selectStmt, sourceJdbcTemplate, targetJdbcTemplate, sourcePlatformId, targetPlatformId, sourceRepId,
				targetRepId, commitIntervalValue,  fetchSizeValue, insertDOP,dbLinkName, addVallazaLobIdColumnToTarget , commitTransaction, 0);
	}

	/**
	 * Returns the number of rows inserted, taken from the INSERT ... SELECT update count or summed
	 * from each executed row and batch.
	 */
	@Override
	public long copyTableDataUsingJDBC(String tableName, String schemaName,
			List<ColumnBean> columnList, String selectStmt,
			JdbcTemplate sourceJdbcTemplate, JdbcTemplate targetJdbcTemplate,
			int sourcePlatformId, int targetPlatformId, int sourceRepId,
			int targetRepId, String commitIntervalValue, String fetchSizeValue,
			String insertDOP, String dbLinkName, boolean addVallazaLobIdColumnToTarget, boolean commitTransaction, int options) throws Exception {

		Statement stmtIdentityInsertOn = null;
		Statement stmtIdentityInsertOff = null;
		System.out.println("Invoked copy table data for Microsoft Sql Server for " + tableName);
		// INSERT ... SELECT is chosen when JdbcTemplateFactory judges both templates the same or a
		// non-blank database link name is given; a ClassCastException from that check selects the
		// row-by-row copy.
		boolean canDoInsertAsSelect = true;
		try {
			if(JdbcTemplateFactory.areJdbcTemplateSame(sourceJdbcTemplate, targetJdbcTemplate) ||
					(dbLinkName!=null && dbLinkName.trim().length()!=0))
			{
				canDoInsertAsSelect = true;
			}
			else
			{
				canDoInsertAsSelect = false;
			}
		} catch (ClassCastException cce) {
			canDoInsertAsSelect = false;
		}
		// The INSERT ... SELECT runs under auto-commit, so it cannot be combined with a caller
		// that wants to hold the commit back.
		if(canDoInsertAsSelect == true && commitTransaction == false) {
			throw new RuntimeException("We can't use  dblink  if commit transaction is false, because in SQL Server we can use  Dblink if auto commit is true");
		}
			
		// schemaName is expected as "database.schema"; the part before the first dot names the
		// database whose catalog tables are queried, so "sales.dbo" gives "sales" and then
		// "sales.dbo.syscolumns".
		String schemaNameWOdbo = schemaName;
		if(schemaName.contains(DOT)) {
			schemaNameWOdbo = schemaName.substring(0, schemaName.indexOf(DOT));
		}
		StringBuffer insertStmtBuffer = new StringBuffer();
		// Both default to 5000 rows; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException before any connection is opened.
		int commitInterval = 5000;
		int fetchSize = 5000;
		boolean isIdentity = false;
		int identityStatus = 0;
		int xtype = 0;
		if (commitIntervalValue != null
				&& commitIntervalValue.trim().length() > 0) {
			commitInterval = Integer.parseInt(commitIntervalValue);
		}

		if (fetchSizeValue != null && fetchSizeValue.trim().length() > 0) {
			fetchSize = Integer.parseInt(fetchSizeValue);
		}

		// Zero or a negative interval becomes -1, which means batches are executed only once,
		// after the last row.
		if (commitInterval < 1) {
			commitInterval = -1;
		}
		insertStmtBuffer.append("INSERT INTO ");
		insertStmtBuffer.append(schemaName);
		insertStmtBuffer.append(DOT);
		// The schema is appended as given while the table name goes through
		// StringUtil.surroundWithQuotes; each column name below is wrapped in double quotes.
		insertStmtBuffer.append(StringUtil.surroundWithQuotes(tableName));
		insertStmtBuffer.append("(");

		StringBuffer valuesBuffer = new StringBuffer(" VALUES(");
		for (ColumnBean columnBean : columnList) {

			// Checking for identity column
			String sql = "select SYSCOLS.status from " + schemaNameWOdbo + ".dbo.syscolumns SYSCOLS,"
					+ schemaNameWOdbo+ ".dbo.sysobjects SYSOBJ" + " where SYSCOLS.id = SYSOBJ.id "
					+ " AND SYSCOLS.name = ? "
					+ " AND SYSOBJ.name = ? ";

			// A status of 128 on any column marks the table as having an identity column; the flag
			// is never reset, so one such column is enough. An empty result leaves the flag as it
			// was.
			try {
				identityStatus = targetJdbcTemplate.queryForInt(
						sql, new Object[] { columnBean.getColumnName(),
								tableName });
				if (identityStatus == 128) {
					isIdentity = true;
				}
			} catch (EmptyResultDataAccessException erdae) {
				//do nothing
			}
			// Checking for timestamp column
			String sql2 = "select SYSCOLS.xtype from " + schemaNameWOdbo + ".dbo.syscolumns SYSCOLS,"
					+ schemaNameWOdbo + ".dbo.sysobjects SYSOBJ" + " where SYSCOLS.id = SYSOBJ.id "
					+ " AND SYSCOLS.name = ? "
					+ " AND SYSOBJ.name = ? ";

			try {
				xtype = targetJdbcTemplate.queryForInt(sql2,
						new Object[] { columnBean.getColumnName(), tableName });
				
				// A column whose xtype is 189 is flagged so that handleType skips it. For INSERT
				// ... SELECT it is also cut out of the select list, so that both column lists
				// still line up.
				if (xtype == 189) {
					columnBean.setAutoGenerated(true);
					columnBean.setFormulaColumn(true);
					
					if (canDoInsertAsSelect) {
						log.debug(" Before removing the timestamp column selectStmt = " + selectStmt);
						selectStmt = removeColFromSelectClause(selectStmt, columnBean.getColumnName());
						log.debug(" After removing the timestamp column selectStmt = " + selectStmt);
					}
				}

			} catch (EmptyResultDataAccessException erdae) {
				//do nothing
			}
			// Flagged columns get neither a name in the column list nor a placeholder; every other
			// column adds one of each.
			if (columnBean.isFormulaColumn() && columnBean.isAutoGenerated())
				continue;
			
			insertStmtBuffer.append("\"" + columnBean.getColumnName() + "\"");
															
			insertStmtBuffer.append(",");
			valuesBuffer.append("?,");

		}
		// Drops the trailing comma from both lists, so ("A","B", becomes ("A","B".
		insertStmtBuffer.deleteCharAt(insertStmtBuffer.length() - 1);
		valuesBuffer.deleteCharAt(valuesBuffer.length() - 1);

		Connection sourceConnection = sourceJdbcTemplate.getDataSource()
				.getConnection();
		Connection targetConnection = targetJdbcTemplate.getDataSource()
				.getConnection();

		// Source auto-commit is on while reading and is set back to false in the finally block.
		sourceConnection.setAutoCommit(true);

		PreparedStatement pSourceStmt = null;
		ResultSet sourceDataResultSet = null;
		PreparedStatement pTargetStmt = null;
		long insertCount = 0;
		HashMap<Integer,Long> lstTimeInMillis = new HashMap<Integer,Long>();
		
		try {
			long batchCount = 0;
			System.err.println(selectStmt);

			stmtIdentityInsertOn = null;
			stmtIdentityInsertOff = null;
			// Per JDBC, switching auto-commit on commits any open transaction, so SET
			// IDENTITY_INSERT is executed and committed by itself before the connection returns to
			// manual commit for the inserts.
			if (isIdentity) {
				targetConnection.setAutoCommit(true);
				stmtIdentityInsertOn = targetConnection.createStatement();

				stmtIdentityInsertOn.executeUpdate(IDENTITY_INSERT
						+ schemaName +DOT+ tableName + ON );
				targetConnection.setAutoCommit(false);
			}

			if (canDoInsertAsSelect)
			{
				// Produces INSERT INTO schema.table("A","B") SELECT ..., so the select must yield
				// the same columns in the same order as the column list.
				insertStmtBuffer.append(") " + selectStmt);
				insertCount = copyTableDataUsingJDBCSelectAsInsert(targetConnection, insertStmtBuffer.toString());
			}
			else
			{
				pSourceStmt = sourceConnection.prepareStatement(selectStmt);
				pSourceStmt.setFetchSize(fetchSize);
				sourceDataResultSet = pSourceStmt.executeQuery();
				ResultSetMetaData metaData = sourceDataResultSet.getMetaData();
		
				// Columns that need special handling, or column types not suited to batching, disable batch mode.
				Map<ColumnBean, Integer> specialColumns = getColumnsThatRequireSpecialHandling(columnList, metaData);
				boolean isCleanupRequired = isCleanupRequired(columnList,metaData);
				boolean batchMode = true;
				boolean handleSpecialColumns = false;
				
				// A non-empty special-column map forces one row at a time and turns on
				// VALLAZA_LOB_ID handling; otherwise isBatchModePossible decides. The override in
				// this class returns an empty map.
				if(specialColumns != null && specialColumns.size() > 0) {
					batchMode = false;
					handleSpecialColumns = true;
				} else {
					if((isBatchModePossible(columnList,metaData))==false) {
						batchMode = false;
					}
				}
				
				// An interval of 1 means a commit after every row, so batching is turned off and
				// each row is executed on its own.
				if(commitInterval==1) {
					batchMode = false;
				}
				
				int rowNum = 0;
				String insertStmt = null;
				// The platform-specific DBUtilsDAO is used only to check for, add and drop the
				// VALLAZA_LOB_ID column on the target.
				DBUtilsDAO dbUtilsDAO = (DBUtilsDAO) AMBeanFactory.get("dbUtilsDAO",targetPlatformId);
				// Adds the temporary VALLAZA_LOB_ID column to the target when it is absent,
				// and one more placeholder for it.
				if(handleSpecialColumns && addVallazaLobIdColumnToTarget) {
					boolean columnAlreadyExists = dbUtilsDAO.doesColumnExist("VALLAZA_LOB_ID", tableName,schemaName,targetJdbcTemplate);
					if(columnAlreadyExists == false) {
						dbUtilsDAO.addColumnToTable(tableName,"VALLAZA_LOB_ID","NUMERIC",schemaName,targetJdbcTemplate);
					}
					insertStmtBuffer.append(",");
					insertStmtBuffer.append("VALLAZA_LOB_ID");
					valuesBuffer.append(",?");
				}
				insertStmtBuffer.append(")");
				valuesBuffer.append(")");
				insertStmtBuffer.append(valuesBuffer);
				insertStmt = insertStmtBuffer.toString();
				
				
				// The per-row loop is driven by the result-set column count, not by columnList, so
				// the two must agree.
				int columnCount = metaData.getColumnCount();
				int columnIndex = 1;
				int columnType = 0;
				int pstmtColumnIndex = 1;
				
				// The INSERT is prepared once and reused for every row; its placeholders are
				// rebound for each row.
				pTargetStmt = targetConnection.prepareStatement(insertStmt);
				System.err.println(insertStmt);
				long timeInMillis = 0;
				while (sourceDataResultSet.next()) {
					// Maps each column index to the timestamp taken for that column in this row.
					// lstTimeInMillis gathers the same entries across rows until the next cleanup;
					// keyed by column index, it keeps only the latest timestamp per column.
					HashMap<Integer,Long> mpColumnIndexFileName = new HashMap<Integer,Long>();
					columnIndex = 1;
					pstmtColumnIndex = 1;
					for (columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
						columnType = metaData.getColumnType(columnIndex);
						System.out.println("column name is " + metaData.getColumnName(columnIndex));
						// A fresh timestamp is taken for each column and handed to handleType
						// together with the running placeholder index, which handleType returns
						// advanced.
						timeInMillis = Calendar.getInstance().getTimeInMillis();
						if(isCleanupRequired) {
							lstTimeInMillis.put(columnIndex, timeInMillis);
							mpColumnIndexFileName.put(columnIndex, timeInMillis);
						}
						pstmtColumnIndex = handleType(tableName,schemaName,columnList,pTargetStmt, sourceDataResultSet,columnIndex,
								columnType, pstmtColumnIndex,targetConnection, timeInMillis);
					} 
					
					if(handleSpecialColumns) {
						if(addVallazaLobIdColumnToTarget) {
							rowNum++;
							// After the loop pstmtColumnIndex is the position after the last
							// bound column, the one given to the VALLAZA_LOB_ID placeholder.
							pTargetStmt.setInt(pstmtColumnIndex, rowNum);
						} else {
							// When the column is not added, the row number is read from a
							// VALLAZA_LOB_ID column that the source select must return.
							rowNum = sourceDataResultSet.getInt("VALLAZA_LOB_ID");
						}
					}

					if (batchMode) {
						batchCount++;
						pTargetStmt.addBatch();
						// With the default interval of 5000 and 12001 rows, batches run after rows
						// 5000 and 10000, and the last 2001 rows are sent after the loop; with -1
						// all rows wait for that final flush.
						if (commitInterval > -1 && batchCount == commitInterval) {
							pTargetStmt.executeBatch();
							// canDoInsertAsSelect is false on this branch, so the commit depends
							// only on commitTransaction.
							if (commitTransaction && !canDoInsertAsSelect)
								targetConnection.commit();
							cleanup(tableName, lstTimeInMillis);
							lstTimeInMillis = new HashMap<Integer,Long>();
							insertCount += batchCount;
							batchCount = 0;
						}
					} else {
						// Without batching, the count rises for each executed row; special-column
						// data is then written for the row, passing rowNum, and committed
						// separately.
						pTargetStmt.executeUpdate();
						if (commitTransaction && !canDoInsertAsSelect)
							targetConnection.commit();
						insertCount +=  1;
						if(handleSpecialColumns) {
							handleDataInsertionForSpecialColumnsInsert(tableName,schemaName,rowNum,sourceDataResultSet,metaData,
									specialColumns,targetConnection,mpColumnIndexFileName);
							if (commitTransaction && !canDoInsertAsSelect)
								targetConnection.commit();
						}
						
						cleanup(tableName, lstTimeInMillis);
						lstTimeInMillis = new HashMap<Integer,Long>();
					}
				}

			
				// Sends and counts the rows left over from the last partial batch.
				if (batchMode && batchCount > 0) {
					pTargetStmt.executeBatch();
					if (commitTransaction && !canDoInsertAsSelect)
						targetConnection.commit();
					cleanup(tableName, lstTimeInMillis);
					lstTimeInMillis = new HashMap<Integer,Long>();
					insertCount += batchCount;
				}

				// VALLAZA_LOB_ID is dropped whenever it exists and addVallazaLobIdColumnToTarget
				// is set, whether or not this call added it.
				if (addVallazaLobIdColumnToTarget) {
					boolean columnAlreadyExists = dbUtilsDAO.doesColumnExist("VALLAZA_LOB_ID", tableName, schemaName,
							targetJdbcTemplate);
					if (columnAlreadyExists == true) {

						dbUtilsDAO.dropColumnFromTable(tableName, "VALLAZA_LOB_ID", schemaName, targetJdbcTemplate);
					}
				}
			}
		
		} catch(SQLException sqle) {
			// Only SQLExceptions run cleanup here; other exceptions propagate without it.
			cleanup(tableName, lstTimeInMillis);
			throw sqle;
		} finally {
			try {
				// A failure to restore the source connection's auto-commit is ignored so the
				// remaining cleanup still runs.
				sourceConnection.setAutoCommit(false);
			} catch (SQLException sqle) {
				// we don't care
			}
			// Restores manual commit on the target after an INSERT ... SELECT, including when
			// copyTableDataUsingJDBCSelectAsInsert threw before resetting it itself.
			if (canDoInsertAsSelect)
			{
				targetConnection.setAutoCommit(false);
			}
			// IDENTITY_INSERT is turned off only if it was turned on; switching auto-commit on
			// first commits any work still open on the target.
			if (stmtIdentityInsertOn != null) {
				if (isIdentity) {
					targetConnection.setAutoCommit(true);
					stmtIdentityInsertOff = targetConnection.createStatement();
					stmtIdentityInsertOff
							.executeUpdate(IDENTITY_INSERT
									+ schemaName +DOT+ tableName
									+ OFF);
					targetConnection.setAutoCommit(false);
				}
			}
			if (sourceDataResultSet != null)
				sourceDataResultSet.close();

			if (stmtIdentityInsertOff != null)
				stmtIdentityInsertOff.close();
			if (stmtIdentityInsertOn != null)
				stmtIdentityInsertOn.close();
			if (pSourceStmt != null)
				pSourceStmt.close();
			if (pTargetStmt != null)
				pTargetStmt.close();
			sourceConnection.close();
			targetConnection.close();
		}

		return insertCount;

	}

	
	/**
	 * Runs the INSERT ... SELECT statement with auto commit switched on.
	 * @param targetConnection
	 * @param insertStmt
	 * @return number of inserted rows
	 * @throws Exception
	 */
	public long copyTableDataUsingJDBCSelectAsInsert(Connection targetConnection, String insertStmt) throws Exception {

		// Auto-commit is switched on so the single INSERT ... SELECT commits as soon as it
		// finishes; if it throws, auto-commit is left on and the caller's finally block resets it.
		targetConnection.setAutoCommit(true);

		PreparedStatement pTargetStmt = targetConnection.prepareStatement(insertStmt);

		long count;
		try {
			// For an INSERT, the update count is the number of rows inserted.
			count = pTargetStmt.executeUpdate();
		} finally {
			pTargetStmt.close();
		}
		targetConnection.setAutoCommit(false);

		return count;
	}
	
	@Override
	protected Map<ColumnBean, Integer> getColumnsThatRequireSpecialHandling(List<ColumnBean> columnList,
			ResultSetMetaData metaData) throws Exception {
		// The returned map is empty, so with this override copyTableDataUsingJDBC keeps
		// VALLAZA_LOB_ID handling off and leaves batching to isBatchModePossible.
		Map<ColumnBean, Integer> specialColumns = new HashMap<ColumnBean, Integer>();
		int columnIndex = 1;
		// no column type needs special handling for SQL Server
		for (columnIndex = 1; columnIndex <= metaData.getColumnCount(); columnIndex++) {
			metaData.getColumnType(columnIndex);
		}
		return specialColumns;
	}

	/**
	 * Edits only the select list, the text before the first " FROM ", and keeps the rest. The
	 * pattern takes an optional comma, spaces, qualifier and quote characters, the name at word
	 * boundaries and an optional closing quote, so SELECT "ID", "TS" FROM t with TS becomes SELECT
	 * "ID"  FROM t. If there is no " FROM " or no such name, the text is returned unchanged.
	 */
	private String removeColFromSelectClause(String stmt, String unWantedCol) {
		if ((stmt.indexOf(" FROM ") != -1) && stmt.contains(unWantedCol)) {
			String stmt1 = stmt.substring(0, stmt.indexOf(" FROM "));
			String stmt2 = stmt.substring(stmt.indexOf(" FROM "));
			String regex = ",?\\s*[\\w*\\.\"]*\\b" + unWantedCol + "\\b[\"]?";
			stmt1 = stmt1.replaceAll(regex, " ");
			return stmt1 + stmt2;
		} else {
			return stmt;
		}
	}
	
	/**
	 * Drops trailing zeros and writes the value without an exponent: "12.500" gives "12.5", and
	 * "100.00" gives "100" because stripTrailingZeros yields 1E+2 and toPlainString expands it. An
	 * empty string is returned as is; other non-numeric text makes new BigDecimal throw
	 * NumberFormatException.
	 */
	private String getNumericValue(String s) {
		if("".equalsIgnoreCase(s)) return s;
		String result = "";
		
		String result1 = "";
		String finalResult = "";
		BigDecimal bd = new BigDecimal(s);
		if(bd!=null) {
			bd = bd.stripTrailingZeros();
			result = bd.toPlainString();
		}
		if(result.indexOf(".")>-1) {
			result1 = result.substring(result.indexOf(".")+1);
			if(result1.matches("[0]*")) {
				finalResult = "0";
			} else {
				finalResult = result;
			}
		} else {
			finalResult = result;
		}
		return finalResult;
	}
	

}
