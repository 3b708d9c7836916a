/*
 * Extends Spring's JdbcTemplate so that callers pass a statement label and a platform id instead
 * of SQL text, and the SQL is read from database tables of labelled statements. getStatement
 * resolves a label in three steps: it makes sure the platform id is known as a name and release,
 * asks the shared cache, and on a miss reads every text piece of the label for all platforms,
 * groups the pieces by platform name and caches them. The text chosen is the newest release of the
 * caller's platform name that is not above the caller's release, with pieces stored under the name
 * ANY as a fallback. The cache and the platform map are static, so all instances share them, and
 * getStatement reaches the cache only through the class-synchronized manageStatement. Each query,
 * update and row-set overload resolves its SQL this way, delegates to the inherited method, and
 * rebuilds any failure as a DataAccessException whose message shows the SQL and, where given, the
 * bind values.
 */
package com.vallaza.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * The inherited methods that take SQL text stay usable alongside the label-based overloads
 * declared here.
 */
public class AMJdbcTemplate extends JdbcTemplate {

	public static String BEAN_NAME = "amJdbcTemplate";

	private static final Log logger = LogFactory.getLog(AMJdbcTemplate.class);
	private static final int ANY_PLATFORM=1;
	private static final int DEFAULT_MAX_CACHE_STATEMENTS=100;
	private static final String ADD="ADD";
	private static final String GET="GET";
	/**
	 * Separates platform name from release number in platformIdToName values, as in NAME#&#&2008;
	 * manageStatement splits on it and takes index 0 as the name and index 1 as the release.
	 */
	private static final String LABEL_ID_SEP="#&#&";
	
	/**
	 * Binds a statement label and a platform id and returns the matching text rows;
	 * createStatement is the only code that prepares it.
	 */
	private static final String GET_SQL_FROM_LABEL = 
			"SELECT AST.TEXT " +
			"FROM AM_STATEMENT_TEXT AST, AM_STATEMENTS ASTMT " +
			" WHERE ASTMT.STATEMENT_ID = AST.STATEMENT_ID " +
			" AND ASTMT.STATEMENT_LABEL = ? " +
			"AND ASTMT.PLATFORM_ID = ? " ;
	
	/**
	 * Returns every text piece of one label for all platforms with one of the three listed
	 * DRIVER_TYPE values, newest release first and pieces in TEXT_SEQUENCE order within a release;
	 * the GET scan in manageStatement depends on this order.
	 */
	private static final String GET_MAX_PLATFORMID_FROM_PLATFORM_NAME_AND_STATEMENT_LABEL= "SELECT AP.PLATFORM_ID PLATFORM_ID ," +
																							"AP.PLATFORM_NAME PLATFORM_NAME ," +
																							"AP.RELEASE_NUMBER RELEASE_NUMBER , " +
																							"ASTS.TEXT TEXT , " +
																							"ASTS.TEXT_SEQUENCE SEQ " +									
																							"FROM AM_STATEMENTS AST , AM_STATEMENT_TEXT ASTS,AM_PLATFORMS AP " +
																							"WHERE AST.STATEMENT_ID=ASTS.STATEMENT_ID " +
																							"AND AST.PLATFORM_ID=AP.PLATFORM_ID AND " +
																							"AST.STATEMENT_LABEL=? " +
																							"AND (AP.DRIVER_TYPE= 4 OR AP.DRIVER_TYPE = 0 or AP.DRIVER_TYPE=999)" +
																							"ORDER BY AP.RELEASE_NUMBER  DESC, ASTS.TEXT_SEQUENCE";
	private static final String GET_PLATFORM_NAME_AND_RELEASE_NUMBER_FROM_PLATFROM_ID =
			"SELECT PLATFORM_NAME,RELEASE_NUMBER FROM AM_PLATFORMS WHERE PLATFORM_ID=?";
	/**
	 * Loaded whole by getStatement whenever it meets a platform id not yet in platformIdToName.
	 */
	private static final String SELECT_ALL_PLATFORM_DETAILS =
			"SELECT PLATFORM_NAME, PLATFORM_ID ,RELEASE_NUMBER FROM AM_PLATFORMS";
	private static final String MAX_STATEMENTS_PARAM="informia.maxCachedStatements";
	/**
	 * Cache keyed by statement label, then by platform name, with each list holding text pieces in
	 * query order; it is shared by all instances and guarded by the class lock of manageStatement.
	 */
	private static HashMap<String,HashMap<String,List<AMStatement>>> statements=new HashMap<String,HashMap<String,List<AMStatement>>>() ;
	/**
	 * Maps a platform id, as its decimal string, to name#&#&release; the synchronized wrapper
	 * covers single calls, and the code here only adds entries.
	 */
	private static Map<String, String>  platformIdToName = Collections.synchronizedMap(new HashMap<String, String>());

