package com.vallaza.dao.impl;

import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * When the source and target repositories share a host and port, copies with a single INSERT ...
 * SELECT on the target. Otherwise it falls back to the inherited row-by-row JDBC copy.
 */
public class CopyTableDataForNetezzaAdapterDAOImpl extends CopyTableDataDAOImpl {
	
	public long copyTableDataUsingJDBC(String tableName, String schemaName, List<ColumnBean> columnList, String selectStmt, 
			JdbcTemplate sourceJdbcTemplate, JdbcTemplate targetJdbcTemplate, int sourcePlatformId, int targetPlatformId, 
			int sourceRepId, int targetRepId, String commitIntervalValue, String fetchSizeValue, String insertDOP,
			String dbLinkName, boolean addVallazaLobIdColumnToTarget, boolean commitTransaction, int options) throws Exception{
		
		
		System.out.println("Entering CopyTabledataforNetezza");//$NON-NLS-1$
		boolean canDoInsertAsSelect = false;
		log.info("["+ "copyTableDataForNetezza"+ "] " + "Processing "+ schemaName + "." +  tableName);//$NON-NLS-1$ //$NON-NLS-2$
		
		if(areJdbcTemplatesSame(sourceRepId, targetRepId)){
			canDoInsertAsSelect = canDoInsertAsSelect(columnList);
		}
		log.info("["+ "copyTableDataforNetezza"+ "] " + schemaName + "." +  tableName + " " +"canDoInsertAsSelect" +" = " +canDoInsertAsSelect);//$NON-NLS-1$ //$NON-NLS-2$
		
		/*
		 * 
		 * For canDoInsertAsSelect = false
		 * 
		 * */
		if(canDoInsertAsSelect == false){
			// The fallback passes "1" as the commit interval instead of the caller's
			// commitIntervalValue.
			return super.copyTableDataUsingJDBC( tableName,  schemaName,  columnList,  selectStmt, 
			 sourceJdbcTemplate,  targetJdbcTemplate,  sourcePlatformId,  targetPlatformId, 
			 sourceRepId,  targetRepId,  "1",  fetchSizeValue,  insertDOP,
			 dbLinkName,  addVallazaLobIdColumnToTarget,  commitTransaction, options);
		}
		
		/*
		 * For canDoInsertAsSelect = true
		 * 
		 * */
		
		StringBuffer insertStmtBuffer = new StringBuffer();
		
		insertStmtBuffer.append("INSERT INTO ");
		insertStmtBuffer.append(StringUtil.surroundWithQuotes(schemaName)+ "." +StringUtil.surroundWithQuotes(tableName));
		insertStmtBuffer.append(" (");
		

		
		
		for (ColumnBean columnBean : columnList) {

			
			insertStmtBuffer
			.append(StringUtil.surroundWithQuotes(columnBean
					.getColumnName()));
			
			insertStmtBuffer.append(", ");
		}
		// Removes the comma of the trailing ", " and keeps the space. For example, "A, B, "
		// becomes "A, B ".
		insertStmtBuffer.deleteCharAt(insertStmtBuffer.length() - 2);
		insertStmtBuffer.append(") ");
		
		// selectStmt is appended as given, so its select list must match columnList in count and
		// order.
		insertStmtBuffer.append(selectStmt);
		
		Connection conn = targetJdbcTemplate.getDataSource().getConnection();
		PreparedStatement stmt = null;
		long totalCount = 0;
		long initialCount = 0;
		long insertCount = 0; 
		
		Statement initialCountStmt = null;
		Statement totalCountStmt = null;
		
		
		/*
		 * 
		 * Select Count(*) before the Insert
		 * 
		 * */
		
		StringBuffer countStmtBuffer = new StringBuffer();
		
		countStmtBuffer.append("SELECT COUNT(*) FROM  ");
		countStmtBuffer.append(StringUtil.surroundWithQuotes(schemaName)+ "." +StringUtil.surroundWithQuotes(tableName));
		
		
		// The inserted count is the difference between a COUNT(*) taken before and one taken after
		// the insert, because the insert's own update count is not used. Rows written to the table
		// by others in between are counted too.
		try {

				String countStmt1 = countStmtBuffer.toString();						
				initialCountStmt = conn.createStatement();
				ResultSet rs = initialCountStmt.executeQuery(countStmt1);
				while(rs.next()){
					initialCount =rs.getLong(1);
				}
				if(rs != null){
					rs.close();
				}
		}catch (SQLException sqle) {

			sqle.printStackTrace();
			throw new Exception("SQL exception '"+ sqle.getMessage()+"' occurred while executing statement "+ countStmtBuffer.toString()+ ".");
		}finally {


			if(initialCountStmt != null){
				initialCountStmt.close();
			}
			
			if(conn != null){
				conn.close();
			}
		}
		
		
		
		
		
		try {
				conn = targetJdbcTemplate.getDataSource().getConnection();
				log.info("["+ "copyTableDataforNetezza"+ "] " + insertStmtBuffer.toString());//$NON-NLS-1$ //$NON-NLS-2$
				stmt = conn.prepareStatement(insertStmtBuffer.toString());						
				stmt.execute();
				
				if (commitTransaction == true) {
					log.info("["+ "copyTableDataForNetezza"+ "] " + "COMMITTING IN " + schemaName+ "." +  tableName);//$NON-NLS-1$ //$NON-NLS-2$
					conn.commit();
					
				}

			} catch (SQLException sqle) {
		
				// A failure whose message contains this text is treated as a completed insert
				// whose row count exceeded the int range (over 2,147,483,647 rows). Those rows are
				// kept, and committed when commitTransaction is true, instead of raising an error.
				if(!sqle.getMessage().toString().contains("netezza.update.count.exceed.int.range")) {
					sqle.printStackTrace();
					throw new Exception("SQL exception '"+ sqle.getMessage()+"' occurred while executing statement "+ insertStmtBuffer.toString()+ ".");					
				}
				else{

					log.info("["+ "copyTableDataForNetezza"+ "] " + "The records inserted are more than the allowed in Int variable. Continuing with commit as Insert is complete");//$NON-NLS-1$ //$NON-NLS-2$

					if (commitTransaction == true) {
						log.info("["+ "copyTableDataForNetezza"+ "] " + "COMMITING INSERTS IN  " + schemaName+ "." +  tableName);//$NON-NLS-1$ //$NON-NLS-2$
						conn.commit();
					}
					
				}
			}	catch (Error err){
				// Only an Error triggers a rollback here before it is rethrown.
				try{
					if (conn !=null){
						conn.rollback();
					}
				}catch (Exception e){
					// a failing rollback is ignored so that the original error is rethrown
				}
				throw err;
			}

			finally {

				if(stmt != null){
					stmt.close();
				}
				
				if(conn != null){
					conn.close();
				}
			}
			

			/*
			 * Select after the Insert to calculate the inserted count.
			 * 
			 * */
			
			try {

					
					conn = targetJdbcTemplate.getDataSource().getConnection();
					totalCountStmt = conn.createStatement();
					String countStmt2 = countStmtBuffer.toString();						
					ResultSet rs = totalCountStmt.executeQuery(countStmt2);
					while(rs.next()){
						totalCount =rs.getLong(1);
					}
					if(rs != null){
						rs.close();
					}
					conn.commit();
			}catch (SQLException sqle) {

				sqle.printStackTrace();
				throw new Exception("SQL exception '"+ sqle.getMessage()+"' occurred while executing statement "+ countStmtBuffer.toString()+ ".");
			}finally {


				if(totalCountStmt != null){
					totalCountStmt.close();
				}
				if(conn != null){
					conn.close();
				}
			}
			// For example, 1,000 rows before and 4,500 after gives 3,500.
			insertCount = totalCount - initialCount;
			log.info("["+ "copyTableDataforNetezza"+ "] " + "Insert COUNT " + insertCount);
			return insertCount;
	
		
		
	};
	
	
	/**
	 * Checks whether the table can be copied by insert as select.
	 * Subclasses may override this for specific databases.
	 * 
	 * @param columnList the columns of the table
	 * @return true if insert as select can be used
	 */
	protected boolean canDoInsertAsSelect(List<ColumnBean> columnList) {
		// Always true here; a subclass can return false to force the JDBC fallback.
		boolean canDoInsertAsSelect = true;
		return canDoInsertAsSelect;
	}
	
