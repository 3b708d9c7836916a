/*
 * Mines catalog metadata from a source database into per-job temporary tables on the repository
 * connection, then moves it into the AM_META_* tables. createTempTables builds the temp tables
 * first. The copy methods fill them through copyDataWithJDBC, which reads from the source
 * JdbcTemplate and batch-inserts on the caller's globalConn. The move methods and later updates
 * then push the rows into the main tables, commit, and finish the constraint links. SQL text is
 * looked up by label, either for the home platform (getStatementForHome) or for the source
 * database type (getStatementForMining). Every temp table name carries jobId, so the same instance
 * must be used from creation through dropTempTables.
 */
package com.vallaza.dao.impl;

import com.vallaza.command.bean.MiningBean;
import com.vallaza.command.bean.MiningParamsBean;
import com.vallaza.dao.MiningDAO;
import com.vallaza.jdbc.AMJdbcTemplate;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Each instance is bound to one jobId and one homePlatformId, fixed in the constructor. Every temp
 * table name and home statement lookup depends on these two values, so one mining run should use a
 * single instance from start to finish.
 */
public class TurboMiningDAOImpl 
{
	/**
	 * These constants are labels, not SQL. getStatementForHome passes each one to
	 * amJdbcTemplate.getStatement together with homePlatformId, which yields SQL text specific to
	 * the repository platform.
	 */
	public static final String CREATE_TABLE_TMP_SCHEMA			= "CREATE#TABLE#TMP#SCHEMA";
	public static final String CREATE_TABLE_TMP_APP				= "CREATE#TABLE#TMP#APP";
	public static final String CREATE_TABLE_TMP_CONS			= "CREATE#TABLE#TMP#CONS";
	public static final String CREATE_TABLE_TMP_CONSCOLS		= "CREATE#TABLE#TMP#CONSCOLS";
	public static final String CREATE_TABLE_TMP_TABLE			= "CREATE#TABLE#TMP#TABLE";
	public static final String CREATE_TABLE_TMP_COLS			= "CREATE#TABLE#TMP#COLS";
	public static final String CREATE_TABLE_TMP_SAP				= "CREATE#TABLE#TMP#SAP";
	public static final String CREATE_FUNC_GETCONCOLS			= "CREATE#FUNC#GETCONCOLS";
	
	public static final String DROP_TABLE_TMP_SCHEMA		= "DROP#TABLE#TMP#SCHEMA";
	public static final String DROP_TABLE_TMP_APP			= "DROP#TABLE#TMP#APP";
	public static final String DROP_TABLE_TMP_CONS			= "DROP#TABLE#TMP#CONS";
	public static final String DROP_TABLE_TMP_CONSCOLS		= "DROP#TABLE#TMP#CONSCOLS";
	public static final String DROP_TABLE_TMP_TABLE			= "DROP#TABLE#TMP#TABLE";
	public static final String DROP_TABLE_TMP_COLS			= "DROP#TABLE#TMP#COLS";
	
	/**
	 * These labels are resolved by getStatementForMining against the source database type rather
	 * than the home platform. Their text uses "?" for the schema list and #pfvId for the version
	 * id, and the copy methods fill both in by plain text replacement.
	 */
	public static final String SELECT_CATALOG_TABLE			= "SELECT#CATALOG#TABLE";
	public static final String SELECT_CATALOG_COLUMN		= "SELECT#CATALOG#COLUMN";
	public static final String SELECT_CATALOG_CONS			= "SELECT#CATALOG#CONS";
	public static final String SELECT_CATALOG_CONSCOLS		= "SELECT#CATALOG#CONSCOLS";
	
	public static final String INSERT_CATALOG_TMP_SCHEMA	= "INSERT#CATALOG#TMP#SCHEMA";
	public static final String INSERT_CATALOG_TMP_APP		= "INSERT#CATALOG#TMP#APP";
	public static final String INSERT_CATALOG_TMP_TABLE		= "INSERT#CATALOG#TMP#TABLE";
	public static final String INSERT_CATALOG_TMP_COLUMNS	= "INSERT#CATALOG#TMP#COLUMNS";
	public static final String INSERT_CATALOG_TMP_CONS		= "INSERT#CATALOG#TMP#CONS";
	public static final String INSERT_CATALOG_TMP_CONCOLS	= "INSERT#CATALOG#TMP#CONCOLS";
	
	public static final String MOVE_CATALOG_TMP_SCHEMAS		= "MOVE#CATALOG#TMP#SCHEMAS";
	public static final String MOVE_CATALOG_TMP_APP			= "MOVE#CATALOG#TMP#APP";
	public static final String MOVE_CATALOG_TMP_TABLE		= "MOVE#CATALOG#TMP#TABLE";
	public static final String MOVE_CATALOG_TMP_COLUMN		= "MOVE#CATALOG#TMP#COLUMN";
	public static final String MOVE_CATALOG_TMP_CONS		= "MOVE#CATALOG#TMP#CONS";
	public static final String MOVE_CATALOG_TMP_CONCOLS		= "MOVE#CATALOG#TMP#CONCOLS";
	
	/**
	 * The #JOBID suffix is replaced by replaceJobIdPH. For example, job 42 turns this into
	 * TMP_ILM_SCHEMAS_42, so runs with different job ids write to separate tables.
	 */
	public static final String TMP_TABLE_SCHEMAS			= "TMP_ILM_SCHEMAS_#JOBID";
	public static final String TMP_TABLE_APPLICATIONS		= "TMP_ILM_APPLICATIONS_#JOBID";
	public static final String TMP_TABLE_TABLES				= "TMP_ILM_META_TABLES_#JOBID";
	public static final String TMP_TABLE_COLUMNS			= "TMP_ILM_META_COLUMNS_#JOBID";
	public static final String TMP_TABLE_CONSTRAINTS		= "TMP_ILM_META_CONSTRAINTS_#JOBID";
	public static final String TMP_TABLE_CONS_COLS			= "TMP_ILM_META_CONS_COLS_#JOBID";
	public static final String TMP_TABLE_ARC_TABLES			= "TMP_ILM_ARC_TABLES_#JOBID";
	
	public static final String JOB_ID_PLACEHOLDER			= "#JOBID";
	/**
	 * copyTablesToTemp case 1 replaces this marker with "1" when getIncludeViews() is "Y" and with
	 * "0" otherwise.
	 */
	public static final String INCLUDE_VIEW_PLACEHOLDER		= "#INC_VIEW";
	
	public static final String[] homeStatements =
		{
			CREATE_TABLE_TMP_SCHEMA,CREATE_TABLE_TMP_APP,CREATE_TABLE_TMP_CONS,
			CREATE_TABLE_TMP_CONSCOLS,CREATE_TABLE_TMP_TABLE,CREATE_TABLE_TMP_COLS,
			DROP_TABLE_TMP_SCHEMA,DROP_TABLE_TMP_APP,DROP_TABLE_TMP_CONS,
			DROP_TABLE_TMP_CONSCOLS,DROP_TABLE_TMP_TABLE,DROP_TABLE_TMP_COLS,
			INSERT_CATALOG_TMP_SCHEMA,INSERT_CATALOG_TMP_APP,INSERT_CATALOG_TMP_TABLE,
			INSERT_CATALOG_TMP_COLUMNS,INSERT_CATALOG_TMP_CONS,INSERT_CATALOG_TMP_CONCOLS,
			MOVE_CATALOG_TMP_SCHEMAS,MOVE_CATALOG_TMP_APP,MOVE_CATALOG_TMP_TABLE,
			MOVE_CATALOG_TMP_COLUMN,MOVE_CATALOG_TMP_CONS,MOVE_CATALOG_TMP_CONCOLS
		};
	
	public static final String[] miningStatements = {SELECT_CATALOG_TABLE,SELECT_CATALOG_COLUMN,SELECT_CATALOG_CONS,SELECT_CATALOG_CONSCOLS};
	
	/**
	 * Supplies the schemas and applications already stored for a version, which copySchemasToTemp
	 * and copyAppToTemp exclude before inserting.
	 */
	MiningDAO theDao = null;
	
	private int homePlatformId;
	
	/**
	 * Set by the constructor and substituted for #JOBID in every temp table name and home
	 * statement.
	 */
	int jobId = -1;
	public  AMJdbcTemplate amJdbcTemplate;
	
	public static final Log logger = LogFactory.getLog(TurboMiningDAOImpl.class);
		
	/**
	 * The dao must be a MiningDAOImpl, or the casts throw ClassCastException. The template and
	 * home platform id are read from it once here and reused by every statement lookup.
	 */
	public TurboMiningDAOImpl(MiningDAO dao,int jobId)
	{
		this.theDao = dao;
		this.amJdbcTemplate = ((MiningDAOImpl)theDao).amJdbcTemplate;
		this.homePlatformId = ((MiningDAOImpl)theDao).getHomePlatformId();
		this.jobId = jobId;
	}
	
	
	/**
	 * The shared batch settings used by every copy: rows are sent in batches of 1000 and
	 * copyDataWithJDBC never commits. Inserted rows therefore stay in the open transaction on
	 * globalConn until some later commit on that connection.
	 */
	static BatchProperties  defaultBathProp = new BatchProperties()
    {
		@Override
        public boolean isLocalCommit(){return false;}
		
		@Override
        public boolean isBatch(){return true;}
		
		@Override
        public int getBatchSize(){return 1000;}
    };
    
    static ResultSetFilter defaultRSFilter = new ResultSetFilter()
    {
    	@Override     
        public boolean isOkToCopy(ResultSet rs){return true;}
    	
    	@Override
        public List<String> getColumns()
    	{
         return null;
        }
    };
    
	/**
	 * Inserts into the schema temp table only those requested schema names that are not already
	 * stored for pfvId. The statement is looked up, given the job id, and then handed to
	 * copyToTemp together with the existing schemas.
	 */
	public void copySchemasToTemp(long pfvId, List<String> schemas, Connection globalconn) throws SQLException,Exception
	{
		List<MiningBean> allSchemasInDb = theDao.getAllSchemas(pfvId,globalconn);
		String insertSchema = getStatementForHome(INSERT_CATALOG_TMP_SCHEMA);
		insertSchema = replaceJobIdPH(insertSchema);
		logger.info(" in copySchemasToTemp ");
		copyToTemp(pfvId, schemas, globalconn, insertSchema, allSchemasInDb);
	}
	
	/**
	 * Returns the SQL stored under statmentlabel for the source's database type. It runs the
	 * lookup query SELECT#MINING#AMSTATEMENT with the db type bound first and the label second.
	 */
	public String getStatementForMining(MiningParamsBean miningBean, String statmentlabel) throws SQLException
	{
		String miningStmtQry = amJdbcTemplate.getStatement("SELECT#MINING#AMSTATEMENT", homePlatformId);
		
		PreparedStatement ps = null;
		String stmt = null;
		ResultSet rs = null;
		// Uses its own connection from the repository data source rather than globalConn. It is
		// closed in finally, so the lookup never touches the caller's transaction.
		Connection conn = amJdbcTemplate.getDataSource().getConnection();
		
		try
		{
			ps =  conn.prepareStatement(miningStmtQry);
			ps.setString(1,miningBean.getDbType());
			ps.setString(2,statmentlabel);
			rs = ps.executeQuery();
			// Only the first matching row is used. If no row matches, the method returns null.
			if(rs.next())
			{
				stmt = rs.getString(1);
			}
		}finally
		{
			if(null != rs) rs.close();
			if(null != ps) ps.close();
			conn.close();
		}
		return stmt;
	}
	