	String[] platformNameAndReleaseNumber = null;

	private DataSource dataSource;
	private boolean lazyInit;
	/**
	 * Set once when the class loads, in the static block below; negative values behave like zero
	 * in manageStatement.
	 */
	private static int maxCachedStatements = DEFAULT_MAX_CACHE_STATEMENTS; // 0= no cache
	/**
	 * Prepared once per instance by createStatement and then kept.
	 */
	private PreparedStatement pstmt;

	static {
		  // For example, -Dinformia.maxCachedStatements=50 caps the cache at 50 labels; a value
		  // that is not an integer throws NumberFormatException while the class initializes.
		  String maxStatementsProperty=System.getProperty(MAX_STATEMENTS_PARAM);
		  if(maxStatementsProperty!=null) {
			  maxCachedStatements = new Integer(maxStatementsProperty);
		  } else {
			  maxCachedStatements = DEFAULT_MAX_CACHE_STATEMENTS;
		  }

	}


	/**
	 * The data source must be set through the inherited setter before any label lookup, because
	 * getStatement runs its queries through getDataSource.
	 */
	public AMJdbcTemplate() {

		 super();
	}


	public AMJdbcTemplate(DataSource dataSource) {
		super(dataSource);
		// Kept in a field as well; getStatement reads the data source through the inherited
		// getDataSource.
		this.dataSource=dataSource;
		}

	public AMJdbcTemplate(DataSource dataSource, boolean lazyInit) {
		super(dataSource,lazyInit);
		this.dataSource=dataSource;
		this.lazyInit=lazyInit;

	}