	public static void main(String args[]) {
		new CopyTableDataForNetezzaAdapterDAOImpl();
		
	}
	
	
	/**
	 * Returns true only when both repositories have HOST and PORT and both are equal as exact
	 * strings. A missing attribute on either side gives false.
	 */
	private boolean areJdbcTemplatesSame(int sourceRepId, int targetRepId) throws Exception{
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		Map<String, String> srcRepAttr = repDAO.getRepositoryAttributeNameValue(sourceRepId);
		Map<String, String> targetRepAttr = repDAO.getRepositoryAttributeNameValue(targetRepId);
		
		String srcHost = srcRepAttr.get("HOST");
		String srcPort = srcRepAttr.get("PORT");
		
		String targetHost = targetRepAttr.get("HOST");
		String targetPort = targetRepAttr.get("PORT");
		
		if(srcHost != null && targetHost != null && srcPort != null && targetPort != null){
		
			if(srcHost.equals(targetHost) && srcPort.equals(targetPort)){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
			
			
	}
/**
 * 
 * Overrides handleType so that NUMERIC and BIGINT values are bound as BigDecimal with
 * trailing zeros stripped, and DOUBLE values are bound as doubles.
 * 
 */
@Override
public void handleType(String tableName, String schemaName,
		List<ColumnBean> columnList, PreparedStatement pTargetStmt,
		ResultSet sourceDataResultSet, int columnIndex, int columnType,
		Connection targetConnection, long timeInMillis) throws Exception {
	int parameterIndex = getParameterIndex(columnList, columnIndex);
	// Each case checks getObject for null first, because getDouble and similar getters do not
	// report SQL NULL. For NUMERIC and BIGINT, stripTrailingZeros keeps the value but may change
	// the scale, so 1500 binds as 1.5E+3.
	switch (columnType) {
	case Types.DOUBLE:{
		if (sourceDataResultSet.getObject(columnIndex) == null) {
			pTargetStmt.setNull(parameterIndex, columnType);
		} else {
			pTargetStmt.setDouble(parameterIndex, sourceDataResultSet.getDouble(columnIndex));

		}
		break;
	}
	case Types.NUMERIC:
	case Types.BIGINT:
	
		if (sourceDataResultSet.getObject(columnIndex) == null) {
			pTargetStmt.setNull(parameterIndex, columnType);
		} else {
			pTargetStmt.setBigDecimal(parameterIndex, sourceDataResultSet.getBigDecimal(columnIndex).stripTrailingZeros() );
		}
break;
	default:
		super.handleType(tableName, schemaName, columnList, pTargetStmt,
				sourceDataResultSet, columnIndex, columnType, targetConnection,
				timeInMillis);
		break;
	}
	
}
}
