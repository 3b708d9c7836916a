/*
 * Specializes the generic table copy for Teradata. When source and target templates are the same,
 * copyTableDataUsingJDBC builds one INSERT ... SELECT from the column list and the given select
 * text, runs it on a target connection and commits; otherwise it delegates to the parent.
 * handleType binds each fetched column value to the insert by JDBC type, buffering LOB content in
 * memory and rebuilding dot-separated TIME strings. doesSpecialColumnExist reports no special
 * columns for any list.
 */
package com.vallaza.dao.impl;

import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.jdbc.JdbcTemplateFactory;
import com.vallaza.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

public class CopyTableDataForTeradataDAOImpl extends CopyTableDataDAOImpl {
	
	@Override
	public long copyTableDataUsingJDBC(String tableName, String schemaName, List<ColumnBean> columnList, String selectStmt, JdbcTemplate sourceJdbcTemplate, JdbcTemplate targetJdbcTemplate,
			int sourcePlatformId, int targetPlatformId, int sourceRepId, int targetRepId, String commitIntervalValue, String fetchSizeValue, String insertDOP, String dbLinkName, boolean addVallazaLobIdColumnToTarget, boolean commitTransaction, int options) throws Exception {
		// Only identical source and target templates can share one SQL statement; different ones
		// go through the parent's implementation.
		if (!JdbcTemplateFactory.areJdbcTemplateSame(sourceJdbcTemplate, targetJdbcTemplate)) {
			return super.copyTableDataUsingJDBC(tableName, schemaName, columnList, selectStmt, sourceJdbcTemplate, targetJdbcTemplate, sourcePlatformId, targetPlatformId, sourceRepId, targetRepId, commitIntervalValue, fetchSizeValue, insertDOP, dbLinkName, addVallazaLobIdColumnToTarget, commitTransaction, options);
		}
		
		// Source and target are the same database: copy with a single INSERT ... SELECT
		StringBuffer insertStmtBuffer = new StringBuffer();
		insertStmtBuffer.append("INSERT INTO ");
		// The schema name is appended as given, while the table name goes through
		// surroundWithQuotes and each column below is wrapped in double quotes.
		insertStmtBuffer.append(schemaName + "." + StringUtil.surroundWithQuotes(tableName)); 
		insertStmtBuffer.append(" (");
		for (ColumnBean columnBean : columnList) {
			// VALLAZA_JOB_ID is listed only when the select text contains it, so the insert
			// column list lines up with the select list.
			if ("VALLAZA_JOB_ID".equals(columnBean.getColumnName())) {
				if (selectStmt.contains("VALLAZA_JOB_ID")) {
					insertStmtBuffer.append("\"");
					insertStmtBuffer.append(columnBean.getColumnName());
					insertStmtBuffer.append("\"");
					insertStmtBuffer.append(", ");
				}
			} else {
				insertStmtBuffer.append("\"");
				insertStmtBuffer.append(columnBean.getColumnName());
				insertStmtBuffer.append("\"");
				insertStmtBuffer.append(", ");
			}
		}
		// Removes the comma of the last ", " pair, leaving a space before the closing parenthesis:
		// columns A and B give ("A", "B" ) followed by the select text. This relies on at least
		// one column having been appended.
		insertStmtBuffer.deleteCharAt(insertStmtBuffer.length() - 2);
		insertStmtBuffer.append(") ");
		insertStmtBuffer.append(selectStmt);
		
		Connection conn = null;
		Statement stmt = null;
		long updateRowcount = 0l;
		try {
			conn = targetJdbcTemplate.getDataSource().getConnection();
			stmt = conn.createStatement();
			updateRowcount = stmt.executeUpdate(insertStmtBuffer.toString());
			// Commits on the connection taken directly from the data source, not through the
			// template.
			conn.commit();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			
			// A failure while closing the connection is swallowed so it cannot replace the row
			// count or an exception from the insert.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException sqle) {
				
			}
		}
		