	/**
	 * Prepares the label query only on the first call for this instance, on a connection taken
	 * from the data source, and rethrows a SQLException as the unchecked AMJdbcTemplateException
	 * after printing its trace.
	 */
	private void createStatement()  {
		try {
			if (pstmt==null) {
				Connection conn = getDataSource().getConnection();
				 pstmt = conn.prepareStatement(GET_SQL_FROM_LABEL);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			throw new AMJdbcTemplateException(sqle);
		}
	}


	/**
	 * The single entry point to the shared cache, synchronized on the class so that GET and ADD
	 * calls from all instances run one at a time; mode selects the action, and only ADD reads
	 * sqls.
	 */
	private static synchronized String manageStatement(String statementLabel, String mode,int platformId,HashMap<String,  List<AMStatement>> sqls) {
		String key=statementLabel;

		String sql = null;

		// Resolves the text for one platform: the id is looked up in platformIdToName, entries
		// under that platform name are scanned in stored order, and those at or below the caller's
		// release are kept while they share the first kept entry's platform id, joined without
		// separators. With entries 2008 (id 26, two pieces) and 2005 (id 13), a caller at release
		// 2012 gets both 2008 pieces, one at 2005 gets the 2005 text, and one at 2000 gets nothing
		// here.
		if (GET.equals(mode)){

				if (statements.containsKey(key)) {
					HashMap<String,  List<AMStatement>> dbMappings = statements.get(key);

					// Requires the platform id to be in platformIdToName already; getStatement
					// loads it before calling.
					String platformNameandrelease=platformIdToName.get(""+platformId);
					String[] nameAndRelease=platformNameandrelease.split(LABEL_ID_SEP);
					String platformName=nameAndRelease[0];
					String platformRel=(nameAndRelease[1]);
					List<AMStatement> statement =  dbMappings.get(platformName);
					if (statement!=null) {
						int foundid=-999999;
						for(Iterator itr = statement.iterator(); itr.hasNext(); ) {
						   AMStatement stmt = (AMStatement) itr.next();
						   // Releases are compared as integers, so both values must parse as int,
						   // or a NumberFormatException ends the lookup.
						   if (Integer.parseInt(stmt.getPlatformVersion()) <= Integer.parseInt(platformRel)) {
							   // The sentinel means no entry has been kept yet; after the first
							   // match, only rows with that same platform id are appended, so
							   // pieces of an older release are not mixed in.
							   if ( (foundid==-999999)|| (foundid==stmt.getPlatformId()) ) {
								   foundid=stmt.getPlatformId();
								   if (sql==null) {
									   sql =stmt.getSql();
								   } else {
									   sql=sql+stmt.getSql();
								   }
							   }
						   }
						}

					}
					// Falls back to the pieces stored under the platform name ANY, joined in order
					// whatever their release or id; in the example above, the release-2000 caller
					// receives ANY_STATEMENT_1&&_ANY STATEMENT_2.
					if (sql==null) {
						 statement =  dbMappings.get("ANY");
						if (statement!=null) {
							for(Iterator itr = statement.iterator(); itr.hasNext(); ) {
							   AMStatement stmt = (AMStatement) itr.next();
							   if (sql==null) {
								   sql =stmt.getSql();
							   } else {
								   sql=sql+stmt.getSql();
							   }
							}
						}
					}

				}
		} else if (ADD.equals(mode)) {

				 // With a limit of zero or less the entry is held only for the GET that follows
				 // and is removed again afterwards.
				 if (maxCachedStatements>0) {
					// Makes room before inserting so that this put leaves at most
					// maxCachedStatements labels; with a limit of 100 and 100 labels stored, one
					// is removed first.
					if (statements.size()+1>maxCachedStatements) {
						// HashMap iteration order decides which label is removed, so the choice
						// does not depend on when or how often a label was used.
						statements.remove(statements.keySet().iterator().next());// evicts one entry to stay within the limit
					}
					statements.put(key, sqls);
				 } else {
					statements.put(key, sqls);
				 }
				try {
					// Re-enters GET under the same class lock, which Java monitors allow, so the
					// text returned comes from the map just stored.
					sql = manageStatement(statementLabel,GET,platformId,sqls);
				} finally {
					if (maxCachedStatements<=0) {
						statements.remove(key);
					}
				}
		}

		return sql;
	}
	/**
	 * Stores a freshly grouped mapping for the label and returns the text it yields for the
	 * platform.
	 */
	private String cacheStatement(String statementLabel,int platformId,HashMap<String, List<AMStatement>>  sqls) {
		return manageStatement(statementLabel,ADD,platformId,sqls);
	}

	/**
	 * Cache lookup only: GET ignores the empty map passed in, and null means the label is not
	 * cached or has no text for this platform or for ANY.
	 */
	private String getCachedStatement(String statementLabel,int platformId) {
		HashMap<String, List<AMStatement>> list=new HashMap();
		String sql = manageStatement(statementLabel,GET,platformId,list);
		return sql;
	}

	/**
	 * Turns a label into SQL text for the given platform, reading the database only on a cache
	 * miss, and throws NullPointerException when no text can be found.
	 */
	public String getStatement(final String statementLabel,int platformId) throws DataAccessException {
		// Any unknown id reloads every platform row, so ids added to AM_PLATFORMS later are picked
		// up here.
		if(platformIdToName.get(""+platformId)==null) {
			JdbcTemplate jdbcTemplateStatement = new JdbcTemplate(getDataSource());
			// The mapper runs only to fill platformIdToName and returns null for each row, so the
			// list the query builds is discarded.
			jdbcTemplateStatement.query(SELECT_ALL_PLATFORM_DETAILS, new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException

				{
					platformIdToName.put(rs.getString("PLATFORM_ID"),rs.getString("PLATFORM_NAME")+"#&#&"+rs.getString("RELEASE_NUMBER"));
					return null;
				}
			});
		}

		String statement = getCachedStatement(statementLabel,platformId);

		// Blank text counts as a miss for this cache fast path.
		if( statement!= null && statement.trim().length()>0) {
			logger.debug("statement from CACHE for label " + statementLabel);
			return statement;

		} else {
			JdbcTemplate jdbcTemplateStatement = new JdbcTemplate(getDataSource());
			List<AMStatement> statementsFromDB = null;

			// Only a null result reads the database; a blank cached text skips this read and is
			// returned below unchanged.
			if(statement==null) {
				try {
					//retrieve statements from the database
					List<Map<String,Object>>  mapis =

					jdbcTemplateStatement.queryForList(GET_MAX_PLATFORMID_FROM_PLATFORM_NAME_AND_STATEMENT_LABEL, new Object[] { statementLabel});


						logger.debug("Statement from DB for "+statementLabel);

					statementsFromDB=new ArrayList();
					for (Map rs  :mapis)
					{
						AMStatement stmt=new AMStatement();
						// Ids seen here but not yet in the map are added in the same
						// name#&#&release form, so the GET inside cacheStatement can resolve them.
						if(platformIdToName.get(""+rs.get("PLATFORM_ID"))==null)
							{
								platformIdToName.put(""+rs.get("PLATFORM_ID"),""+rs.get("PLATFORM_NAME")+LABEL_ID_SEP+rs.get("RELEASE_NUMBER"));

							}
						// create Am statement instance which has the platform name platform id and release number with statement text seqeunces
						stmt.setLabel(statementLabel);
						// Column values pass through string concatenation before parsing, so
						// numeric columns of any JDBC number type are accepted.
						stmt.setPlatformId(Integer.parseInt(""+ rs.get("PLATFORM_ID")));
						stmt.setPlatformName(""+ rs.get("PLATFORM_NAME"));
						stmt.setPlatformVersion(""+rs.get("RELEASE_NUMBER"));
						stmt.setSql(""+rs.get("TEXT"));
						stmt.setTextSequence(Integer.parseInt(""+rs.get("SEQ")));
						statementsFromDB.add(stmt);

					}

					//cache statements from the database
					HashMap<String,List<AMStatement>> finalStatements=CreatStatementsReadyForCache(statementsFromDB);
					// When there are no rows, an empty mapping is still cached under the label,
					// and the GET then returns null, which leads to the exception below.
					statement = cacheStatement(statementLabel, platformId,finalStatements);

				} catch (EmptyResultDataAccessException e){
					statement=null;
				}

			}
		}
		// The label-based query and update methods catch this and pass it to getException.
		if (statement==null) {
			throw new NullPointerException("The statement label " + statementLabel +" cannot be located.");
		}
		return statement;
	}