	/**
	 * Resolves a home-platform label to SQL through amJdbcTemplate for homePlatformId.
	 */
	public String getStatementForHome(String statement)
	{
		return amJdbcTemplate.getStatement(statement,homePlatformId);
	}
	
	public void copyAppToTemp(long pfvId, List<String> apps, Connection globalconn) throws SQLException,Exception
	{
		List<MiningBean> allappsInDb = theDao.getAllApplications(pfvId,globalconn);
		String insertApp = getStatementForHome(INSERT_CATALOG_TMP_APP);
		insertApp = replaceJobIdPH(insertApp);
		logger.info(" in copyAppToTemp ");
		copyToTemp(pfvId, apps, globalconn, insertApp, allappsInDb);
	}
	
	/**
	 * Inserts one row per new value, binding pfvId to parameter 1 and the name to parameter 2. A
	 * copy of vals is taken so the caller's list is left unchanged.
	 */
	public void copyToTemp(long pfvId, List<String> vals, Connection globalconn, String insertStmt, List<MiningBean> allInDb) throws SQLException,Exception
	{
		logger.info(insertStmt);
		List<String> valsTemp = new ArrayList<String>(vals);

		PreparedStatement ps = null;
		Connection conn = null;		
		
		// Removes names already in the database, matched by each bean's getSchemaName. List.remove
		// drops only the first match: with vals [A, B, C, B] and stored [B], it inserts A, C and
		// B.
		for(MiningBean mb : allInDb)
		{
			valsTemp.remove(mb.getSchemaName());
		}
		
		try
		{
			// When every name already exists, no statement is prepared and the connection's
			// auto-commit setting is left untouched.
			if(valsTemp.size() > 0)
			{
				conn = globalconn;
				// Auto-commit is turned off so the inserts join the caller's transaction. No
				// commit happens here, and globalconn stays open because it belongs to the caller.
				conn.setAutoCommit(false);
				
				ps = conn.prepareStatement(insertStmt);

				for(String app : valsTemp)
				{
					ps.setLong(1,pfvId);
					ps.setString(2,app);
					// Runs one executeUpdate per name, without batching. The first failure is
					// logged and rethrown, which leaves any earlier inserts uncommitted on the
					// connection.
					ps.executeUpdate();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
            logger.error("Exception while inserting app/schemas "+e.getMessage());
			throw e;
		}finally
		{
			try
			{
				if(null != ps) ps.close();
			}catch(SQLException se)
			{
				logger.info("Exception while closing the statement in copyToTemp()");
			}
		}
	}
	
	/**
	 * Runs the stored move statement with the job id filled in and returns its update count.
	 * Unlike the table and column moves, it does not commit.
	 */
	public int moveSchemasFromTempToMain(Connection globalConn) throws SQLException
	{
		String qry = getStatementForHome(MOVE_CATALOG_TMP_SCHEMAS);
		qry = replaceJobIdPH(qry);
		int records = executeQuery(qry,globalConn);
		return records;
	}

	public int moveApspFromTempToMain(Connection globalConn) throws SQLException
	{
		String qry = getStatementForHome(MOVE_CATALOG_TMP_APP);
		qry = replaceJobIdPH(qry);
		int records = executeQuery(qry,globalConn);
		return records;
	}
	
	/**
	 * After the move, commit makes durable everything pending on globalConn, including temp-table
	 * inserts made earlier. Auto-commit is then switched off again for the steps that follow.
	 */
	public int moveTablesFromTempToMain(Connection globalConn) throws SQLException
	{
		String qry = getStatementForHome(MOVE_CATALOG_TMP_TABLE);
		qry = replaceJobIdPH(qry);
		int records = executeQuery(qry,globalConn);
		logger.info(" moveTablesFromTempToMain-- BEFORE COMMIT");
		globalConn.commit();
		logger.info(" moveTablesFromTempToMain-- AFTER COMMIT");
		globalConn.setAutoCommit(false);
		return records;
	}
	
	/**
	 * Brackets the constraint move between two sequence readings, start before and end after.
	 * Constraint columns are moved afterwards, and the two readings are passed to updateRCons and
	 * updateConcatCols so those updates touch only the constraint ids in that range.
	 */
	public int moveConstraintsFromTempToMain(Connection globalConn,long pfvId,MiningParamsBean miningBean) throws SQLException
	{
		String homePlatform = miningBean.getHomePlatform();
		long start = -1;
		long end = -1;
		// Must be read before the move. Otherwise the ids created by MOVE_CATALOG_TMP_CONS would
		// fall outside the range passed on below.
		start = getCurrentValue(globalConn,"AM_META_CONSTRAINTS",homePlatform);
		String qry = getStatementForHome(MOVE_CATALOG_TMP_CONS);
		qry = replaceJobIdPH(qry);
		int records = executeQuery(qry,globalConn);
		logger.info(" moveConstraintsFromTempToMain-- BEFORE COMMIT");
		globalConn.commit();
		logger.info(" moveConstraintsFromTempToMain-- AFTER COMMIT");
		globalConn.setAutoCommit(false);
		
		end = getCurrentValue(globalConn,"AM_META_CONSTRAINTS",homePlatform);
		
		// Constraint columns are moved only after the constraints are committed, so their rows can
		// join to the newly inserted constraint rows.
		moveConsColsFromTempToMain(globalConn,pfvId);
		// The later reading is passed as "from" and the earlier one as "to". Both updates bind the
		// pair in that order.
		updateRCons(globalConn,end,start);
		updateConcatCols(globalConn,end,start);
		return records;
	}
	
	/**
	 * Links each table with a negative META_TABLE_ID to the application whose name equals its
	 * schema name within the same product family version. The NOT EXISTS clause skips links that
	 * are already present, so a second run inserts nothing new.
	 */
	public void populateAppTable(Connection globalConn,long pfvId) throws SQLException
	{
		String qry = "insert into AM_META_APPLICATION_TABLES (META_APPLICATION_ID,PRODUCT_FAMILY_VERSION_ID,META_TABLE_ID,ORIGIN) select APP.META_APPLICATION_ID,App.PRODUCT_FAMILY_VERSION_ID,TAB.META_TABLE_ID,0 from AM_META_SCHEMAS SCH, AM_META_APPLICATIONS APP, AM_META_TABLES TAB where SCH.PRODUCT_FAMILY_VERSION_ID=APP.PRODUCT_FAMILY_VERSION_ID and SCH.META_SCHEMA_NAME=APP.META_APPLICATION_NAME and SCH.META_SCHEMA_ID=TAB.META_SCHEMA_ID and META_TABLE_ID < 0 and SCH.PRODUCT_FAMILY_VERSION_ID = #pfvId and not exists (Select 1 from AM_META_APPLICATION_TABLES appTab where META_APPLICATION_ID=APP.META_APPLICATION_ID and META_TABLE_ID=TAB.META_TABLE_ID)";

		// The version id is spliced into the SQL as text rather than bound. For example, pfvId 7
		// yields "PRODUCT_FAMILY_VERSION_ID = 7".
		qry = qry.replace("#pfvId",pfvId+"");
		executeQuery(qry,globalConn);
		logger.info(" populateAppTable-- BEFORE COMMIT");
		globalConn.commit();
		logger.info(" populateAppTable-- AFTER COMMIT");
	}

	/**
	 * Runs UPDATE#META#CONS#RCONS over the id range delimited by from and to. The update count is
	 * logged and the statement is not committed here.
	 */
	private void updateRCons(Connection globalConn,long from,long to) throws SQLException
	{	
		logger.info("Starting R Con Id Update");
		long s = System.currentTimeMillis();	
		PreparedStatement ps = null;
		
		try
		{
			String updateStmt = getStatementForHome("UPDATE#META#CONS#RCONS");
			
			logger.info("[QUERY]-[updateConcatCols]-"+updateStmt);
			ps = globalConn.prepareStatement(updateStmt);
			// The four placeholders take the pair twice, in the order from, to, from, to, so the
			// stored statement must have exactly four parameters in that layout.
			ps.setLong(1,from);
			ps.setLong(2,to);
			ps.setLong(3,from);
			ps.setLong(4,to);
			int rec = ps.executeUpdate();
			logger.info("R Con Records updated="+rec);
			long e = System.currentTimeMillis();	
			logger.info("!!! Execution Completed in "+ (e-s)+" millis ");
		}finally
		{
			if(null != ps)ps.close();
		}
		
	}
	
	/**
	 * Reads the current position of the AM_META_CONSTRAINTS id source. The method is chosen by
	 * exact, case-sensitive match on homePlatform, which must be non-null or equals throws
	 * NullPointerException.
	 */
	private long getCurrentValue(Connection globalConn,String table, String homePlatform) throws SQLException
	{
		logger.info("gettting current value");
		PreparedStatement ps = null;
		ResultSet rs = null;
		long value = 0;
		
		try
		{
			String qry = null;
			if(homePlatform.equals("ORACLE"))
			{
				// Oracle defines CURRVAL only after NEXTVAL has run in the same session, so
				// NEXTVAL is executed first. This consumes one sequence value.
				qry = "select AM_META_CONSTRAINTS_s.nextval from dual";
				
				try
				{
					ps = globalConn.prepareStatement(qry);
					ps.execute();
				}finally
				{
					ps.close();
				}
				
				qry = "select AM_META_CONSTRAINTS_s.currval from dual";
			}else if(homePlatform.equals("SQL_SERVER"))
			{
				// SQL Server has no sequence step here. It reads the smallest existing
				// META_CONSTRAINT_ID from the table instead.
				qry = "Select min(META_CONSTRAINT_ID) from AM_META_CONSTRAINTS";
			}else if(homePlatform.equals("DB2_UDB"))
			{
				// DB2 answers PREVIOUS VALUE only after NEXT VALUE has run in the session, so the
				// sequence is advanced first in the same way as on Oracle.
				qry = "select AM_META_CONSTRAINTS_s.nextval from sysibm.dual";
				
				try
				{
					ps = globalConn.prepareStatement(qry);
					ps.execute();
				}finally
				{
					ps.close();
				}
				qry = "select PREVIOUS VALUE FOR AM_META_CONSTRAINTS_s from sysibm.dual";
			}		
			
			logger.info("[QUERY]-[getCurrentValue]-"+qry);
			ps = globalConn.prepareStatement(qry);
			rs = ps.executeQuery();
			
			// If several rows come back, the last one wins. If none come back, the value stays 0.
			while(rs.next())
			{
				value = rs.getLong(1);
			}
		}finally
		{
			if(null != rs) rs.close();
			if(null != ps) ps.close();
		}
		
		// Positive readings become 0, so the result is always zero or negative. For example, 15 is
		// returned as 0, while -230 is returned unchanged.
		if(value > 0)
			value = 0;
		
		return value;
	}
	
	/**
	 * Runs UPDATE#META#CONS#CONCAT over the from/to id range after replacing #sch with a schema
	 * qualifier. The qualifier comes from the connection's catalog, or, for connections whose
	 * string form starts with the DB2 prefix tested below, from the ALTERNATEID entry.
	 */
	private void updateConcatCols(Connection globalConn, long from, long to)throws SQLException
	{	
		logger.info("Starting Concat Column Update");
		
		String connStr = globalConn.toString();
		
		String catlog = globalConn.getCatalog();
		
		// The test is on Connection.toString(), so it relies on the driver printing its URL-like
		// description there.
		if(connStr.startsWith("jdbc:informatica:db2"))
		{
			 catlog = extractSchemaName(connStr);
		}
		
		long s = System.currentTimeMillis();	
		PreparedStatement ps = null;
		try
		{
			String updateStmt = getStatementForHome("UPDATE#META#CONS#CONCAT");
			
			if(catlog != null)
			{
				// replaceAll treats its first argument as a regular expression and its second as a
				// replacement string. A catalog containing "$" or "\" would therefore be
				// interpreted rather than inserted as is.
				updateStmt = updateStmt.replaceAll("#sch",catlog);
			}else
			{
				// Because "#sch." is a regex, the dot matches any one character. "#sch.T"
				// therefore becomes "T", removing the qualifier together with its separator.
				updateStmt = updateStmt.replaceAll("#sch.","");
			}
			
			logger.info("[QUERY]-[updateConcatCols]-"+updateStmt);
			ps = globalConn.prepareStatement(updateStmt);
			
			ps.setLong(1,from);
			ps.setLong(2,to);
			
			int rec = ps.executeUpdate();
			logger.info("Constraint Records updated="+rec);
			
			long e = System.currentTimeMillis();	
			logger.info("!!! Execution Completed in "+ (e-s)+" millis ");
		}
		finally
		{
			if(null != ps)ps.close();
		}
		
	}
	
	// Reads the ALTERNATEID value out of the connection description
	private String extractSchemaName(String conn)
	{
		// Returns null when no entry contains ALTERNATEID. If several do, the last one found wins.
		String schemaName = null;
		
		String[] entries = conn.split(";");
		
		if(entries != null)
		{
			for(String s:entries)
			{
				if(s.contains("ALTERNATEID"))
				{

					// Entries are split on ";" first and then on ",". For "x=1;a=2,ALTERNATEID=
					// PRD ,b=3" this yields the part "ALTERNATEID= PRD ".
					String[] subParts = s.split(",");
					for(String part:subParts)
					{
						if(part.startsWith("ALTERNATEID"))
						{
							// Takes the text after the first "=" and trims it, giving "PRD" in the
							// example above. A bare "ALTERNATEID=" has no second element, and
							// indexing [1] throws ArrayIndexOutOfBoundsException.
							schemaName = part.split("=")[1];
							schemaName = schemaName.trim(); 
						}
					}
				}
			}
		}
		
		return schemaName;
	}
	
	/**
	 * Moves the constraint-column rows into the main table and commits.
	 * moveConstraintsFromTempToMain calls it after its own commit and before the range updates.
	 */
	private void moveConsColsFromTempToMain(Connection globalConn,long pfvId) throws SQLException
	{
		String qry = getStatementForHome(MOVE_CATALOG_TMP_CONCOLS);
		qry = replaceJobIdPH(qry);
		executeQuery(qry,globalConn);
		logger.info(" moveConsColsFromTempToMain-- BEFORE COMMIT");
		globalConn.commit();
		logger.info(" moveConsColsFromTempToMain-- AFTER COMMIT");
		globalConn.setAutoCommit(false);
	}
	
	/**
	 * Moves columns from the column temp table into the main table, commits, and switches
	 * auto-commit off again. It returns the update count of the move.
	 */
	public int moveNewColumnsFromTempToMain(Connection globalConn) throws SQLException
	{
		String qry = getStatementForHome(MOVE_CATALOG_TMP_COLUMN);
		qry = replaceJobIdPH(qry);
		int records = executeQuery(qry,globalConn);
		logger.info(" moveNewColumnsFromTempToMain-- BEFORE COMMIT");
		globalConn.commit();
		logger.info(" moveNewColumnsFromTempToMain-- AFTER COMMIT");
		globalConn.setAutoCommit(false);
		return records;
	}
	
	/**
	 * Finds columns that exist both in the temp table and in AM_META_COLUMNS, matched by version,
	 * schema name, table name and column name, whose type, length or precision differ. Each one
	 * gets a batched UPDATE on AM_META_COLUMNS.
	 */
	public void updateModColumnsFromTempToMain(Connection globalConn) throws SQLException
	{
		logger.info("entering updateModColumnsFromTempToMain");
		
		// Under SQL rules, "<>" is never true when either side is NULL. A column whose length
		// changes from NULL to 10 is therefore not picked up.
		String qry = "select B.META_TABLE_ID,A.PRODUCT_FAMILY_VERSION_ID,A.META_COLUMN_NAME,A.META_TABLE_NAME,A.DATA_TYPE," +
				"A.DATA_LENGTH,A.DATA_PRECISION from "+replaceJobIdPH(TMP_TABLE_COLUMNS)+" A, AM_META_TABLES B,AM_META_SCHEMAS C" +
				" where C.META_SCHEMA_ID=B.META_SCHEMA_ID and A.PRODUCT_FAMILY_VERSION_ID=B.PRODUCT_FAMILY_VERSION_ID" +
				" and a.META_SCHEMA_NAME=c.META_SCHEMA_NAME and a.META_TABLE_NAME=b.META_TABLE_NAME" +
				" and exists (Select 1 from AM_META_COLUMNS main where B.META_TABLE_ID=main.META_TABLE_ID" +
				" and main.META_COLUMN_NAME=A.META_COLUMN_NAME and ((main.DATA_TYPE<>a.DATA_TYPE or main.DATA_LENGTH<>a.DATA_LENGTH" +
				" or main.DATA_PRECISION<>a.DATA_PRECISION)))";	
		
		PreparedStatement ps = globalConn.prepareStatement(qry);
		ResultSet rs = ps.executeQuery();
		String updateQuery = "update AM_META_COLUMNS set DATA_TYPE=?,DATA_LENGTH=?,DATA_PRECISION=? where META_COLUMN_NAME=? and META_TABLE_ID=?";
		PreparedStatement psUpdate = globalConn.prepareStatement(updateQuery);
		try
		{
			while(rs.next())
			{
				psUpdate.setString(1,rs.getString("DATA_TYPE"));
				// getLong returns 0 for SQL NULL, so a NULL length or precision is written back as
				// 0.
				psUpdate.setLong(2,rs.getLong("DATA_LENGTH"));
				psUpdate.setLong(3,rs.getLong("DATA_PRECISION"));
				psUpdate.setString(4,rs.getString("META_COLUMN_NAME"));
				psUpdate.setLong(5,rs.getLong("META_TABLE_ID"));
				psUpdate.addBatch();
			}
			
			// All updates go out in one batch. Nothing is committed here; the caller's next commit
			// on globalConn makes them durable.
			psUpdate.executeBatch();
			logger.info("exiting updateModColumnsFromTempToMain");
		}finally
		{
			rs.close();
			ps.close();
			psUpdate.close();
		}
	}
	
	/**
	 * Despite the name, runs the text with executeUpdate and returns the affected row count. Only
	 * the statement is closed; the connection stays open and in whatever commit mode the caller
	 * set.
	 */
	public int executeQuery(String qry, Connection globalConn) throws SQLException
	{
		logger.info("[Query]"+qry);
		int records = 0;
		long s = System.currentTimeMillis();
		PreparedStatement ps = null;
		Connection conn = null;
		
		try
		{
			conn = globalConn;
			ps = conn.prepareStatement(qry);
			records = ps.executeUpdate();
		} catch(SQLException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if(null != ps)ps.close();
		}
		long e = System.currentTimeMillis();	
		logger.info("!!! Execution Completed in "+ (e-s)+" millis ");
		return records;
	}
	
	/**
	 * Copies the source's column catalog into the column temp table for the configured schemas.
	 * Rows are kept only when their TABLE_NAME passes the include and exclude patterns.
	 */
	public void copyColumnsToTemp(Connection globalConn, MiningParamsBean miningBean) throws Exception
	{
		long pfvId = miningBean.getPfvId();
		JdbcTemplate sourceJdbcTemplate = miningBean.getMiningJdbcTemplate();
		
		StringBuffer inClause = new StringBuffer();
		
		// Builds a quoted list such as 'HR','SALES' from the schema names. The trailing comma is
		// dropped afterwards.
		for(String s : miningBean.getSchemas())
		{
			inClause.append(toSqlLiteral(s));
			inClause.append(",");
		}
		// With an empty schema list, deleteCharAt(-1) throws StringIndexOutOfBoundsException, so
		// at least one schema is required.
		inClause.deleteCharAt(inClause.length()-1);

		logger.info("in copyColumnsToTemp");

		StringBuffer selectStatementSB = new StringBuffer();
		selectStatementSB.append(getStatementForMining(miningBean,SELECT_CATALOG_COLUMN));
		
		String selectStatement = selectStatementSB.toString().replace("#pfvId",pfvId+"");
		// String.replace substitutes every "?" in the stored text, so each placeholder in the
		// statement receives the same IN list.
		selectStatement = selectStatement.replace("?",inClause.toString());

		StringBuffer insertStatement = new StringBuffer();
		insertStatement.append(replaceJobIdPH(getStatementForHome(INSERT_CATALOG_TMP_COLUMNS)));
		final String includePattern = miningBean.getIncludeTblsPattern();
		final String excludePattern = miningBean.getExcludeTblsPattern();
		
		// Decides per source row whether it is copied, based on the TABLE_NAME value named by
		// getColumns.
		ResultSetFilter colRsFilter = new ResultSetFilter()
		{
			@Override
			public boolean isOkToCopy(ResultSet rs)
			{
				
				String value = null;
				boolean isItOk = true;
				
				// The include pattern is applied with find, so it matches anywhere in the name.
				// Include "EMP" keeps EMPLOYEES and TEMP_X; include "^EMP" keeps only names
				// starting with EMP.
				if(includePattern != null && includePattern.trim().length() > 0)
				{
					Pattern inc = Pattern.compile(includePattern);
					
					try
					{
						value = rs.getString(getColumns().get(0));
					} catch (SQLException e1)
					{
						e1.printStackTrace();
					}
					
					Matcher m = inc.matcher(value);
					isItOk = m.find();
				}
				
				if(!isItOk) return false;
				
				// Runs only when the include test has passed. Any find match rejects the row, so
				// exclude "_BAK$" drops EMP_BAK. Blank or null patterns are not applied.
				if(excludePattern != null && excludePattern.trim().length() > 0)
				{
					Pattern exc = Pattern.compile(excludePattern);
					
					try
					{
						value = rs.getString(getColumns().get(0));
					} catch (SQLException e1)
					{
						e1.printStackTrace();
					}
					
					Matcher m = exc.matcher(value);
					
					isItOk = !m.find();
				}
				
				return isItOk;
			}
			@Override
			public List<String> getColumns()
			{
				List<String> cols = new ArrayList<String>();
				cols.add("TABLE_NAME");
				return cols;
			}
		};
		
        // For DB2 on z/OS, every "TRIM(" in the statement becomes "RTRIM(".
        if("DB2_ADAPTER".equalsIgnoreCase(miningBean.getDbType()) && 
	   		 "zOS".equalsIgnoreCase(miningBean.getRelease()))
        {
            // zOS case
            selectStatement = selectStatement.replace("TRIM(", "RTRIM(");
        }
      
		// No column mapping is passed, so source column n is bound to insert parameter n. The
		// select's column order must therefore match the insert's parameter order.
		copyDataWithJDBC(selectStatement,insertStatement.toString(),sourceJdbcTemplate,globalConn,defaultBathProp,colRsFilter,null);
	}
	
	/**
	 * Copies the source's constraints into the constraint temp table, filtered by table name, and
	 * then copies their columns through copyConsColsToTemp.
	 */
	public void copyConstraintsToTemp(Connection globalConn, MiningParamsBean miningBean) throws Exception
	{
		long pfvId = miningBean.getPfvId();
		JdbcTemplate sourceJdbcTemplate = miningBean.getMiningJdbcTemplate();
		miningBean.getHomePlatform();
		miningBean.getJobStepId();
		
		miningBean.isExternalIdConn();
		miningBean.getIdConn();
		miningBean.getIdConndbType();
		
		logger.info(" in copyConstraintsToTemp");
		
		StringBuffer inClause = new StringBuffer();
		
		for(String s : miningBean.getSchemas())
		{
			inClause.append(toSqlLiteral(s));
			inClause.append(",");
		}
		inClause.deleteCharAt(inClause.length()-1);
		
		String selectSQL = getStatementForMining(miningBean,SELECT_CATALOG_CONS);
		
		//Overriding constraints select query for DB2
        if("DB2_ADAPTER".equalsIgnoreCase(miningBean.getDbType()))
        {
            // On z/OS the stored statement is replaced by this text. The first branch returns
            // foreign keys (TYPE = 'F') joined to SYSRELS for their referenced owner, table and
            // relation. The second lists constraints that have key columns, with blank reference
            // fields and no type filter. UNION ALL keeps duplicates that appear in both branches.
            if("zOS".equalsIgnoreCase(miningBean.getRelease()))//zOS
            {
            	selectSQL = " select distinct #pfvId,TRIM(A.creator) as OWNER, A.TBNAME as TABLE_NAME," +
						" B.CONSTNAME as CONSTRAINT_NAME," +
						" B.TYPE as CONSTRAINT_TYPE,TRIM(A.REFTBCREATOR) as R_OWNER, " +
						" A.RELNAME as R_CONSTRAINT_NAME,'ENABLE' as STATUS, " +
						" A.REFTBNAME as R_TABLE_NAME" +
						" from SYSIBM.SYSRELS A, SYSIBM.SYSTABCONST B, SYSIBM.SYSKEYCOLUSE COL" +
						" where B.CONSTNAME = COL.CONSTNAME" +
						" and TRIM(A.creator) in (?) and B.TBNAME = A.TBNAME and B.CONSTNAME = A.RELNAME and B.TYPE = 'F'" +
						" union all select distinct #pfvId,TRIM(B.creator) as OWNER, B.TBNAME as TABLE_NAME," +
						" B.CONSTNAME as CONSTRAINT_NAME," +
						" B.TYPE as CONSTRAINT_TYPE, ' ' as R_OWNER, ' ' as R_CONSTRAINT_NAME," +
						" 'ENABLE' as STATUS, ' ' as R_TABLE_NAME" +
						" from SYSIBM.SYSTABCONST B, SYSIBM.sysKEYCOLUSE COL" +
						" where B.CONSTNAME = COL.CONSTNAME and TRIM(B.CREATOR) in(?)";
            }
            else
            {
            	// For other DB2 releases, the stored statement is adjusted in place: REFTABSCHEMA
            	// is wrapped in TRIM and the 'Y' status literal is rewritten to 'ENABLE'.
            	selectSQL = selectSQL.replace("A.REFTABSCHEMA", "TRIM(A.REFTABSCHEMA)");
            	selectSQL = selectSQL.replace("'Y' as STATUS", "'ENABLE' as STATUS");
            }
        }

		// Both "?" in the z/OS text receive the schema list, and #pfvId becomes the version id as
		// plain text.
		selectSQL = selectSQL.replace("?",inClause.toString());
		selectSQL = selectSQL.replace("#pfvId",pfvId+"");

		String insert = getStatementForHome(INSERT_CATALOG_TMP_CONS);
		insert = replaceJobIdPH(insert);
		
		final String includePattern = miningBean.getIncludeTblsPattern();
		final String excludePattern = miningBean.getExcludeTblsPattern();
		
		ResultSetFilter consRsFilter = new ResultSetFilter()
		{
			@Override
			public boolean isOkToCopy(ResultSet rs)
			{
				
				String value = null;
				boolean isItOk = true;
				
				if(includePattern != null && includePattern.trim().length() > 0)
				{
					Pattern inc = Pattern.compile(includePattern);
					
					try
					{
						value = rs.getString(getColumns().get(0));
					} catch (SQLException e1)
					{
						e1.printStackTrace();
					}
					
					Matcher m = inc.matcher(value);
					isItOk = m.find();
				}
				
				if(!isItOk) return false;
				
				if(excludePattern != null && excludePattern.trim().length() > 0)
				{
					Pattern exc = Pattern.compile(excludePattern);
					
					try
					{
						value = rs.getString(getColumns().get(0));
					} catch (SQLException e1)
					{
						e1.printStackTrace();
					}
					
					Matcher m = exc.matcher(value);
					
					isItOk = !m.find();
				}
				
				return isItOk;
			}
			@Override
			public List<String> getColumns()
			{
				List<String> cols = new ArrayList<String>();
				cols.add("TABLE_NAME");
				
				return cols;
			}
		};
		
        if("DB2_ADAPTER".equalsIgnoreCase(miningBean.getDbType()) && 
      		 "zOS".equalsIgnoreCase(miningBean.getRelease()))
        {
          // zOS case
           selectSQL = selectSQL.replace("TRIM(", "RTRIM(");
        }
        
		// Constraints are copied before their columns. Both inserts stay uncommitted under
		// defaultBathProp.
		copyDataWithJDBC(selectSQL, insert, sourceJdbcTemplate, globalConn, defaultBathProp, consRsFilter, null);
		
		copyConsColsToTemp(globalConn, miningBean);
	}
	
	
	
	/**
	 * Copies constraint-column rows for the configured schemas into their temp table. It uses the
	 * same quoted IN list, the same pattern filter on TABLE_NAME, and the same z/OS RTRIM rewrite
	 * as the constraint copy.
	 */
	private void copyConsColsToTemp(Connection globalConn, MiningParamsBean miningBean) throws Exception
	{
		long pfvId = miningBean.getPfvId();
		JdbcTemplate sourceJdbcTemplate = miningBean.getMiningJdbcTemplate();
		
		logger.info(" in copyConsColsToTemp");
		
		String select = getStatementForMining(miningBean,SELECT_CATALOG_CONSCOLS);
		
		StringBuffer inClause = new StringBuffer();
		
		for(String s : miningBean.getSchemas())
		{
			inClause.append(toSqlLiteral(s));
			inClause.append(",");
		}
		inClause.deleteCharAt(inClause.length()-1);
		
		select = select.replace("?",inClause.toString());
		select = select.replace("#pfvId",pfvId+"");

		String insert = getStatementForHome(INSERT_CATALOG_TMP_CONCOLS);
		insert = replaceJobIdPH(insert);
		final String includePattern = miningBean.getIncludeTblsPattern();
		final String excludePattern = miningBean.getExcludeTblsPattern();
		
		ResultSetFilter conColsRsFilter = new ResultSetFilter()
		{
			@Override
			public boolean isOkToCopy(ResultSet rs)
			{
				
				String value = null;
				boolean isItOk = true;
				
				if(includePattern != null && includePattern.trim().length() > 0)
				{
					Pattern inc = Pattern.compile(includePattern);
					
					try
					{
						value = rs.getString(getColumns().get(0));
					} catch (SQLException e1)
					{
						e1.printStackTrace();
					}
					
					Matcher m = inc.matcher(value);
					isItOk = m.find();
				}
				
				if(!isItOk) return false;
				
				if(excludePattern != null && excludePattern.trim().length() > 0)
				{
					Pattern exc = Pattern.compile(excludePattern);
					
					try
					{
						value = rs.getString(getColumns().get(0));
					} catch (SQLException e1)
					{
						e1.printStackTrace();
					}
					
					Matcher m = exc.matcher(value);
					
					isItOk = !m.find();
				}
				
				return isItOk;
			}
			@Override
			public List<String> getColumns()
			{
				List<String> cols = new ArrayList<String>();
				cols.add("TABLE_NAME");
				
				return cols;
			}
		};
		
        if("DB2_ADAPTER".equalsIgnoreCase(miningBean.getDbType()) && 
      		 "zOS".equalsIgnoreCase(miningBean.getRelease()))
        {
          // zOS case
           select = select.replace("TRIM(", "RTRIM(");
        }
		copyDataWithJDBC(select, insert, sourceJdbcTemplate, globalConn, defaultBathProp, conColsRsFilter, null);
	}
	
		/**
		 * sapVariant picks what is copied: 1 is the catalog table list, 2 is the pool and cluster
		 * tables from DD02L, 3 is their columns from DD03L, and 4 is the archived table names.
		 * Only values 1 to 4 build a statement.
		 */
		public void copyTablesToTemp(Connection globalConn, 
				MiningParamsBean miningBean, int sapVariant) throws Exception {
			long pfvId = miningBean.getPfvId();
			JdbcTemplate sourceJdbcTemplate = miningBean.getMiningJdbcTemplate();
			final String includePattern = miningBean.getIncludeTblsPattern();
			final String excludePattern = miningBean.getExcludeTblsPattern();

			StringBuffer inClause = new StringBuffer();

			for (String s : miningBean.getSchemas()) {
				inClause.append(toSqlLiteral(s));
				inClause.append(",");
			}
			inClause.deleteCharAt(inClause.length() - 1);
			
			
			@SuppressWarnings("unused")
			boolean includeViews = miningBean.getIncludeViews()
					.equalsIgnoreCase("Y");

			StringBuffer selectStatementSB = new StringBuffer();

			// This first switch only logs. The statements are built in the second switch below.
			switch (sapVariant) {
			case 1: // normal tables
				logger.info("in copyTablesToTemp");

				break;

			case 2: // pool and clustered tables

				logger.info("copying Pool or Clustered Table from SAP DB to Temp Table");

				break;

			case 3:

				logger.info("columns of pool and culstered tables..");
				break;

			case 4: // Archived Tables

				logger.info("copying Archived Tables from SAP DB to Temp Table");

				break;

			}
			
			boolean usedbLink = false;
			
			selectStatementSB.append(getStatementForMining(miningBean,SELECT_CATALOG_TABLE));
			

			if (!usedbLink) {
				String selectStatement = null;
				StringBuffer insertStatement = new StringBuffer();

				switch (sapVariant) {
				case 1: // normal tables

					// Fills the stored table query in three steps: "?" becomes the schema list,
					// #pfvId the version id, and #desc a fixed quoted description.
					selectStatement = selectStatementSB.toString().replace(
							"?", inClause.toString());

					selectStatement = selectStatement.replace("#pfvId", pfvId
							+ "");
					selectStatement = selectStatement.replace("#desc",
							"'Created by EDM'");
					if ("Y".equalsIgnoreCase(miningBean.getIncludeViews())) {
						selectStatement = selectStatement.replace(
								INCLUDE_VIEW_PLACEHOLDER, "1");
					} else {
						selectStatement = selectStatement.replace(
								INCLUDE_VIEW_PLACEHOLDER, "0");
					}

					insertStatement.append(replaceJobIdPH(getStatementForHome(INSERT_CATALOG_TMP_TABLE)));

					break;

				case 2: // pool and clustered tables
					// The source table is qualified by getQualifiedTableName, for example
					// SAPSR3.DD02L when the first schema is SAPSR3. Only rows with AS4LOCAL = 'A'
					// and TABCLASS POOL or CLUSTER are read.
					String tableName = getQualifiedTableName("DD02L", miningBean,
							sourceJdbcTemplate);
					selectStatement = "Select #schemaName, #pfvId, #desc, TABNAME from "
							+ tableName
							+ " where AS4LOCAL = 'A' AND (TABCLASS = 'POOL' OR TABCLASS = 'CLUSTER')";
					selectStatement = selectStatement
							.replace("#pfvId", pfvId + "");
					selectStatement = selectStatement.replace("#desc",
							"'Created by EDM'");
					// Only the first configured schema is used, inserted as a quoted literal.
					selectStatement = selectStatement.replace("#schemaName",
							toSqlLiteral(miningBean.getSchemas().get(0)));

					logger.info(selectStatement);

					// The four selected values fill the four placeholders in order: schema,
					// version, description, TABNAME. TABLE_TYPE_CODE is fixed to 'H' in the insert
					// itself.
					insertStatement
							.append("INSERT INTO "
									+ replaceJobIdPH(TMP_TABLE_TABLES)
									+ " (META_SCHEMA_NAME,PRODUCT_FAMILY_VERSION_ID,META_TABLE_DESC,META_TABLE_NAME,TABLE_TYPE_CODE) VALUES (?,?,?,?,'H')");

					break;
					
				case 3: // columns of pool and clustered tables	
					// The eleven selected values map in order onto the eleven placeholders of the
					// insert below. For example, FIELDNAME goes to META_COLUMN_NAME, POSITION to
					// META_COLUMN_ORDER, the constant 0 to DATA_PRECISION, and NOTNULL to
					// NULLABLE_FLAG. Field names starting with "." are skipped.
					selectStatement = "SELECT #schemaName, #pfvId, FIELDNAME, POSITION, #KEYFLAG, TABNAME, DATATYPE, #LENG, 0,"
							+ "DECIMALS, NOTNULL FROM "
							+ getQualifiedTableName("DD03L", miningBean,
									sourceJdbcTemplate)
							+ " WHERE TABNAME IN"
							+ "(SELECT TABNAME FROM "
							+ getQualifiedTableName("DD02L", miningBean,
									sourceJdbcTemplate)
							+ " WHERE AS4LOCAL = 'A' AND TABCLASS = 'POOL' OR TABCLASS = 'CLUSTER')"
							+ "  AND FIELDNAME <> '.INCLUDE' AND FIELDNAME <> '.APPEND' AND FIELDNAME NOT LIKE  '.%'";
					selectStatement = selectStatement.replace("#schemaName",
							toSqlLiteral(miningBean.getSchemas().get(0)));
					selectStatement = selectStatement.replace("#pfvId",
							miningBean.getPfvId() + "");

					@SuppressWarnings("unused")
					String dbType = miningBean.getDbType();

					// KEYFLAG 'X' becomes 'Y'; any other value becomes 'N'.
					selectStatement = selectStatement
							.replace(
									"#KEYFLAG",
									"(CASE KEYFLAG WHEN 'X' THEN 'Y' ELSE 'N' END) KEYFLAG");
					
					// Character lengths are multiplied by 4 and others are cast unchanged. A CHAR
					// with LENG 10 is stored as 40, while a DECIMAL with LENG 10 stays 10.
					selectStatement = selectStatement
							.replace("#LENG",
									"(CASE DATATYPE WHEN 'CHAR' THEN (CAST(LENG AS INT) *4)" +
									" WHEN 'VARCHAR' THEN (CAST(LENG AS INT) *4)" +
									" WHEN 'VARCHAR2' THEN (CAST(LENG AS INT) *4)" +
									" ELSE CAST(LENG as INT) END) LENG");
					
					logger.info("MODIFIED ORDER stmt for Case 3 (SAP mining)");
					logger.info("Select stmt for Case 3 (SAP mining)" + selectStatement);

					insertStatement
							.append(("INSERT INTO "
									+ replaceJobIdPH(TMP_TABLE_COLUMNS) + " (META_SCHEMA_NAME,PRODUCT_FAMILY_VERSION_ID,META_COLUMN_NAME,META_COLUMN_ORDER,PRIMARY_KEY_FLAG,META_TABLE_NAME,"
									+ "DATA_TYPE,DATA_LENGTH,DATA_PRECISION,DATA_SCALE,NULLABLE_FLAG) VALUES (?,?,?,?,?,?,?,?,?,?,?) ")
									);

					
					break;

				case 4: // Archived Tables
					// Reads TABLE_DEL from ARCH_DELE for objects listed in ADMI_RUN with STATUS
					// '1' or '5', a blank NOTGUILTY and a blank DELETE_FLG. Each name is paired
					// with a job value.
					selectStatement = "SELECT TABLE_DEL,#jobId FROM "
							+ getQualifiedTableName("ARCH_DELE", miningBean,
									sourceJdbcTemplate) + " where OBJECT IN "
							+ "(select distinct (OBJECT) from "
							+ getQualifiedTableName("ADMI_RUN", miningBean,
									sourceJdbcTemplate)
							+ " where STATUS in ('1', '5') and NOTGUILTY =' '"
							+ " AND DELETE_FLG = ' ')";
					// The job value is the bean's job step id, not this instance's jobId, which
					// only names the temp table.
					selectStatement = selectStatement.replace("#jobId",
							miningBean.getJobStepId() + "");

					insertStatement
							.append("INSERT INTO "
									+ replaceJobIdPH(TMP_TABLE_ARC_TABLES)
									+ "(META_TABLE_NAME, JOB_ID) VALUES (?,?)");
					
					break;

				}
				
				
		        if("DB2_ADAPTER".equalsIgnoreCase(miningBean.getDbType()) && 
		      		 "zOS".equalsIgnoreCase(miningBean.getRelease()))
		        {
		          // zOS case
		           selectStatement = selectStatement.replace("TRIM(", "RTRIM(");
		        }
				
				// The filter reads the name column that matches the chosen variant, so the include
				// and exclude patterns apply to table names in every case.
				copyDataWithJDBC(selectStatement, insertStatement.toString(),
						sourceJdbcTemplate, globalConn, defaultBathProp,
						new ResultSetFilter() {
							int sapVariants = 0;

							@Override
							public boolean isOkToCopy(ResultSet rs) {

								String value = null;
								boolean isItOk = true;

								if (includePattern != null
										&& includePattern.trim().length() > 0) {
									Pattern inc = Pattern.compile(includePattern);

									try {
										value = rs.getString(getColumns().get(0));
									} catch (SQLException e1) {
										e1.printStackTrace();
									}

									Matcher m = inc.matcher(value);
									isItOk = m.find();
								}

								if (!isItOk)
									return false;

								if (excludePattern != null
										&& excludePattern.trim().length() > 0) {
									Pattern exc = Pattern.compile(excludePattern);

									try {
										value = rs.getString(getColumns().get(0));
									} catch (SQLException e1) {
										e1.printStackTrace();
									}

									Matcher m = exc.matcher(value);

									isItOk = !m.find();
								}

								return isItOk;
							}

							@Override
							public List<String> getColumns() {
								List<String> cols = new ArrayList<String>();

								// Returns TABNAME for variants 2 and 3, TABLE_NAME for 1, and
								// TABLE_DEL for 4. The list is empty for any other value.
								if (sapVariant == 2 || sapVariant == 3) {
									cols.add("TABNAME");
								}

								else if (sapVariant == 1) {
									cols.add("TABLE_NAME");
								}

								else if (sapVariant == 4) {

									cols.add("TABLE_DEL");

								}
								return cols;
							}
						}, null);
			}
		}
			
	/**
	 * Builds a table reference on the source. For SQL Server, it looks up
	 * INFORMATION_SCHEMA.TABLES and returns catalog.schema.table. For every other type, it
	 * prefixes the first configured schema.
	 */
	private String getQualifiedTableName(String tblName, MiningParamsBean miningBean, JdbcTemplate sourceJdbcTemplate) throws SQLException
	{
		String tableName = tblName;
		if("MICROSOFT_SQL_SERVER".equalsIgnoreCase(miningBean.getDbType()))
		{
			String query = "SELECT TABLE_CATALOG,TABLE_SCHEMA,TABLE_NAME FROM INFORMATION_SCHEMA.TABLES" +
					" where TABLE_NAME = ? and TABLE_CATALOG = ?";
			ResultSet rs = null;
			PreparedStatement psTemp = null;
			Connection srcConn = null;
			try
			{
				// Opens and closes a separate source connection for this lookup alone, independent
				// of the copy's connection.
				srcConn = sourceJdbcTemplate.getDataSource().getConnection();
				psTemp = srcConn.prepareStatement(query);
				psTemp.setString(1, tableName);
				// For SQL Server the first configured schema is matched against TABLE_CATALOG, so
				// it names a database rather than a schema.
				psTemp.setString(2, miningBean.getSchemas().get(0));
				rs = psTemp.executeQuery();
				// The first matching row wins. If there is none, the bare name such as DD02L is
				// returned unqualified.
				if(rs.next())
				{
					String catlogName = rs.getString(1);
					String schemaName = rs.getString(2);
					String tabName = rs.getString(3);
					tableName = catlogName+"."+schemaName+"."+tabName;
				}
			}finally{
				if(null != rs){
				  rs.close();
				  rs = null;
				}
				if(null != psTemp){
					psTemp.close();
					psTemp = null;
				}
				if(null != srcConn){
					srcConn.close();
				}
			}
		}else
		{
			tableName = miningBean.getSchemas().get(0)+"."+tableName;
		}
		return tableName;
	}
	
	   @SuppressWarnings({ "null", "unused" })
	public void copyDataWithLink(String sourceSelectStmt,String targetInsertStmt, Connection globalConn, MiningParamsBean miningBean) throws SQLException
	    {
		   String connection = miningBean.getMiningConnection();
		   
		   String searchString = "jdbc:oracle:thin:@";
		   
		   int startIndex = connection.lastIndexOf(searchString) + searchString.length();
		   int endIndex = connection.length();
		   
		   String connection_db = connection.substring(startIndex,endIndex);
	    	
	    	String username = miningBean.getUsername();
	    	String password = miningBean.getPassword();
	    	String linkName = "ILM_MINE_DBLINK1"; 
	    	
	    	String createdblink = "create database link "+ linkName+ " connect to "+ username + " identified by " + password + " using '" + connection_db + "'"; 
	    	
	    	PreparedStatement ps =globalConn.prepareStatement(createdblink);
	    	ps.executeQuery();
	    		      	
	    	String sourceStmt = sourceSelectStmt.replace("#DBLINK", "@"+linkName);
	    	
	    	StringBuffer sb = new StringBuffer();
	    	sb.append(targetInsertStmt).append(" ").append(sourceSelectStmt);
	    }
	
	/**
	 * Behaves like the String overload, except that the caller supplies and keeps ownership of the
	 * result set, which is neither closed nor re-executed here.
	 */
	public void copyDataWithJDBC(ResultSet sourceDataResultSet, 
								String targetInsertStmt,
								JdbcTemplate sourceJdbcTemplate, 
								Connection globalConn, 
								BatchProperties batchProp,
								ResultSetFilter rsFilter,
								Map<Integer,Integer> colMapper) throws Exception
	{
		Connection targetConn = null;
		int batchSizeCounter = 0;
		PreparedStatement insertStatement = null;
		try
		{
			targetConn = globalConn;
			
			insertStatement = targetConn.prepareStatement(targetInsertStmt);
			
			ResultSetMetaData metaData = sourceDataResultSet.getMetaData();
			int columnCount = metaData.getColumnCount();
			int columnType;
			targetConn.setAutoCommit(false);

			boolean isExecuted = false;
			int batchCounter = 1;

			while (sourceDataResultSet.next()) 
			{
				if(rsFilter.isOkToCopy(sourceDataResultSet))
				{
					for (int rsColumnIndex = 1; rsColumnIndex <= columnCount; rsColumnIndex++) 
					{
						int insertColIndex = rsColumnIndex;
						// A mapped index replaces the column index for both the source read and
						// the insert parameter. With {1 -> 3}, the first pass reads column 3 and
						// binds parameter 3.
						if(colMapper!=null && colMapper.get(rsColumnIndex)!=null)
						{
							insertColIndex = colMapper.get(rsColumnIndex);
						}
						
						columnType = metaData.getColumnType(insertColIndex);
						handleType(insertStatement,sourceDataResultSet,insertColIndex,columnType);
					}
					
					// In batch mode, rows accumulate and go out once the counter reaches
					// getBatchSize(). Without batching, each row runs at once.
					if (batchProp.isBatch()) 
					{
						batchSizeCounter++;
						insertStatement.addBatch();
						isExecuted = false;
						if (batchSizeCounter == batchProp.getBatchSize()) 
						{
							insertStatement.executeBatch();
							batchCounter++;
							if(batchCounter%100 == 0)
							logger.info("100 Batches Executed. Total Records Processed-->"+batchSizeCounter*batchCounter);
							batchSizeCounter = 0;
							isExecuted = true;
						}
					} else 
					{
						insertStatement.executeUpdate();
					}
				}
			}

			// Sends the rows left over after the last full batch. With size 1000 and 2500 accepted
			// rows, batches run at 1000 and 2000, and the last 500 go here. With exactly 2000
			// rows, isExecuted is true and this step is skipped. With no accepted rows, an empty
			// batch is executed.
			if (batchProp.isBatch() && !isExecuted) 
			{
				logger.info("Batch Executed. Total Records Processed-->"+batchSizeCounter*batchCounter);
				insertStatement.executeBatch();
			}
			// Commits only when the properties ask for it; defaultBathProp does not.
			if(batchProp.isLocalCommit())
			{
				targetConn.commit();
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			// Any failure, including SQLException, reaches the caller wrapped in RuntimeException.
			// globalConn is left open with whatever was already sent still uncommitted.
			throw new RuntimeException(e); 
		} finally {
			if (targetConn != null) {
				try {
					if(insertStatement != null) insertStatement.close();
					targetConn = null;
				} catch (SQLException e) {
					targetConn = null;
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs sourceSelectStmt on a connection borrowed from sourceJdbcTemplate's data source. Each
	 * accepted row is bound through handleType into targetInsertStmt on globalConn, batched per
	 * batchProp, with rows first passed through rsFilter.
	 */
	public void copyDataWithJDBC(String sourceSelectStmt,
								String targetInsertStmt, 
								JdbcTemplate sourceJdbcTemplate, 
								Connection globalConn, 
								BatchProperties batchProp,
								ResultSetFilter rsFilter,
								Map<Integer,Integer> colMapper) throws Exception 
	{
		
		long s = System.currentTimeMillis();
		logger.info(" Select statement--->" + sourceSelectStmt);
		logger.info(" Insert statement--->" + targetInsertStmt);
		
		if(s==0)
		{
			throw new Exception("new one...");
		}
		
		Connection targetConn = null;
		int batchSizeCounter = 0;
		PreparedStatement selectStatement = null;
		PreparedStatement insertStatement = null;
		ResultSet sourceDataResultSet = null;

		
		try
		{
			
			selectStatement = sourceJdbcTemplate.getDataSource().getConnection().prepareStatement(sourceSelectStmt);
			
			targetConn = globalConn;
			
			insertStatement = targetConn.prepareStatement(targetInsertStmt);
			
			sourceDataResultSet = selectStatement.executeQuery();
			
			ResultSetMetaData metaData = sourceDataResultSet.getMetaData();
			int columnCount = metaData.getColumnCount();
			int columnType;
			// Auto-commit is switched off on the target so the batches join the caller's
			// transaction.
			targetConn.setAutoCommit(false);

			boolean isExecuted = false;
			int batchCounter = 1;

			while (sourceDataResultSet.next()) 
			{
				// Rejected rows are neither bound nor counted toward the batch size.
				if(rsFilter.isOkToCopy(sourceDataResultSet))
				{
					for (int rsColumnIndex = 1; rsColumnIndex <= columnCount; rsColumnIndex++) 
					{
						int insertColIndex = rsColumnIndex;
						if(colMapper!=null && colMapper.get(rsColumnIndex)!=null)
						{
							insertColIndex = colMapper.get(rsColumnIndex);
						}
						
						// The column's JDBC type from the source metadata picks the setter that
						// handleType uses.
						columnType = metaData.getColumnType(insertColIndex);
						handleType(insertStatement,sourceDataResultSet,insertColIndex,columnType);
					}
					
					if (batchProp.isBatch()) 
					{
						batchSizeCounter++;
						insertStatement.addBatch();
						isExecuted = false;
						if (batchSizeCounter == batchProp.getBatchSize()) 
						{
							insertStatement.executeBatch();
							batchCounter++;
							if(batchCounter%100 == 0)
							logger.info("100 Batches Executed. Total Records Processed-->"+batchSizeCounter*batchCounter);
							batchSizeCounter = 0;
							isExecuted = true;
						}
					} else 
					{
						insertStatement.executeUpdate();
					}
				}
			}

			if (batchProp.isBatch() && !isExecuted) 
			{
				logger.info("Batch Executed. Total Records Processed-->"+batchSizeCounter*batchCounter);
				insertStatement.executeBatch();
			}
			if(batchProp.isLocalCommit())
			{
				targetConn.commit();
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			throw new RuntimeException(e); 
		} finally {
			// globalConn itself is never closed; only the local reference is cleared, because the
			// caller keeps using the connection.
			if (targetConn != null) {
				try {
					if(sourceDataResultSet != null) sourceDataResultSet.close();
					if(insertStatement != null) insertStatement.close();
					// the source connection goes back to its pool
					if(selectStatement != null) selectStatement.getConnection().close();
					targetConn = null;
				} catch (SQLException e) {
					targetConn = null;
					e.printStackTrace();
				}
			}
		}
		long e = System.currentTimeMillis();	
		logger.info("!!! Execution Completed in "+ (e-s)+" millis ");
	}
	
	/**
	 * Copies one value from the source row to the same parameter index of the insert, choosing
	 * getter and setter by JDBC type. For most types a SQL NULL is written with setNull and that
	 * type.
	 */
	public void handleType(PreparedStatement pTargetStmt,ResultSet sourceDataResultSet,int columnIndex, int columnType) throws Exception
	{
		switch (columnType) {

		// BIGINT is moved as BigDecimal, so values beyond the long range are not cut.
		case Types.BIGINT:
			if(sourceDataResultSet.getObject(columnIndex)==null)
			{
				pTargetStmt.setNull(columnIndex, columnType);
			}
			else{
			pTargetStmt.setBigDecimal(columnIndex,sourceDataResultSet.getBigDecimal(columnIndex));
			}
			break;
		case Types.VARBINARY:
			if(sourceDataResultSet.getBytes(columnIndex)==null)
			{
				pTargetStmt.setNull(columnIndex, Types.VARBINARY);
			}
			else{
			pTargetStmt.setBytes(columnIndex,sourceDataResultSet.getBytes(columnIndex));
			}
			break;
		case Types.LONGVARBINARY:
			if(sourceDataResultSet.getBytes(columnIndex)==null)
			{
				pTargetStmt.setNull(columnIndex, Types.LONGVARBINARY);
			}
			else{
			pTargetStmt.setBytes(columnIndex,sourceDataResultSet.getBytes(columnIndex));
			}
			break;
		case Types.LONGVARCHAR:
			pTargetStmt.setString(columnIndex,sourceDataResultSet.getString(columnIndex));
			break;
		case Types.NULL:
			pTargetStmt.setNull(columnIndex, Types.NULL);
			break;
		case Types.CHAR:
		case Types.VARCHAR:
			if(sourceDataResultSet.getObject(columnIndex)==null)
			{
				pTargetStmt.setNull(columnIndex, columnType);
			}
			else{
			pTargetStmt.setString(columnIndex,sourceDataResultSet.getString(columnIndex));
			}
			break;
		// NUMERIC and DOUBLE are both moved as BigDecimal, which keeps decimal digits without a
		// binary floating-point step.
		case Types.NUMERIC:
		case Types.DOUBLE:
			if(sourceDataResultSet.getObject(columnIndex)==null)
			{
				pTargetStmt.setNull(columnIndex, columnType);
			}else{
			pTargetStmt.setBigDecimal(columnIndex, sourceDataResultSet.getBigDecimal(columnIndex));
			}
			break;
		// DECIMAL is passed through setObject with whatever object the driver returned.
		case Types.DECIMAL:
			if(sourceDataResultSet.getObject(columnIndex)==null)
			{
				pTargetStmt.setNull(columnIndex, columnType);
			}else{
			pTargetStmt.setObject(columnIndex, sourceDataResultSet.getObject(columnIndex));
			}
			break;
		case Types.INTEGER:
			if(sourceDataResultSet.getObject(columnIndex)==null)
			{
				pTargetStmt.setNull(columnIndex, columnType);
			}else{
			pTargetStmt.setInt(columnIndex, sourceDataResultSet.getInt(columnIndex));
			}
			break;
		case Types.SMALLINT:
			if(sourceDataResultSet.getObject(columnIndex)==null)
			{
				pTargetStmt.setNull(columnIndex, columnType);
			}else{
			pTargetStmt.setShort(columnIndex,sourceDataResultSet.getShort(columnIndex));
			}
			break;
		case Types.FLOAT:
			if(sourceDataResultSet.getObject(columnIndex)==null)
			{
				pTargetStmt.setNull(columnIndex, columnType);
			}else{
			pTargetStmt.setFloat(columnIndex, sourceDataResultSet.getFloat(columnIndex));
			}
			break;
		case Types.BOOLEAN:
			if(sourceDataResultSet.getObject(columnIndex)==null)
			{
				pTargetStmt.setNull(columnIndex, columnType);
			}else{
			pTargetStmt.setBoolean(columnIndex, sourceDataResultSet.getBoolean(columnIndex));
			}
			break;
		case Types.DATE:
			if(sourceDataResultSet.getObject(columnIndex)==null)
			{
				pTargetStmt.setNull(columnIndex, columnType);
			}else{
			pTargetStmt.setDate(columnIndex,sourceDataResultSet.getDate(columnIndex));
			}
			break;
		case Types.TIME:
			if(sourceDataResultSet.getObject(columnIndex)==null)
			{
				pTargetStmt.setNull(columnIndex, columnType);
			}else{
			pTargetStmt.setTime(columnIndex,sourceDataResultSet.getTime(columnIndex));
			}
			break;
		case Types.TIMESTAMP:
			if(sourceDataResultSet.getObject(columnIndex)==null)
			{
				pTargetStmt.setNull(columnIndex, columnType);
			}else{
			pTargetStmt.setTimestamp(columnIndex,sourceDataResultSet.getTimestamp(columnIndex));
			}
			break;
		case Types.BLOB:
			String s = "-1";  //Blob data is not copied; a non-null blob is replaced with -1.
			if(sourceDataResultSet.getBlob(columnIndex)==null)
			{
				pTargetStmt.setBlob(columnIndex,(Blob)null);
			}
			else{
					  pTargetStmt.setBytes(columnIndex, s.getBytes());	
			}
			break;
		// A non-null CLOB is written as the text "-1" instead of its content.
		case Types.CLOB:
			if(sourceDataResultSet.getClob(columnIndex)==null)
			{
				pTargetStmt.setClob(columnIndex,(Clob)null);
			}
			else{
					pTargetStmt.setString(columnIndex, "-1"); 
			}
			break;
		// Types not listed here bind nothing for this index.
		default:
			break;
		}
	}
	
	/**
	 * Creates the seven job-specific temp tables and recreates the function from
	 * CREATE#FUNC#GETCONCOLS. It returns true once all have run; any failure is rethrown instead.
	 */
	public boolean createTempTables(Connection globalConn) throws Exception
	{
		String schemaTempTab = getStatementForHome(CREATE_TABLE_TMP_SCHEMA);
		schemaTempTab = replaceJobIdPH(schemaTempTab);
		String applicationTempTab = getStatementForHome(CREATE_TABLE_TMP_APP);
		applicationTempTab = replaceJobIdPH(applicationTempTab);
		String metaTableTempTab = getStatementForHome(CREATE_TABLE_TMP_TABLE);
		metaTableTempTab = replaceJobIdPH(metaTableTempTab);
		String metaColumnTempTab = getStatementForHome(CREATE_TABLE_TMP_COLS);
		metaColumnTempTab = replaceJobIdPH(metaColumnTempTab);
		String constraintTempTab = getStatementForHome(CREATE_TABLE_TMP_CONS);
		constraintTempTab = replaceJobIdPH(constraintTempTab);
		String constraintColTempTab = getStatementForHome(CREATE_TABLE_TMP_CONSCOLS);
		constraintColTempTab = replaceJobIdPH(constraintColTempTab);
		
		String archiveTablesforSAP = getStatementForHome(CREATE_TABLE_TMP_SAP);
		archiveTablesforSAP = replaceJobIdPH(archiveTablesforSAP);
		
		// The function text is not passed through replaceJobIdPH, so its name does not depend on
		// the job.
		String func = getStatementForHome(CREATE_FUNC_GETCONCOLS);
		
		// Each "#" in the function text becomes "@##@" before execution. For example, "a#b"
		// becomes "a@##@b".
		func = func.replace("#", "@##@");
		
		PreparedStatement ps = null;
		
		try
		{
			Connection conn = globalConn;
			
			// Auto-commit is on so that each DDL statement takes effect on its own.
			conn.setAutoCommit(true);
			
			ps = conn.prepareStatement(schemaTempTab);
			ps.execute();
			logger.info("Temp Table "+schemaTempTab+" created.");
			
			ps.close();
			ps = conn.prepareStatement(constraintTempTab);
			ps.execute();
			logger.info("Temp Table "+constraintTempTab+" created.");
			
			ps.close();
			ps = conn.prepareStatement(metaTableTempTab);
			ps.execute();
			logger.info("Temp Table "+metaTableTempTab+" created.");
			
			ps.close();
			ps = conn.prepareStatement(metaColumnTempTab);
			ps.execute();
			logger.info("Temp Table "+metaColumnTempTab+" created.");

			ps.close();
			ps = conn.prepareStatement(applicationTempTab);
			ps.execute();
			logger.info("Temp Table "+applicationTempTab+" created.");
			
			ps.close();
			ps = conn.prepareStatement(archiveTablesforSAP);
			ps.execute();
			logger.info("Temp Table "+archiveTablesforSAP+" created.");
			
			
			ps.close();
			ps = conn.prepareStatement(constraintColTempTab);
			ps.execute();
			logger.info("Temp Table "+constraintColTempTab+" created.");
			
			// Dropping the function is allowed to fail, for example when it does not exist yet.
			// The failure is only logged so creation can proceed.
			try
			{
				ps.close();
				ps = conn.prepareStatement("DROP FUNCTION GET_CONCAT_COLS");
				ps.execute();
			} catch(Exception e)
			{
				logger.info("function was not dropped");
			}

			ps.close();
			ps = conn.prepareStatement(func);
			ps.execute();
			logger.info("function created.");
			
			// After everything is created, auto-commit is turned back off, which is the mode the
			// copy and move methods expect.
			conn.commit();
			conn.setAutoCommit(false);
		}catch(Exception e)
		{
			e.printStackTrace();
			
            logger.info("Exception while creating temp table "+e.getMessage());
			throw e;
		}finally
		{
			try
			{
				if(null != ps)ps.close();
			}catch(SQLException se)
			{
				logger.info("Exception while closing the statement in insertAllSchemas()");
			}
		}
		return true;
	}
	
	/**
	 * Drops all seven job-specific temp tables. Each drop handles its own failure, so a missing
	 * table does not stop the rest.
	 */
	public void dropTempTables(Connection globalConn) throws SQLException
	{
		Connection conn = globalConn;
		
		dropTempTables(conn,replaceJobIdPH(TMP_TABLE_SCHEMAS));
		dropTempTables(conn,replaceJobIdPH(TMP_TABLE_APPLICATIONS));
		dropTempTables(conn,replaceJobIdPH(TMP_TABLE_TABLES));
		dropTempTables(conn,replaceJobIdPH(TMP_TABLE_COLUMNS));
		dropTempTables(conn,replaceJobIdPH(TMP_TABLE_CONSTRAINTS));
		dropTempTables(conn,replaceJobIdPH(TMP_TABLE_CONS_COLS));
		dropTempTables(conn,replaceJobIdPH(TMP_TABLE_ARC_TABLES));
	}
	
	/**
	 * Drops one table and commits. Any error is logged and rolled back and never reaches the
	 * caller, so this can run even if the table was never created.
	 */
	public void dropTempTables(Connection conn, String tempTableName)
	{
		System.out.println("TURBOMINING: Entering Drop temp tables--->"+tempTableName);
		
		String schemaTempTab = "Drop Table "+tempTableName;
		PreparedStatement ps = null;
		try
		{			
			
			ps = conn.prepareStatement(schemaTempTab);
			ps.execute();
			conn.commit();
			logger.info("Temp Table "+schemaTempTab+" dropped.");
		}catch(Exception e)
		{
			e.printStackTrace();
			try
			{
				conn.rollback();
			} catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			logger.info("Meesage on drop temp tables "+e.getMessage());
		}finally
		{
			try
			{
				if(null != ps)ps.close();
			}catch(SQLException se)
			{
				logger.info("Exception while closing the statement in dropTemptables");
			}
		}
	}
	
	/**
	 * Sets TABLE_TYPE_CODE in the table temp table to the trimmed letter, spliced into the SQL as
	 * text. For "H" (any case) only rows with a NULL code change; any other letter, such as "T",
	 * overwrites every row. The change is committed.
	 */
	public void updateTableType(Connection con,String letter) throws SQLException
	{
		String updateSql = "UPDATE " + replaceJobIdPH(TMP_TABLE_TABLES) + " SET TABLE_TYPE_CODE = '" + letter.trim() + "' ";
		if("H".equalsIgnoreCase(letter))
		{
			updateSql = updateSql + " WHERE TABLE_TYPE_CODE IS NULL";
		}
		Statement st = null;
		try
		{
		con.setAutoCommit(false);
		
		st = con.createStatement();
		
		st.executeUpdate(updateSql);
		
		con.commit();
		logger.info("\n*************************************tmp_ilm_meta_tables updated...");
		} catch(SQLException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if(st != null ) st.close();
		}
}
	

	/**
	 * Returns the names of temp-table rows coded 'H', in whatever order the database returns them,
	 * or an empty list when there are none.
	 */
	public List<String> getPoolAndClusteredTableNames(Connection conn) throws SQLException 
	{
		String fetchPoolClusteredTables = "SELECT META_TABLE_NAME FROM " + replaceJobIdPH(TMP_TABLE_TABLES) + " WHERE TABLE_TYPE_CODE = 'H'";
		
		Statement st = null;
		List<String> tableNames = new ArrayList<>();
		ResultSet rs = null;

		try {
			st = conn.createStatement();

			rs = st.executeQuery(fetchPoolClusteredTables);

			while (rs.next()) {
				tableNames.add(rs.getString("META_TABLE_NAME"));
			}

		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}

		finally {
			if (rs != null) {
				rs.close();
			}
			
			
			st.close();
		}

		return tableNames;
	}
	
	/**
	 * For tables named in the archive temp table, recodes H to M, F to E and D to B in both
	 * TABLE_TYPE_CODE and DATA_LEVEL_CODE of AM_META_TABLES, then commits.
	 */
	public void updatetabletypeforArchiveTables(Connection conn) throws SQLException
	{
		String updateString = "";
		char[] oldValues = {'H','F','D'};
		char[] newValues = {'M','E','B'};
		logger.info("inside the updatetabletypeforArchiveTables");
		conn.setAutoCommit(false);
		
		Statement st = conn.createStatement();
		
		// None of the new codes is also an old code, so one pass can never recode a row twice.
		// Rows are matched by META_TABLE_NAME only, across every schema and version.
		for(int i=0; i < oldValues.length; i++){
			
			 updateString= "UPDATE AM_META_TABLES SET TABLE_TYPE_CODE = '"
					+ newValues[i] + "', DATA_LEVEL_CODE = '" + newValues[i] + "'" + " WHERE TABLE_TYPE_CODE = '"
					+ oldValues[i] + "' AND META_TABLE_NAME IN (SELECT META_TABLE_NAME FROM " + replaceJobIdPH(TMP_TABLE_ARC_TABLES) +") ";
			logger.info("updateString is " + updateString);
			st.executeUpdate(updateString);
			
		}
		conn.commit();
		st.close();
	}
	
	/**
	 * For tables named in the archive temp table, sets TABLE_TYPE_CODE to 'D' in AM_META_TABLES.
	 * Each of the three passes filters the archive temp table's own TABLE_TYPE_CODE by one of H, F
	 * and D, and the result is committed at the end.
	 */
	public void updateTableType(Connection conn) throws Exception
	{
		
		String updateString = "";
		char[] values = {'H','F','D'};
		conn.setAutoCommit(false);
		Statement st = conn.createStatement();

		for(int i=0; i < values.length; i++){
			updateString = "update AM_META_TABLES set TABLE_TYPE_CODE = 'D' where META_TABLE_NAME IN "
					+ "(SELECT META_TABLE_NAME FROM " + replaceJobIdPH(TMP_TABLE_ARC_TABLES)
					+ " WHERE TABLE_TYPE_CODE = '"+values[i]+"' )";
			logger.info("updating am_meta_tables for tabletype");
			st.executeUpdate(updateString);
		}
		
		conn.commit();
		st.close();
	}
	 
	/**
	 * Counts the rows in the job's temp tables and returns each count as a string. The keys are
	 * TABS, COLS and CONS, plus TTABS (code 'D'), PCTABS (code 'H') and ATABS (distinct archive
	 * rows) when sapMining is true.
	 */
	public Map<String,String> printMinedNumbers(Connection conn, boolean sapMining) throws Exception
	{
		Map<String,String> numbers = new HashMap<String,String>();
		Statement st = conn.createStatement();
		List<String> commands = new ArrayList<String>();
		commands.add("SELECT COUNT(*) COUNT FROM "+replaceJobIdPH(TMP_TABLE_TABLES));
		commands.add("SELECT COUNT(*) COUNT FROM "+replaceJobIdPH(TMP_TABLE_COLUMNS));
		commands.add("SELECT COUNT(*) COUNT FROM "+replaceJobIdPH(TMP_TABLE_CONSTRAINTS));
		
		if(sapMining)
		{
			commands.add("SELECT COUNT(*) COUNT FROM "+replaceJobIdPH(TMP_TABLE_TABLES)+" WHERE TABLE_TYPE_CODE = 'D'");
			commands.add("SELECT COUNT(*) COUNT FROM "+replaceJobIdPH(TMP_TABLE_TABLES)+" WHERE TABLE_TYPE_CODE = 'H'");
			commands.add("select count (*) from (select distinct * from "+replaceJobIdPH(TMP_TABLE_ARC_TABLES)+") A");
		}
		int i=0;
		ResultSet rs = null;
		for(String command : commands)
		{
			logger.info("command " + command);
			// JDBC closes a Statement's previous ResultSet when it runs the next query, so only
			// the last one needs the explicit close below.
			rs = st.executeQuery(command);
			@SuppressWarnings("unused")
			boolean x = rs.next();
			String count = rs.getString(1);
			// The key depends only on the position in commands, so the order of the adds above
			// must match these cases.
			switch(i)
			{
			case 0:
				numbers.put("TABS", count);
				break;
			case 1:
				numbers.put("COLS", count);
				break;
			case 2:
				numbers.put("CONS", count);
				break;
			case 3:
				numbers.put("TTABS", count);
				break;
			case 4:
				numbers.put("PCTABS", count);
				break;
			case 5:
				numbers.put("ATABS", count);
				break;
			}
			i++;
		}
		rs.close();
		st.close();	
		return numbers;
	}
	
	/**
	 * Replaces every "#JOBID" with jobId. For example, job 42 turns "TMP_ILM_SCHEMAS_#JOBID" into
	 * "TMP_ILM_SCHEMAS_42". Text without the marker is returned unchanged.
	 */
	public String replaceJobIdPH(String text)
	{
		if(text.contains(JOB_ID_PLACEHOLDER))
			text = text.replace(JOB_ID_PLACEHOLDER,jobId+"");
		return text;
	}
	
	/**
	 * Quotes a value for direct use in SQL text by doubling its single quotes, so O'BRIEN becomes
	 * 'O''BRIEN'.
	 */
	private static String toSqlLiteral(String value)
	{
		return "'" + value.replace("'", "''") + "'";
	}
	
	// Mines the constraints of SAP pool and cluster tables
	public void mineSAPPoolClusterCons(Connection globalConn,MiningParamsBean miningBean ) throws Exception
	{		
		JdbcTemplate sourceJdbcTemplate = miningBean.getMiningJdbcTemplate();
		final String includePattern = miningBean.getIncludeTblsPattern();
		final String excludePattern = miningBean.getExcludeTblsPattern();
		
		// Applies the include and exclude patterns to TABNAME. The same filter instance serves
		// both the constraint copy and the column copy below.
		ResultSetFilter rsFilter = new ResultSetFilter()
		{
			@Override
			public boolean isOkToCopy(ResultSet rs)
			{
				
				String value = null;
				boolean isItOk = true;
				
				if(includePattern != null && includePattern.trim().length() > 0)
				{
					Pattern inc = Pattern.compile(includePattern);
					
					try
					{
						value = rs.getString(getColumns().get(0));
					} catch (SQLException e1)
					{
						e1.printStackTrace();
					}
					
					Matcher m = inc.matcher(value);
					isItOk = m.find();
				}
				
				if(!isItOk) return false;
				
				if(excludePattern != null && excludePattern.trim().length() > 0)
				{
					Pattern exc = Pattern.compile(excludePattern);
					
					try
					{
						value = rs.getString(getColumns().get(0));
					} catch (SQLException e1)
					{
						e1.printStackTrace();
					}
					
					Matcher m = exc.matcher(value);
					
					isItOk = !m.find();
				}
				
				return isItOk;
				
				
			}
			@Override
			public List<String> getColumns()
			{
				List<String> cols = new ArrayList<String>();
				cols.add("TABNAME");
				return cols;
			}
		};
		
		String tDD03L = getQualifiedTableName("DD03L", miningBean, sourceJdbcTemplate);
		String tDD02L = getQualifiedTableName("DD02L", miningBean, sourceJdbcTemplate);
		
		// Builds one primary-key row, of type 'P' and status 'ENABLED', for each pool or cluster
		// table with AS4LOCAL = 'A' that has at least one DD03L field with KEYFLAG 'X'.
		String conSelect ="SELECT #pfvId,#schemaName,TABNAME,#conName,'P',null,null,'ENABLED',null FROM "+tDD02L+" where TABNAME in (SELECT DISTINCT TABNAME FROM "+tDD03L+" WHERE FIELDNAME <> '.INCLUDE' AND FIELDNAME <> '.APPEND' AND FIELDNAME NOT LIKE '.%'AND KEYFLAG = 'X' ) AND AS4LOCAL = 'A' AND (TABCLASS = 'POOL' OR TABCLASS = 'CLUSTER')";  
		// Lists each such key field with its POSITION. The constraint name is produced by the same
		// #conName expression, so column rows join to their constraint by name.
		String conColSelect = "SELECT #pfvId,#schemaName,#conName,TABNAME,FIELDNAME,POSITION FROM "+tDD03L+" WHERE TABNAME IN( SELECT TABNAME FROM "+tDD02L+" WHERE AS4LOCAL = 'A' AND (TABCLASS = 'POOL' OR TABCLASS = 'CLUSTER') ) AND FIELDNAME <> '.INCLUDE' AND FIELDNAME <> '.APPEND' AND FIELDNAME NOT LIKE '.%' AND KEYFLAG = 'X'";
			
		conSelect = conSelect.replace("#schemaName",toSqlLiteral(miningBean.getSchemas().get(0)));
		conColSelect = conColSelect.replace("#schemaName",toSqlLiteral(miningBean.getSchemas().get(0)));
		conSelect = conSelect.replace("#pfvId", miningBean.getPfvId()+"");
		conColSelect = conColSelect.replace("#pfvId", miningBean.getPfvId()+"");
		
		String dbType = miningBean.getDbType();
		
		// Fills #conName with the concatenation syntax of the source database. For example, table
		// T001 becomes 'T001~1'. DB2 uses CONCAT, Oracle uses ||, and SQL Server uses +.
		if(dbType.equals("DB2_ADAPTER"))
		{
			conSelect = conSelect.replace("#conName","CONCAT(TABNAME,'~1')");
			conColSelect = conColSelect.replace("#conName","CONCAT(TABNAME,'~1')");
		}else if(dbType.equals("ORACLE"))
		{
			conSelect = conSelect.replace("#conName","TABNAME||'~1'");
			conColSelect = conColSelect.replace("#conName","TABNAME||'~1'");
		}else if(dbType.equals("SQLSERVER") || dbType.equals("MICROSOFT_SQL_SERVER"))
		{
			conSelect = conSelect.replace("#conName","TABNAME+'~1'");
			conColSelect = conColSelect.replace("#conName","TABNAME+'~1'");
		}
		
		logger.info("SAP constraint qry for Pool and Cluster table ->"+conSelect);
		logger.info("SAP constraint Column qry for Pool and Cluster table ->"+conColSelect);
		
		String conInsert = getStatementForHome(INSERT_CATALOG_TMP_CONS);
		conInsert = replaceJobIdPH(conInsert);
		
		String conColInsert = getStatementForHome(INSERT_CATALOG_TMP_CONCOLS);
		conColInsert = replaceJobIdPH(conColInsert);
		
		// Constraints are copied before their columns, and both stay uncommitted under
		// defaultBathProp.
		copyDataWithJDBC(conSelect, conInsert, sourceJdbcTemplate, globalConn, defaultBathProp, rsFilter, null);
		copyDataWithJDBC(conColSelect, conColInsert, sourceJdbcTemplate, globalConn, defaultBathProp, rsFilter, null);
		
	}
	
	/**
	 * Controls copyDataWithJDBC: whether rows are batched, how many rows form a batch, and whether
	 * it commits the target connection at the end.
	 */
	interface BatchProperties
	{
		boolean isBatch();
		boolean isLocalCommit();
		int getBatchSize();
	}
	
	/**
	 * A row gate for copyDataWithJDBC. isOkToCopy is called once per source row before binding,
	 * and getColumns names the column the filters here read.
	 */
	interface ResultSetFilter
	{
		boolean isOkToCopy(ResultSet rs);
		List<String> getColumns();
	}
}