		return updateRowcount;
	}
	
	@Override
	public boolean doesSpecialColumnExist(List<ColumnBean> columnList) {
		boolean hasSpecialColumn = false;
		// Teradata columns are never treated as special, whatever their types.
		return hasSpecialColumn;
	}
	
	/**
	 * Binds the value at columnIndex in rset to the parameter of that column in pstmt. The
	 * binding method depends on the JDBC type.
	 */
	@Override
	public void handleType(final String tableName, final String schemaName, final List<ColumnBean> columnList, PreparedStatement pstmt, ResultSet rset, int columnIndex, int columnType, Connection targetConnection, long timeInMillis) throws Exception {
		// The placeholder position comes from getParameterIndex rather than being columnIndex
		// itself.
		int parameterIndex = getParameterIndex(columnList, columnIndex);
		// SQL NULLs are bound with the column's JDBC type, except LONGVARCHAR and LONGVARBINARY,
		// which are read only through their streams below and bound as null when the stream is
		// null.
		if (Types.LONGVARCHAR != columnType && Types.LONGVARBINARY != columnType && rset.getObject(columnIndex) == null) {
			pstmt.setNull(parameterIndex, columnType);
			return;
		}
		
		switch (columnType) {
			case Types.BIGINT :
				pstmt.setLong(parameterIndex, rset.getLong(columnIndex));
				break;
			case Types.INTEGER :
			case Types.SMALLINT :
			case Types.TINYINT :
				pstmt.setInt(parameterIndex, rset.getInt(columnIndex));
				break;
			case Types.LONGVARBINARY :
			case Types.BLOB :
				final java.io.InputStream blobInput = rset.getBinaryStream(columnIndex);
				// The whole binary value is buffered so setBinaryStream gets its exact length; a
				// 3-byte value is read in three single-byte calls and bound with length 3.
				List<Byte> bytes = new ArrayList<Byte>();
				int nextByte = 0;

				if (blobInput != null) {
					nextByte = blobInput.read();
					while (nextByte != -1) {
						bytes.add(Byte.valueOf((byte) nextByte));
						nextByte = blobInput.read();
					}

					byte[] inputBytes = new byte[bytes.size()];
					for (int j = 0; j < bytes.size(); j++) {
						inputBytes[j] = bytes.get(j).byteValue();
					}

					ByteArrayInputStream bais = new ByteArrayInputStream(inputBytes);
					pstmt.setBinaryStream(parameterIndex, bais, bytes.size());
				} else {
					pstmt.setNull(parameterIndex, columnType);
				}
				break;
			case Types.CLOB :
			case Types.LONGVARCHAR :
				java.io.Reader clobReader = rset.getCharacterStream(columnIndex);
				// The character content is gathered into one string so its length can be passed to
				// setCharacterStream; an empty stream binds an empty string of length 0.
				String clobContent = "";
				if (clobReader != null) {
					int charRead = clobReader.read();
					while (charRead != -1) {
						clobContent = clobContent + (char) charRead;
						charRead = clobReader.read();
					}
					int clobSize = clobContent.length();
					StringReader reader2 = new StringReader(clobContent);
					pstmt.setCharacterStream(parameterIndex, reader2, clobSize);
				} else {
					pstmt.setNull(parameterIndex, columnType);
				}
				break;
			case Types.CHAR :
			case Types.VARCHAR :
				if (rset.getObject(columnIndex) == null) {
					pstmt.setNull(parameterIndex, columnType);
				} else {
					
					boolean isTime = false;
					final ResultSetMetaData rsmd = rset.getMetaData();
					// A column counts as TIME only when the result-set column name matches a
					// columnList entry by trimmed, case-insensitive name and that entry's declared
					// type is TIME.
					for (int i = 0; i < columnList.size(); i++) {
						final ColumnBean c = columnList.get(i);
						if (rsmd.getColumnName(columnIndex).trim().equalsIgnoreCase(c.getColumnName().trim()) && c.getColumnType() != null && c.getColumnType().trim().equalsIgnoreCase("TIME")) {
							isTime = true;
							break;
						}
					}
					if (isTime) {
						// TIME values delivered as dot-separated strings are rebuilt as hh:mm:ss
						String timeValue = rset.getString(columnIndex);
						String[] timeParts = timeValue.split("\\.");
						if (timeParts.length >= 3 && timeParts.length <= 4) {
							timeValue = timeParts[0] + ":" + timeParts[1] + ":" + timeParts[2];
						}
						java.sql.Time jsqlT = java.sql.Time.valueOf(timeValue);
						pstmt.setTime(parameterIndex, jsqlT);
					} else {
						pstmt.setString(parameterIndex, rset.getString(columnIndex));
					}
				}
				break;
			case Types.NUMERIC :
			case Types.DECIMAL :
				pstmt.setBigDecimal(parameterIndex, rset.getBigDecimal(columnIndex));
				break;
			case Types.FLOAT :
				pstmt.setDouble(parameterIndex, rset.getDouble(columnIndex));
				break;
			// DATE and TIME columns are also bound as timestamps, so all three types reach the
			// driver as full date-time values.
			case Types.DATE :
			case Types.TIME :
			case Types.TIMESTAMP :
				pstmt.setTimestamp(parameterIndex, rset.getTimestamp(columnIndex));
				break;
			default :
				// Any other JDBC type is copied as whatever object the driver returns.
				pstmt.setObject(parameterIndex, rset.getObject(columnIndex));
				break;
		}
	}
}