	/**
	 * Groups pieces by platform name and keeps each group in input order; fed the query rows, each
	 * list stays newest release first with pieces in sequence order, as the GET scan needs.
	 */
	private HashMap<String,List<AMStatement>> CreatStatementsReadyForCache(List<AMStatement> statementsFromDB) {
		AMStatement stmt;
		HashMap<String,List<AMStatement>> dbToStatements = new HashMap();
		for (Iterator itr = statementsFromDB.iterator(); itr.hasNext(); ) {
			 stmt = (AMStatement) itr.next();
			 if(dbToStatements.get(stmt.getPlatformName())==null) {
				 List<AMStatement> statements=new ArrayList();
				 statements.add(stmt);
				 dbToStatements.put(stmt.getPlatformName(), statements);
			 } else {
				List<AMStatement> statements = dbToStatements.get(stmt.getPlatformName());
				statements.add(stmt);
				dbToStatements.put(stmt.getPlatformName(),statements);
			 }
		}
		return dbToStatements;
	}

	/**
	 * Rebuilds a failure as a DataAccessException whose message names the resolved SQL text and,
	 * when args is not null, the bind values joined by commas, for example {42,abc}.
	 */
	private DataAccessException getException(String statementLabel,int platformId, Object[] args, Exception ex) {
		String message ="";
		if (args!=null) {
			StringBuffer buff = new StringBuffer();
			for (Object arg :args) {
				if (buff.length()>0) {
					buff.append(",");
				}
				buff.append(arg);
			}
			message =" for \""+getStatement(statementLabel,platformId)+"\" using bind parameters {" + buff.toString() + "}";
		} else {
			message =" for \""+getStatement(statementLabel,platformId)+"\"" ;
		}

		// EmptyResultDataAccessException is tested before IncorrectResultSizeDataAccessException
		// because it is a subclass of it; the rebuilt exception reports an expected size of 1 and
		// drops the original cause.
		if (ex instanceof EmptyResultDataAccessException) {
			return new EmptyResultDataAccessException("EmptyResultDataAccessException "+message, 1);
		}
		if (ex instanceof IncorrectResultSizeDataAccessException) {
			IncorrectResultSizeDataAccessException ex1  = (IncorrectResultSizeDataAccessException)ex;
			return new IncorrectResultSizeDataAccessException("IncorrectResultSizeDataAccessException expected " +ex1.getExpectedSize()
					+ " actual "+ex1.getActualSize()+ " " +message,ex1.getExpectedSize(),ex1.getActualSize());
		}
		// Only this branch keeps the original exception as the cause; the final branch keeps just
		// its message.
		if (ex instanceof DataRetrievalFailureException) {
			return new DataRetrievalFailureException("DataRetrievalFailureException " + ex.getMessage()+" "+message,ex);
		}
		return new DataRetrievalFailureException("Exception " + ex.getMessage()+" "+message);

	}

	/**
	 * Each label-based overload below follows one pattern: resolve the SQL with getStatement, call
	 * the inherited method of the same shape, and convert any exception, including a failed
	 * lookup, through getException with the same bind values.
	 */
	public int queryForInt(String statementLabel,int platformId)
			throws DataAccessException {
		try {
			return super.queryForInt(getStatement(statementLabel,platformId));
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,null,ex);
		}
	}

	public int queryForInt(String statementLabel,int platformId,Object[] args)
			throws DataAccessException {
		try {
			return super.queryForInt(getStatement(statementLabel,platformId),args);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	public int queryForInt(String statementLabel,int platformId,Object[] args, int[] argTypes)
			throws DataAccessException {
		try {
			return super.queryForInt(getStatement(statementLabel,platformId),args,argTypes);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}
	/**
	 * The list overloads return what the inherited queryForList returns for the resolved SQL;
	 * those without args report no bind values on failure.
	 */
	@SuppressWarnings("unchecked")
	public List queryForList(String statementLabel,int platformId)
			throws DataAccessException {
		try {
			return super.queryForList(getStatement(statementLabel,platformId));
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,null,ex);
		}
	}

	@SuppressWarnings("unchecked")
	public List queryForList(String statementLabel,int platformId, Class elementType)
			throws DataAccessException {
		try {
			return super.queryForList(getStatement(statementLabel,platformId),elementType);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,null,ex);
		}
	}

	@SuppressWarnings("unchecked")
	public List queryForList(String statementLabel,int platformId,
			Object[] args) throws DataAccessException {
		try {
			return super.queryForList(getStatement(statementLabel,platformId),args);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	@SuppressWarnings("unchecked")
	public List queryForList(String statementLabel,int platformId,
			Object[] args, Class elementType)
			throws DataAccessException {
		try {
			return super.queryForList(getStatement(statementLabel,platformId),args,elementType);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	@SuppressWarnings("unchecked")
	public List queryForList(String statementLabel,int platformId,
			Object[] args, int[] argTypes) throws DataAccessException {
		try {
			return super.queryForList(getStatement(statementLabel,platformId),args,argTypes);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	@SuppressWarnings("unchecked")
	public List queryForList(String statementLabel,int platformId,
			Object[] args, int[] argTypes, Class elementType)
			throws DataAccessException {
		try {
			return super.queryForList(getStatement(statementLabel,platformId),args,argTypes,elementType);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	/**
	 * The long variants mirror the int ones over the inherited queryForLong.
	 */
	public long queryForLong(String statementLabel,int platformId)
			throws DataAccessException {
		try {
			return super.queryForLong(getStatement(statementLabel,platformId));
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,null,ex);
		}
	}

	public long queryForLong(String statementLabel,int platformId,
			Object[] args) throws DataAccessException {
		try {
			return super.queryForLong(getStatement(statementLabel,platformId),args);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	public long queryForLong(String statementLabel,int platformId,
			Object[] args, int[] argTypes) throws DataAccessException {
		try {
			return super.queryForLong(getStatement(statementLabel,platformId),args,argTypes);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	/**
	 * Expects the resolved SQL to yield one row, returned as the inherited column-name map; a
	 * wrong row count comes back through getException as EmptyResultDataAccessException or
	 * IncorrectResultSizeDataAccessException.
	 */
	@SuppressWarnings("unchecked")
	public Map queryForMap(String statementLabel,int platformId)
			throws DataAccessException {
		try {
			return super.queryForMap(getStatement(statementLabel,platformId));
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,null,ex);
		}
	}

	@SuppressWarnings("unchecked")
	public Map queryForMap(String statementLabel,int platformId,Object[] args)
			throws DataAccessException {
		try {
			return super.queryForMap(getStatement(statementLabel,platformId),args);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	@SuppressWarnings("unchecked")
	public Map queryForMap(String statementLabel,int platformId,Object[] args, int[] argTypes)
			throws DataAccessException {
		try {
			return super.queryForMap(getStatement(statementLabel,platformId),args,argTypes);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	/**
	 * Single-value and row-mapper variants: zero rows become EmptyResultDataAccessException, and
	 * more than one row keeps its expected and actual sizes in the rebuilt exception.
	 */
	@SuppressWarnings("unchecked")
	public Object queryForObject(String statementLabel,int platformId,
			Class requiredType) throws DataAccessException {
		try {
			return super.queryForObject(getStatement(statementLabel,platformId),requiredType);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,null,ex);
		}
	}

	@SuppressWarnings("unchecked")
	public Object queryForObject(String statementLabel,int platformId,
			Object[] args,Class requiredType) throws DataAccessException {
		try {
			return super.queryForObject(getStatement(statementLabel,platformId),args,requiredType);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	@SuppressWarnings("unchecked")
	public Object queryForObject(String statementLabel,int platformId,
			Object[] args, int[] argTypes, Class requiredType)
			throws DataAccessException {
		try {
			return super.queryForObject(getStatement(statementLabel,platformId),args,argTypes,requiredType);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	@SuppressWarnings("unchecked")
	public Object queryForObject(String statementLabel,int platformId,
			RowMapper rowMapper) throws DataAccessException {
		try {
			return super.queryForObject(getStatement(statementLabel,platformId),rowMapper);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,null,ex);
		}
	}

	@SuppressWarnings("unchecked")
	public Object queryForObject(String statementLabel,int platformId,
			Object[] args, RowMapper rowMapper)
			throws DataAccessException {
		try {
			return super.queryForObject(getStatement(statementLabel,platformId),args,rowMapper);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	@SuppressWarnings("unchecked")
	public Object queryForObject(String statementLabel,int platformId,
			Object[] args, int[] argTypes, RowMapper rowMapper)
			throws DataAccessException {
		try {
			return super.queryForObject(getStatement(statementLabel,platformId),args,argTypes,rowMapper);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	/**
	 * Runs the resolved statement without parameters and returns the inherited update count.
	 */
	public int update(String statementLabel,int platformId) throws DataAccessException {
		try {
			return super.update(getStatement(statementLabel,platformId));
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,null,ex);
		}
	}


	/**
	 * Wraps the single key column in an array and delegates to the array form.
	 */
	public int update(String statementLabel,int platformId,Object[] args,String keyColumn,KeyHolder kh) throws DataAccessException {
		String[] keyColumns= {keyColumn};
		return update(statementLabel,platformId,args,keyColumns,kh);
	}


	/**
	 * Prepares the resolved SQL with the key column names so the driver returns generated keys,
	 * which the inherited update places in kh; args are bound by hand here and must not be null.
	 */
	public int update(String statementLabel, int platformId, Object[] args,
			final String[] keyColumns, KeyHolder kh)
			throws DataAccessException {

		try {
			// Resolved outside the callback, so a lookup failure is raised before the update opens
			// its connection.
			final String finalStatement = getStatement(statementLabel,platformId);
			final Object[] myArgs =args;
			final String[] myKeyColumns= keyColumns;
			return super.update(
					new PreparedStatementCreator() {
						public PreparedStatement createPreparedStatement(
								Connection connection) throws SQLException {
							PreparedStatement ps = connection
									.prepareStatement(finalStatement, myKeyColumns);
							for (int i = 0; i < myArgs.length; i++) {
								// Null values are bound as SQL NULL typed CHAR, whatever the
								// column type.
								if (myArgs[i] == null) {
									ps.setNull(i + 1, java.sql.Types.CHAR);
								}
								else {
									// Order of checks matters: java.sql.Date is tested before
									// java.util.Date because it is a subclass and would otherwise
									// be bound as a Timestamp.
									if (myArgs[i] instanceof Integer) {
										ps.setInt(i + 1, ((Integer) (myArgs[i])).intValue());
									}
									else if (myArgs[i] instanceof java.sql.Date) {
										java.sql.Date sd = (java.sql.Date) myArgs[i];
										ps.setDate(i + 1, sd);
									}
									else if (myArgs[i] instanceof java.util.Date) {
										// The value is bound as java.sql.Timestamp, converted
										// through its millisecond value when needed.
										java.util.Date ud = (java.util.Date) (myArgs[i]);
										java.sql.Timestamp ts = (ud instanceof java.sql.Timestamp)
												? (java.sql.Timestamp) ud
												: new java.sql.Timestamp(ud.getTime());
										ps.setTimestamp(i + 1, ts);
									}
									else if (myArgs[i] instanceof java.lang.Boolean) {
										ps.setBoolean(i + 1, ((java.lang.Boolean) (myArgs[i])).booleanValue());
									}
									else {
										// Any other type is bound as its toString text, so a Long
										// 7 is sent as the string 7.
										String s = myArgs[i].toString();
										ps.setString(i + 1, s);
									}
								}

							}
							return ps;

						}
					},
					kh);
		} catch (Exception ex) {
			// Passes null for args, so failure messages from this form leave out the bind values.
			throw getException(statementLabel,platformId,null,ex);
		}
	}

	/**
	 * Parameterized update that delegates to the inherited method with args, and with argTypes in
	 * the next overload.
	 */
	public int update(String statementLabel,int platformId,Object[] args)
			throws DataAccessException {
		try {
			return super.update(getStatement(statementLabel,platformId),args);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	public int update(String statementLabel,int platformId,Object[] args, int[] argTypes)
			throws DataAccessException {
		try {
			return super.update(getStatement(statementLabel,platformId),args,argTypes);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	/**
	 * The row-set variants return the inherited SqlRowSet for the resolved SQL.
	 */
	public SqlRowSet queryForRowSet(String statementLabel,int platformId)
			throws DataAccessException {
		try {
			return super.queryForRowSet(getStatement(statementLabel,platformId));
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,null,ex);
		}
	}

	public SqlRowSet queryForRowSet(String statementLabel,int platformId,
			Object[] args) throws DataAccessException {
		try {
			return super.queryForRowSet(getStatement(statementLabel,platformId),args);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	public SqlRowSet queryForRowSet(String statementLabel,
			int platformId,Object[] args, int[] argTypes)
			throws DataAccessException {
		try {
			return super.queryForRowSet(getStatement(statementLabel,platformId),args,argTypes);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	/**
	 * The callback variants pass the mapper, handler or extractor straight to the inherited query;
	 * only the statement text and the exception translation differ.
	 */
	@SuppressWarnings("unchecked")
	public List query(String statementLabel,int platformId,Object[] args,
			RowMapper rowMapper) throws DataAccessException {
		try {
			return super.query(getStatement(statementLabel,platformId),args,rowMapper);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	@SuppressWarnings("unchecked")
	public List query(String statementLabel,int platformId,RowMapper rowMapper)
			throws DataAccessException {
		try {
			return super.query(getStatement(statementLabel,platformId),rowMapper);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,null,ex);
		}
	}

	public void query(String statementLabel,int platformId,Object[] args,
			RowCallbackHandler rowCallbackHandler)
			throws DataAccessException {
		try {
			super.query(getStatement(statementLabel,platformId),args,rowCallbackHandler);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	public void query(String statementLabel,int platformId, RowCallbackHandler rowCallbackHandler) throws DataAccessException {
		try {
			super.query(getStatement(statementLabel,platformId),rowCallbackHandler);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,null,ex);
		}
	}

	@SuppressWarnings("unchecked")
	public Object query(String statementLabel,int platformId,Object[] args,ResultSetExtractor resultSetExtractor)
			throws DataAccessException {
		try {
			return super.query(getStatement(statementLabel,platformId),args, resultSetExtractor);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,args,ex);
		}
	}

	@SuppressWarnings("unchecked")
	public Object query(String statementLabel,int platformId,ResultSetExtractor resultSetExtractor)
			throws DataAccessException {
		try {
			return super.query(getStatement(statementLabel,platformId),resultSetExtractor);
		} catch (Exception ex) {
			throw getException(statementLabel,platformId,null,ex);
		}
	}


	/**
	 * Returns the runtime class name, so a subclass reports its own name.
	 */
	private String getClassName() {
		return this.getClass().getName();
	}

	public static String getVersion() throws Exception{
		return "0";
	}


	/**
	 * Unchecked wrapper that lets createStatement pass on a SQLException without a throws clause;
	 * as an inner class, each instance keeps a reference to its template.
	 */
	private class AMJdbcTemplateException extends RuntimeException {
		public AMJdbcTemplateException(String message) {
			super(message);
		}
		public AMJdbcTemplateException(String message, Throwable t) {
			super(message,t);
		}

		public AMJdbcTemplateException(Throwable t) {
			super(t);
		}
	}

	/**
	 * One text piece of a labelled statement for one platform release, as read from the label
	 * query; it is an inner class, so instances are created through a template instance, as main
	 * does.
	 */
	private class AMStatement {

		private String label;
		private String sql=null;
		private int platformId;
		private String platformName;
		/**
		 * Release kept as text and parsed as int each time manageStatement compares it.
		 */
		private String platformVersion;
		/**
		 * Position of this piece within its statement; grouping keeps query order and does not
		 * sort on it.
		 */
		private int textSequence;

		public String getPlatformVersion() {
			return platformVersion;
		}

		public int getTextSequence() {
			return textSequence;
		}

		public void setTextSequence(int textSequence) {
			this.textSequence = textSequence;
		}

		public void setPlatformVersion(String platformVersion) {
			this.platformVersion = platformVersion;
		}

		public String getPlatformName() {
			return platformName;
		}

		public void setPlatformName(String platformName) {
			this.platformName = platformName;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public int getPlatformId() {
			return platformId;
		}

		public void setPlatformId(int platformId) {
			this.platformId = platformId;
		}

		public String getSql() {
			return sql;
		}
		public void setSql(String sql) {
			this.sql =sql;
		}
	}


	/**
	 * Exercises the cache logic without a database: it builds sample pieces, groups them, stores
	 * them directly in the shared cache and resolves the label for platform id 12.
	 */
	public static void main(String[] args) throws Exception {
	AMStatement one;
	List<AMStatement> listis = new ArrayList();
	 one = new AMJdbcTemplate().new AMStatement();
	    one.setPlatformId(26);
	    one.setPlatformName("MICROSOFT_SQL_SERVER");
	    one.setPlatformVersion("2008");
	    one.setSql("2008_STATEMENT_1_");
	    one.setTextSequence(0);

	listis.add(one);

	one =new AMJdbcTemplate().new  AMStatement();
	one.setPlatformId(26);
	one.setPlatformName("MICROSOFT_SQL_SERVER");
	one.setPlatformVersion("2008");
	one.setSql("&&_2008_STATEMENT_2");
	one.setTextSequence(1);

	listis.add(one);

	 one = new AMJdbcTemplate().new AMStatement();
	one.setPlatformId(13);
	one.setPlatformName("MICROSOFT_SQL_SERVER");
	one.setPlatformVersion("2005");
	one.setSql("2005 statement");
	one.setTextSequence(0);
   listis.add(one);



		one = new AMJdbcTemplate().new AMStatement();
		    one.setPlatformId(30);
		    one.setPlatformName("DB2_ADAPTER");
		    one.setPlatformVersion("3");
		    one.setSql("db2 3 statement");
		    one.setTextSequence(0);
	listis.add(one);


	one = new AMJdbcTemplate().new AMStatement();
			    one.setPlatformId(1);
			    one.setPlatformName("ANY");
			    one.setPlatformVersion("-1");
			    one.setSql("ANY_STATEMENT_1");
			    one.setTextSequence(0);
		listis.add(one);


		one = new AMJdbcTemplate().new AMStatement();
				    one.setPlatformId(1);
				    one.setPlatformName("ANY");
				    one.setPlatformVersion("-1");
				    one.setSql("&&_ANY STATEMENT_2");
				    one.setTextSequence(1);
			listis.add(one);


		HashMap<String , List<AMStatement>> finalStatements=new HashMap();
		// Grouping yields three platform names, MICROSOFT_SQL_SERVER, DB2_ADAPTER and ANY, so the
		// size printed is 3, with keys in HashMap iteration order.
		finalStatements= new AMJdbcTemplate().CreatStatementsReadyForCache(listis);

		System.out.println("size fo final statement :: " +finalStatements.size());
		for(String iteLabel:finalStatements.keySet()) {
			System.out.println(iteLabel);
		}

		String label = "INSERT#NEW#DATATYPE#MAPPINGS";
		statements.put(label, finalStatements);

		String mode = "GET";
		int platformId = 12;
		if(platformIdToName.get(platformId)==null) {

			// Seeds ids in the same name#&#&release form that getStatement stores, including id 12
			// at release 2000.
			platformIdToName.put("1","ANY#&#&-1");
			platformIdToName.put("30","DB2_ADAPTER#&#&3");
			platformIdToName.put("26","MICROSOFT_SQL_SERVER#&#&2008");
			platformIdToName.put("13","MICROSOFT_SQL_SERVER#&#&2005");
			platformIdToName.put("12","MICROSOFT_SQL_SERVER#&#&2000");
			platformIdToName.put("55","MICROSOFT_SQL_SERVER#&#&2012");

		}
		// Id 12 is MICROSOFT_SQL_SERVER release 2000; no stored release of that name is at or
		// below 2000, so the ANY pieces are joined and printed.
		String sql = manageStatement(label, mode, platformId,finalStatements);
		System.out.println("sql is \n" + sql);


	}

}
