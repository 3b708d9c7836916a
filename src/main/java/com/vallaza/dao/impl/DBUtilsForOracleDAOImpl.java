/*
 * Supplies the Oracle-specific database utilities: it reads table, column, index, constraint,
 * trigger, type and partition metadata from the Oracle data dictionary through Spring JdbcTemplate
 * and turns it into DDL text or runs that DDL on a destination database. Most methods are one
 * query plus a loop, but several builders chain together: createTable combines
 * getCreateTableScript, getDDLForNestedTable and getTablePartitionCreateScript, then hands the
 * statement to the option-driven executeCreateTable. syncPartitions runs the statements from
 * getTablePartitionAlterScript, which depends on the partition comparison and default-partition
 * helpers. The only shared mutable value is the static ROWID type, fixed once when the class
 * loads. The session helpers work on a caller-owned Connection and commit it before each
 * statement.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.PlatformDAO;
import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.domain.impl.IndexBean;
import com.vallaza.domain.impl.NestedTableBean;
import com.vallaza.domain.impl.PlatformBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.JdbcTemplateFactory;
import com.vallaza.util.StringUtil;
import com.valmeto.domain.impl.PartitionBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class DBUtilsForOracleDAOImpl extends DBUtilsDAOImpl
{
	/**
	 * Data type reported for the row-id column by getRowIdColumnDetails. It keeps this default
	 * unless the system property read in the static block below names another type.
	 */
	private static String ROWID_DATATYPE = "UROWID(100)";
	
	/**
	 * Separator for multi-node host and port lists in createDbLink. A HOST attribute containing it
	 * selects the multi-address (RAC) form of the link.
	 */
	private static final String RAC_DELIMITER = ",";

    // The ROWID data type can be overridden through a system property
    static
    {
        // Read once, when the class initialises, so changing the property later has no effect. An
        // empty value is treated the same as a missing one.
        String userDefRowIdType = System.getProperty("informia.RowIdDataType");
        if (userDefRowIdType != null && userDefRowIdType.length() > 0)
        {
        	ROWID_DATATYPE = userDefRowIdType;
        }
    }

    /**
     * Takes the list the parent returns, adds LONG to that same list object, and returns it.
     */
    protected List<String> getTypesToBeIgnoredToSetLength()
    {
        List<String> typesToBeIgnoredToSetLength = super.getTypesToBeIgnoredToSetLength();
        typesToBeIgnoredToSetLength.add("LONG");
        return typesToBeIgnoredToSetLength;
    }

	/**
	 * Counts matching rows in ALL_TABLES. Only the schema is upper-cased, so the table name must
	 * already match the dictionary's case; for example, "emp" does not match a table stored as
	 * EMP. A null schema is bound as-is.
	 */
	public boolean doesTableExist(String tableName, String schemaName, JdbcTemplate jdbcTemplate, boolean includeTablesOnly)
	{
		String sqlStr = "SELECT COUNT(*) FROM ALL_TABLES T WHERE T.TABLE_NAME = ? AND T.OWNER = ?";
		if (schemaName != null)
		{
			schemaName = schemaName.toUpperCase();
		}
		String[] args = new String[]{tableName, schemaName};
		int rowCount = jdbcTemplate.queryForInt(sqlStr, args);

        // The synonym lookup runs only when no table was found and the caller did not restrict the
        // check to real tables. It reuses the same name and owner arguments.
        if(rowCount == 0 && !includeTablesOnly)
        {
            //Table doesn't exist in the source DB. So check whether a synonym by the same name exists.
            sqlStr = "SELECT COUNT(*) FROM ALL_OBJECTS T WHERE OBJECT_TYPE = 'SYNONYM' AND T.OBJECT_NAME = ? AND T.OWNER = ?";
            rowCount = jdbcTemplate.queryForInt(sqlStr, args);
        }

        boolean tableExists = rowCount > 0;
		return tableExists;
	}

    public boolean isTableEmpty(String tableName, String schemaName, JdbcTemplate jdbcTemplate)
    {
        // The ROWNUM=1 filter stops the scan at the first row, so the count is always 0 or 1.
        // Schema and table are wrapped in double quotes, so they are matched case-sensitively.
        String sqlStr = "SELECT COUNT(*) FROM \"" + schemaName+ "\".\""+tableName+"\" WHERE ROWNUM=1";
        int rowCount = 0;
        rowCount = jdbcTemplate.queryForInt(sqlStr);
        return rowCount <= 0;
    }

    /**
     * Resolution happens in up to three steps. First the dictionary is read directly. If that
     * yields no columns, the name is treated as a synonym and resolved through ALL_SYNONYMS,
     * locally or across a "table@link" database link. If it still yields nothing, the superclass
     * lookup runs. Each returned column gets the caller's schemaName, not the owner a synonym
     * resolved to.
     */
    public List<ColumnBean> getColumnDetails(String tableName, String schemaName, JdbcTemplate jdbcTemplate)
			throws Exception
    {
        List<ColumnBean> columns = getColumnDetailsLocal(tableName, schemaName, jdbcTemplate);
        
        // Only an empty list, not a null one, starts the synonym and superclass fallbacks.
        if(columns != null && columns.size() == 0)
        {
            //Couldn't get columns, table may not exist. See if a synonym by the same name exists.
            String actualTableName = null;
            String dbLink = null; 
            // Splits "name@link" form. For example, "ORDERS@REMOTE" gives table ORDERS and link
            // REMOTE. Because the test is > 0, an "@" in the first position is not treated as a
            // link separator.
            int linkIndex = tableName.indexOf("@");

            boolean isRemoteTable = false;
            if (linkIndex > 0)
            {
                actualTableName = tableName.substring(0, linkIndex);
                dbLink = tableName.substring(linkIndex + 1);
                isRemoteTable = true;
            }
            
            // Appending "@link" to the view name makes the synonym lookup run in the remote
            // database's dictionary.
            String sql = "SELECT TABLE_OWNER, TABLE_NAME FROM ALL_SYNONYMS" + (dbLink == null ? "" : "@" + dbLink ) +
                " WHERE SYNONYM_NAME = ? AND OWNER = ?";
            List<String[]> rows = jdbcTemplate.query(sql,
                  new Object[]{ dbLink == null ? tableName : actualTableName, schemaName
            },
                new RowMapper() {
                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException
                    {
                        return new String[]{rs.getString("TABLE_OWNER"),rs.getString("TABLE_NAME")};
                    }
                });
	        
			// Only the first synonym row is used. Its owner replaces the caller's schema for the
			// second column lookup.
			if(rows.size() > 0)
        	{
				actualTableName = rows.get(0)[1];
                String actualSchemaName = rows.get(0)[0];
				if (isRemoteTable) {
					log.debug("Is a remote table adding DBLink in the tablename. TableName : " + actualTableName + "@"
							+ dbLink);
					// The link is added back so getColumnDetailsLocal queries the remote
					// dictionary again, this time for the synonym's target table.
					columns = getColumnDetailsLocal(actualTableName + "@" + dbLink, actualSchemaName, jdbcTemplate);
				} else {
					columns = getColumnDetailsLocal(actualTableName, actualSchemaName, jdbcTemplate);
				}
        	}
			log.debug("Inside getColumnDetails of DBUtilsForOracleDAOImpl, tableName :" + tableName + " \n Query on synonym table is " + sql
					+ "\n Actual table Name : " + actualTableName + "\n DB Link Name " + dbLink + "\n Size of Columns List is " + columns.size());
	        if(columns != null && columns.size() == 0)
        	{
				if (isRemoteTable) {
					log.debug("Calling SuperClass GetColumnDetails with tableName as " + StringUtil.surroundWithQuotes(actualTableName) + "@"
							+ dbLink);
					// The bare table name is quoted before the link is appended, giving a form
					// such as "ORDERS"@REMOTE (as produced by StringUtil.surroundWithQuotes) for
					// the superclass lookup.
					columns = super.getColumnDetails(StringUtil.surroundWithQuotes(actualTableName) + "@" + dbLink, schemaName, jdbcTemplate);
				} else {
					log.debug("Calling Super Class getColumn Details , no DB Link Found in the tableName : " + tableName);
					columns = super.getColumnDetails(tableName, schemaName, jdbcTemplate);
				}
        	}
        }
        // Every column is stamped with the caller's schema, even one found through a synonym owned
        // by a different schema.
        List<ColumnBean> columnsWithSchema = new ArrayList<ColumnBean>();
        for(ColumnBean column : columns )
        {
        	column.setSchemaName(schemaName);
        	columnsWithSchema.add(column);
        }
        return columnsWithSchema;
    }
    
    /**
     * Returns column details.
     */
    protected List<ColumnBean> getColumnDetailsLocal(String tableName, String schemaName, JdbcTemplate jdbcTemplate)
    	throws Exception
    {
        // Uses the same "name@link" split as getColumnDetails, so the query can target a remote
        // dictionary while the beans carry the bare table name.
        String actualTableName = null;
        String dbLink = null;
        int linkIndex = tableName.indexOf("@");
        if (linkIndex > 0)
        {
            actualTableName = tableName.substring(0, linkIndex);
            dbLink = tableName.substring(linkIndex + 1);
        }

        // The row mapper below reads this variable, so it must not be reassigned after this point.
        String tableNameToBeSetInColBean = dbLink == null ? tableName : actualTableName;

        // Get column details
        String sqlStr = "SELECT COLUMN_NAME, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, NULLABLE, " +
        		"CHAR_LENGTH, CHAR_USED, DATA_TYPE_OWNER  FROM ALL_TAB_COLUMNS" + (dbLink == null ? "" : "@" + dbLink ) +
        		" WHERE TABLE_NAME = ? AND OWNER = ? ORDER BY COLUMN_ID";
        // ORDER BY COLUMN_ID keeps the table's column order. getCreateTableScript reproduces
        // columns in list order, so this order becomes the order of the generated DDL.
        Object[] args = new Object[]{ dbLink == null ? tableName : actualTableName, schemaName
        };
        List<ColumnBean> columns = jdbcTemplate.query(sqlStr, args,
            new RowMapper() {

								public Object mapRow(ResultSet rs, int rowNum) throws SQLException
                {
                    ColumnBean columnBean = new ColumnBean();
                    columnBean.setColumnName(rs.getString("COLUMN_NAME"));
                    columnBean.setColumnType(rs.getString("DATA_TYPE"));
                    columnBean.setCharUsed(rs.getString("CHAR_USED"));
										columnBean.setTableName(tableNameToBeSetInColBean);

                    String charUsed = rs.getString("CHAR_USED");

                    // Length is chosen in this order. RAW uses its byte length. A column with a
                    // non-blank CHAR_USED (a character column) uses CHAR_LENGTH. Anything else
                    // uses DATA_PRECISION, or 0 when it is zero or NULL, because getInt returns 0
                    // for NULL. Examples: VARCHAR2(20 CHAR) gives length 20; NUMBER(10,2) gives
                    // length 10 with scale 2; DATE gives length 0, so no size is emitted later.
                    if("RAW".equals(rs.getString("DATA_TYPE")))
                    {
										columnBean.setLength(rs.getInt("DATA_LENGTH"));
                    }
                    else if(charUsed != null && !"".equals(charUsed.trim()))
                    {
                        columnBean.setLength(rs.getInt("CHAR_LENGTH"));
                    }
                    else{
                    	int dataPrecision = rs.getInt("DATA_PRECISION"); 
                    	if(dataPrecision > 0)
                    		columnBean.setLength(dataPrecision);
                    	else 
                    		columnBean.setLength(0);
                    }
                    
                    // Scale is set only when positive. Zero or NULL leaves the bean's default, and
                    // the DDL builders emit a scale only when it is greater than 0.
                    int dataScale = rs.getInt("DATA_SCALE");
                    if(dataScale > 0)
                    {
                        columnBean.setScale(dataScale);
                    }

                    // Any value other than Y, including NULL, counts as NOT NULL.
                    if("Y".equalsIgnoreCase(rs.getString("NULLABLE")))
                    {
                        columnBean.setNullable(true);
                    }
                    else
                    {
                        columnBean.setNullable(false);
                    }

                    // The owner of the data type. getCreateTableScript and getAlterTableScript put
                    // it in front of the type name whenever it is non-blank.
                    columnBean.setColumnTypeOwner( rs.getString("DATA_TYPE_OWNER"));
                    return columnBean;
                }
            });
		return columns;
    }

	public boolean doesColumnExist(String columnName, String tableName, String schemaName, JdbcTemplate jdbcTemplate)
	{
		// Only the schema is upper-cased. Column and table names must match the stored case
		// exactly.
		String sqlStr = "SELECT COUNT(*) FROM ALL_TAB_COLUMNS WHERE COLUMN_NAME = ? " +
				"AND TABLE_NAME = ? AND OWNER = ? ";
		if (schemaName != null)
		{
			schemaName = schemaName.toUpperCase();
		}
		Object[] args = new Object[] { columnName, tableName, schemaName};
		int rowCount = jdbcTemplate.queryForInt(sqlStr, args);
		return rowCount > 0;
	}

    /**
     * userDefinedTypes maps each type name to its owning schema. For each type that exists in the
     * source, the method reads the type specification and then the type body from ALL_SOURCE in
     * line order and prefixes "CREATE OR REPLACE ". A type therefore yields one or two DDL
     * strings, specification first. A null or empty map gives an empty list.
     */
    public ArrayList<String> getUserDefinedDataType(HashMap<String, String> userDefinedTypes, String schemaName,
        JdbcTemplate sourceJdbcTemplate)
    {
        ArrayList<String> ddls = new ArrayList<String>();
        if(userDefinedTypes != null && userDefinedTypes.size() > 0)
        {
            for (String userType : userDefinedTypes.keySet())
            {
                String userTypeSchemaName = userDefinedTypes.get(userType);
                if("SYSADM".equalsIgnoreCase(userTypeSchemaName) ||  "SIEBEL".equalsIgnoreCase(schemaName))
                {
                    /* Types owned by SYSADM, or any type when the schema is SIEBEL,
                     * are looked up in the given schema instead. */
                    userTypeSchemaName = schemaName;
                }
                
                String sql = "SELECT COUNT(*) FROM ALL_OBJECTS WHERE OBJECT_TYPE = 'TYPE' AND OBJECT_NAME = ? AND OWNER = ?";
                // Stays false when the COUNT query finds nothing or throws
                // EmptyResultDataAccessException, so the type is skipped.
                boolean typeInSource = false;

                try
                {
                    if(sourceJdbcTemplate.queryForInt(sql, new Object[] {userType, userTypeSchemaName}) > 0)
                    {
                        typeInSource = true;
                    }
                }
                catch(EmptyResultDataAccessException erdae)
                {
                    //If none found, don't do anything.
                }

                if(typeInSource)
                {
                    // The specification is fetched before the body because a type body can only be
                    // created after its specification exists.
                    String[] objects = {"TYPE", "TYPE BODY"};
                    for(String object : objects)
                    {
                        // Get type details
                        String typeSql = "SELECT TEXT FROM ALL_SOURCE WHERE  OWNER = ? AND NAME = ? " +
                                "AND TYPE = ? ORDER BY LINE";
                        List<String> rows = sourceJdbcTemplate.query(typeSql,
                      new Object[]{userTypeSchemaName, userType, object},
                            new RowMapper() {
                                public Object mapRow(ResultSet rs, int rowNum) throws SQLException
                                {
                                    return rs.getString(1);
                                }
                            });
				        	// A type with no body returns no rows for "TYPE BODY", so it adds no
				        	// second entry.
				        	if(rows.size() > 0)
				        	{
                                StringBuffer ddlBuff = new StringBuffer();
                                // The ALL_SOURCE text already begins with the TYPE keyword and
                                // name, so this prefix turns the joined lines into a complete
                                // CREATE OR REPLACE statement.
                                ddlBuff.append("CREATE OR REPLACE ");

                                for(String text : rows)
                                {
                                    ddlBuff.append(text);
                                }
                                ddls.add(ddlBuff.toString());
				        	}
                    }
                }
            }
        }
        return ddls;
    }

	/**
	 * Runs the same source lookup as getUserDefinedDataType, but executes the DDL on the
	 * destination. It does so only for types present in the source and absent from the
	 * destination, and does nothing when both templates point at the same database.
	 */
	public void compileUserDefinedDataType(HashMap<String, String> userDefinedTypes, String schemaName,
			JdbcTemplate sourceJdbcTemplate, String destinationSchemaName, JdbcTemplate destinationJdbcTemplate) {
		// Are both instances same, if so nothing to compile.
		if (JdbcTemplateFactory.areJdbcTemplateSame(sourceJdbcTemplate, destinationJdbcTemplate))
			return;

		if (userDefinedTypes != null && userDefinedTypes.size() > 0) {
			for (String userType : userDefinedTypes.keySet()) {
				String userTypeSchemaName = userDefinedTypes.get(userType);
				if ("SYSADM".equalsIgnoreCase(userTypeSchemaName) || "SIEBEL".equalsIgnoreCase(schemaName)) {
					/*
					 * Types owned by SYSADM, or any type when the schema is
					 * SIEBEL, are looked up in the given schema instead.
					 */
					userTypeSchemaName = schemaName;
				}
				// AND binds tighter than OR here. The count is positive when the named type exists
				// under the given owner, or when any PUBLIC synonym of that name exists. A public
				// synonym therefore counts as presence on both sides.
				String sql = "SELECT COUNT(*) FROM ALL_OBJECTS WHERE OBJECT_TYPE = 'TYPE' AND OBJECT_NAME = ? AND OWNER = ? OR (OBJECT_TYPE='SYNONYM' AND OWNER='PUBLIC'AND OBJECT_NAME=?)";
				boolean typeInSource = false;
				boolean typeInDestination = false;

				try {
					if (sourceJdbcTemplate.queryForInt(sql, new Object[] { userType, userTypeSchemaName, userType }) > 0) {
						typeInSource = true;
					}
				} catch (EmptyResultDataAccessException erdae) {
					// If none found, don't do anything.
				}

				try {
					// On the destination side, the type is looked for under destinationSchemaName,
					// not under the type's source owner.
					if (destinationJdbcTemplate.queryForInt(sql, new Object[] { userType, destinationSchemaName, userType }) > 0) {
						typeInDestination = true;
					}
				} catch (EmptyResultDataAccessException erdae) {
					// If none found, don't do anything.
				}

				if (typeInSource && !typeInDestination) {
					String[] objects = { "TYPE", "TYPE BODY" };
					for (String object : objects) {
						// Get type details
						String typeSql = "SELECT TEXT FROM ALL_SOURCE WHERE  OWNER = ? AND NAME = ? "
								+ "AND TYPE = ? ORDER BY LINE";
						List<String> rows = sourceJdbcTemplate.query(typeSql, new Object[] { userTypeSchemaName, userType, object },
								new RowMapper() {
									public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
										return rs.getString(1);
									}
								});
						if (rows.size() > 0) {
							StringBuffer ddlBuff = new StringBuffer();
							ddlBuff.append("CREATE OR REPLACE ");

							for (String text : rows) {
								ddlBuff.append(text);
							}

							// The specification and the body are executed as separate statements.
							// A failure propagates out of the method and stops the remaining
							// types.
							destinationJdbcTemplate.execute(ddlBuff.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Passes options 0. With 0, the table is neither index-organized nor logged, so NOLOGGING and
	 * the storage clause are appended.
	 */
	public void executeCreateTable(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace,
			String indexTablespace) throws Exception
	{
		executeCreateTable(jdbcTemplate, createStatement, dataTablespace, indexTablespace, 0);
	}


	protected void executeCreateTable(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace,
			String indexTablespace, boolean indexOrganized) throws Exception
	{
		// Turns the boolean into the INDEX_ORGANIZED bit of the options mask.
		executeCreateTable(jdbcTemplate, createStatement, dataTablespace, indexTablespace, indexOrganized ? INDEX_ORGANIZED : 0);
	}
	
    /**
     * Options is a bit mask. Clauses are appended to the caller's buffer in place before the
     * parent method executes it. An index-organized table gets only ORGANIZATION INDEX. Other
     * tables get an optional tablespace, NOLOGGING unless the LOGGING bit is set, and a fixed
     * storage clause. Example: LOGGING set and tablespace DATA gives " TABLESPACE DATA STORAGE
     * (INITIAL 1M NEXT 5M PCTINCREASE 0)".
     */
    public void executeCreateTable(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace,
			String indexTablespace, int options) throws Exception
		{
			boolean indexOrganized = (options & INDEX_ORGANIZED) == INDEX_ORGANIZED;
			boolean logging		= (options & LOGGING) == LOGGING;

			if (indexOrganized)
			{
				createStatement.append(" ORGANIZATION INDEX ");
			}

			if (!indexOrganized)
			{
				// A null or blank tablespace leaves the table in the default tablespace.
				if (dataTablespace != null && dataTablespace.trim().length() > 0)
				{
					createStatement.append(" TABLESPACE ");
					createStatement.append(dataTablespace);
				}

				if (!logging)
				{
					createStatement.append(" NOLOGGING ");
				}

				createStatement.append(" STORAGE (INITIAL 1M NEXT 5M PCTINCREASE 0)");
			}
			log.debug("in DBUtilsForOracleDAOImpl createStmt" + createStatement.toString());
            super.executeCreateTable(jdbcTemplate, createStatement, dataTablespace, indexTablespace);
        }

	/**
	 * Appends the index tablespace to the caller's buffer, when one is non-blank, before the
	 * parent method runs the statement. dataTablespace is passed through unchanged.
	 */
	public void executeCreateIndex(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace,
				String indexTablespace) throws Exception
		{
			if (indexTablespace != null && indexTablespace.trim().length() > 0)
			{
				createStatement.append(" TABLESPACE " + indexTablespace);
			}
			super.executeCreateIndex(jdbcTemplate, createStatement, dataTablespace, indexTablespace);
	    }

    public String[] getRowIdColumnDetails()
	{
		// Pairs the pseudo-column name with the type chosen at class load.
		return new String[]{"ROWID", ROWID_DATATYPE};
	}

    public String[] getRowNumberColumnDetails() {
        return new String[]{"VALLAZA_ROWNUM", "NUMBER" };
    }

    public void analyzeTable(JdbcTemplate jdbcTemplate,String schemaName,String tableName,String estimatePercent,String methodOpt)
    {
        // Uses a null degree, so the statistics call has no degree argument.
        analyzeTable(jdbcTemplate,schemaName,tableName,estimatePercent,methodOpt, null);
    }
    
    /**
     * Defaults are estimate 10, method_opt "for all columns size 1" and degree 1; non-blank
     * arguments override them. Numeric arguments go through Integer.parseInt, so non-numeric text
     * throws NumberFormatException before any SQL runs. Everything is bound into an anonymous
     * PL/SQL block with cascade true. Example: estimatePercent "25" and dop "4" bind schema,
     * table, 25, the method text and 4.
     */
    public void analyzeTable(JdbcTemplate jdbcTemplate,String schemaName,String tableName,String estimatePercent,String methodOpt,String dop)
    {
    	int estPer =10;
        String methodopt ="for all columns size 1";
        int degree = 1;
        
        if(estimatePercent!=null && estimatePercent.trim().length() > 0)
        {
            estPer = Integer.parseInt(estimatePercent);
        }

        if(methodOpt!=null && methodOpt.trim().length() > 0)
        {
            methodopt =methodOpt;
    }
    
        if(dop != null && dop.trim().length() > 0) 
        {
        	degree = Integer.parseInt(dop);
        }

        StringBuffer sqlBuff = new StringBuffer();
        List<Object> statsArgs = new ArrayList<Object>();
        sqlBuff.append(" BEGIN ");
        sqlBuff.append(" dbms_stats.gather_table_stats( ");
        sqlBuff.append(" ownname => ? ");
        statsArgs.add(schemaName);
        sqlBuff.append(" ,tabname => ? ");
        statsArgs.add(tableName);
        sqlBuff.append(" ,cascade => true");
        sqlBuff.append(" ,estimate_percent => ? ");
        statsArgs.add(Integer.valueOf(estPer));
        sqlBuff.append(" ,method_opt => ? ");
        statsArgs.add(methodopt);
        // A degree of 1 or less leaves out the degree argument, so the package default applies.
        if(degree > 1)
        {
        	sqlBuff.append(" ,degree => ? ");
        	statsArgs.add(Integer.valueOf(degree));
        }
        sqlBuff.append("); ");
        sqlBuff.append(" END;");
        jdbcTemplate.update(sqlBuff.toString(), statsArgs.toArray());
    }


    /**
     * Builds a map from index name to index owner. If two owners have indexes with the same name
     * on this table, the later row overwrites the earlier one.
     */
    protected Map<String, String> getIndexesForTable(JdbcTemplate jdbcTemplate, String schemaName, String tableName)
        throws Exception
    {
        String sql = "SELECT OWNER, INDEX_NAME FROM ALL_INDEXES WHERE TABLE_OWNER = ? AND TABLE_NAME = ?";

        HashMap<String, String> indexes = new HashMap<String, String>();

        List<String[]> tableindexes = (List<String[]>) jdbcTemplate.query(sql,
            new Object[] {schemaName, tableName},
            new RowMapper()
            {
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException
                {
	            	return new String[]{rs.getString("INDEX_NAME"), rs.getString("OWNER")};
                }
            });

        for(String[] index : tableindexes)
        {
            indexes.put( index[0], index[1]);
        }
        return indexes;
    }

    public void enableParallelDml(Connection conn) throws Exception
    {
        // Goes through executeSql, so any pending work on the connection is committed first.
        executeSql("alter session enable parallel dml", conn);
    }

    public void disableParallelDml(Connection conn) throws Exception
    {
        executeSql("alter session disable parallel dml", conn);
    }

    /**
     * Commits the connection before running the statement, so the session change is not issued
     * inside an open transaction. The statement is closed in finally. The connection is left open
     * because the caller owns it.
     */
    private void executeSql(String sql, Connection conn) throws Exception
    {
        PreparedStatement stmt = null;
        try
        {
            conn.commit();
            stmt = conn.prepareStatement(sql);
            stmt.executeUpdate();
        }
        finally
        {
            if(stmt != null)
            {
                stmt.close();
            }
        }
    }

    /**
     * Issues three session statements in order: unlimited dump size, trace file identifier, then
     * the trace event at traceLevel. Identifier and level are put directly into the SQL text.
     */
    public void enableTrace(Connection conn, String traceLevel, String traceIdentifier) throws Exception
    {
        executeSql("alter session set max_dump_file_size=unlimited", conn);
        executeSql("alter session set tracefile_identifier='" + traceIdentifier + "'", conn);
        executeSql("alter session set events '10046 trace name context forever, level " + traceLevel + "'", conn);
    }

    public void disableTrace(Connection conn) throws Exception
    {
        executeSql("alter session set events '10046 trace name context off'", conn);
    }

	/**
	 * Returns "SID=<sid> SERIAL#=<serial> SPID=<spid>" for the current session. It returns "-1"
	 * when no row matches or the query raises SQLException, which is logged with the SQL text
	 * only. Like executeSql, it commits first.
	 */
	public String getSessionId(Connection conn)
	{
		String sql =
        "select s.sid, s.serial# serial, p.spid from v$session s, v$process p " +
        "where p.addr = s.paddr and s.audsid = userenv('SESSIONID')";

		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sessionId = "-1";
        try
        {
            conn.commit();
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            if(rs.next())
            {
	            sessionId = "SID="+ rs.getString(1) + " SERIAL#=" + rs.getString(2)+" SPID="+rs.getString(3);
			}
        }
        catch(SQLException e)
        {
        	log.error(sql);
		}
        finally
        {
            try
            {
                if(rs != null)
                {
            	    rs.close();
                }
                if(stmt != null)
                {
                    stmt.close();
                }
            }
            catch(SQLException e)
            {
            }
        }
        return sessionId;
        
	}

    /**
     * USER_TABLES lists only the tables owned by the connected user, whatever schema the other
     * methods target.
     */
    public List<String> getAllUserTables(JdbcTemplate jdbcTemplate) throws Exception
    {
        List<String> allTables = (List<String>)jdbcTemplate.query("SELECT TABLE_NAME FROM USER_TABLES", new RowMapper()
        {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                return rs.getString("TABLE_NAME");
            }
        });
        return allTables;
    }

    /**
     * Finds the table's DISABLED constraints, optionally limited to one CONSTRAINT_TYPE, and
     * enables each with its own ALTER TABLE. The table name is double-quoted; the schema and
     * constraint names are not.
     */
    public void enableConstraints(JdbcTemplate jdbcTemplate, String schemaName, String tableName, String constraintType) throws Exception
    {
        String sql = "SELECT CONSTRAINT_NAME FROM ALL_CONSTRAINTS WHERE TABLE_NAME =? AND OWNER = ? AND STATUS = 'DISABLED'";
        Object[] args = new Object[] {tableName, schemaName};
        if(constraintType != null)
        {
            sql = sql + " AND CONSTRAINT_TYPE=?";
            Object[] args1 = new Object[] {tableName, schemaName, constraintType};
            args = args1;
        }
        
        List<String> allConstraints = (List<String>)jdbcTemplate.query(sql, args, new RowMapper()
        {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                return rs.getString("CONSTRAINT_NAME");
            }
        });

        for(String constraint : allConstraints)
        {
            jdbcTemplate.execute("ALTER TABLE " + schemaName + "." + StringUtil.surroundWith(tableName, "\"") +
                " ENABLE CONSTRAINT " + constraint);
        }
    }

    /**
     * Mirror of enableConstraints for ENABLED constraints. With cascade set, each statement ends
     * in CASCADE so dependent constraints are disabled too.
     */
    public void disableConstraints(JdbcTemplate jdbcTemplate, String schemaName, String tableName, String constraintType, boolean cascade)
		throws Exception
    {
        String sql = "SELECT CONSTRAINT_NAME FROM ALL_CONSTRAINTS WHERE TABLE_NAME =? AND OWNER = ? AND STATUS = 'ENABLED'";
        Object[] args = new Object[] {tableName, schemaName};
        if(constraintType != null)
        {
            sql = sql + " AND CONSTRAINT_TYPE=?";
            Object[] args1 = new Object[] {tableName, schemaName, constraintType};
            args = args1;
        }
        List<String> allConstraints = (List<String>)jdbcTemplate.query(sql, args, new RowMapper()
        {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                return rs.getString("CONSTRAINT_NAME");
            }
        });
        for(String constraint : allConstraints)
        {
            sql = "ALTER TABLE " + schemaName + "." + StringUtil.surroundWith(tableName, "\"") +
                " DISABLE CONSTRAINT " + constraint;
			if(cascade)
			{
				sql += " CASCADE";
			}
            jdbcTemplate.execute(sql);
        }
    }

	/**
	 * Enables the table's disabled triggers, optionally limited to one TRIGGER_TYPE. Each trigger
	 * is qualified with its own owner, which may differ from the table's schema.
	 */
	public void enableTriggers(JdbcTemplate jdbcTemplate, String schemaName, String tableName, String triggerType)
		throws Exception
	{
		log.info("Enabling " + triggerType +" triggers for " + schemaName + "." + tableName);

        String sql = "SELECT OWNER,TRIGGER_NAME FROM ALL_TRIGGERS WHERE TABLE_NAME =? AND TABLE_OWNER = ? " +
			"AND STATUS = 'DISABLED'";
        Object[] args = new Object[] {tableName, schemaName};
        if(triggerType != null)
        {
            sql = sql + " AND TRIGGER_TYPE=?";
            Object[] args1 = new Object[] {tableName, schemaName, triggerType};
            args = args1;
        }

        List<String> allTriggers = (List<String>)jdbcTemplate.query(
			sql, args, new RowMapper()
        {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                return rs.getString("OWNER") + "." + rs.getString("TRIGGER_NAME");
			}
		});
        
        for(String trigger : allTriggers)
        {
            String stmt = "ALTER TRIGGER " + trigger + " ENABLE";
			log.info(stmt);
            jdbcTemplate.execute(stmt);
        }
	}

	/**
	 * Mirror of enableTriggers. It disables the table's currently enabled triggers of the given
	 * TRIGGER_TYPE, or all of them when triggerType is null.
	 */
	public void disableTriggers(JdbcTemplate jdbcTemplate, String schemaName, String tableName, String triggerType)
		throws Exception
	{
		log.info("Disabling " + triggerType +" triggers for " + schemaName + "." + tableName);

        String sql = "SELECT OWNER,TRIGGER_NAME FROM ALL_TRIGGERS WHERE TABLE_NAME =? AND TABLE_OWNER = ? " +
			"AND STATUS = 'ENABLED'";
        Object[] args = new Object[] {tableName, schemaName};
        if(triggerType != null)
        {
            sql = sql + " AND TRIGGER_TYPE=?";
            Object[] args1 = new Object[] {tableName, schemaName, triggerType};
            args = args1;
        }

        List<String> allTriggers = (List<String>)jdbcTemplate.query(
			sql, args, new RowMapper()
        {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                return rs.getString("OWNER") + "." + rs.getString("TRIGGER_NAME");
			}
		});
        
        for(String trigger : allTriggers)
        {
            String stmt = "ALTER TRIGGER " + trigger + " DISABLE";
			log.info(stmt);
            jdbcTemplate.execute(stmt);
        }
	}
	
	/**
	 * Re-enables the owner-qualified names that disableEnabledTriggers returned. schemaName is not
	 * used, and a null list does nothing.
	 */
	public void enableDisabledTriggers(JdbcTemplate jdbcTemplate, List<String> triggers, String schemaName)
	throws Exception
	{
		if( triggers != null )
		{
			for(String trigger : triggers)
    		{
        		String stmt = "ALTER TRIGGER " + trigger + " ENABLE";
				log.info(stmt);
   			    jdbcTemplate.execute(stmt);
    		}
		}
	}
	
	/**
	 * Filters in Java on TRIGGERING_EVENT, not in SQL. The upper-cased event must appear as a
	 * substring; for example, "insert" matches "INSERT OR UPDATE". A null event selects every
	 * enabled trigger. The returned list is exactly what was disabled, so the caller can pass it
	 * back to enableDisabledTriggers.
	 */
	public List<String> disableEnabledTriggers(JdbcTemplate jdbcTemplate, String schemaName, String tableName, String triggeringEvent)
		throws Exception
	{
		log.info("Disabling " + triggeringEvent +" triggers for " + schemaName + "." + tableName);

		List<String> triggers;
		
        String sql = "SELECT OWNER,TRIGGER_NAME,TRIGGERING_EVENT FROM ALL_TRIGGERS WHERE TABLE_NAME =? AND TABLE_OWNER = ? " +
			"AND STATUS = 'ENABLED'";
        Object[] args = new Object[] {tableName, schemaName};

        List<String[]> allTriggers = (List<String[]>)jdbcTemplate.query(
			sql, args, new RowMapper()
        {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                return new String[] {rs.getString("OWNER"), rs.getString("TRIGGER_NAME"),
                		rs.getString("TRIGGERING_EVENT")};
			}
		});

		triggers = new ArrayList<String>();
		for( String[] row: allTriggers )
		{
			if( triggeringEvent != null )
			{
				triggeringEvent = triggeringEvent.toUpperCase();
				if( (row[2] != null) && (row[2].indexOf(triggeringEvent) > -1) )
				{
					triggers.add(row[0] + "." + row[1]);
				}
			}
			else
			{
				triggers.add(row[0] + "." + row[1]);
			}
		}

        for(String trigger : triggers)
        {
            String stmt = "ALTER TRIGGER " + trigger + " DISABLE";
			log.info(stmt);
            jdbcTemplate.execute(stmt);
        }
        
        return triggers;
	}

    /**
     * Reads only NORMAL indexes. For each index row, the mapper runs a second query on
     * ALL_IND_COLUMNS, so there is one extra round trip per index. Columns come back ordered by
     * COLUMN_POSITION. The final copies let the nested mappers reach the template and table name.
     */
    public List<IndexBean> getIndexDetailsForTable(JdbcTemplate jdbcTemplate, String schemaName, String tableName)
    {
        final JdbcTemplate tempJdbcTemplate  = jdbcTemplate;
        final String tempSchemaName = schemaName;
		final String tempTableName = tableName;
        String queryIndexes = " SELECT OWNER, INDEX_NAME, INDEX_TYPE, UNIQUENESS FROM ALL_INDEXES " +
                " WHERE INDEX_TYPE = 'NORMAL' AND TABLE_NAME = ? AND TABLE_OWNER = ? ";
        Object[] indexArgs = new Object[]{tableName , schemaName};
        List<IndexBean> indexes = (List<IndexBean>)jdbcTemplate.query(queryIndexes, indexArgs,
                new RowMapper(){
                    public Object mapRow(ResultSet rs,int rowNum) throws SQLException{
                        IndexBean index = new IndexBean();
                        index.setIndexName(rs.getString("INDEX_NAME"));
                        index.setIndexType(rs.getString("INDEX_TYPE"));
                        index.setUniqueRule(rs.getString("UNIQUENESS"));

                        String owner = rs.getString("OWNER");
                        // Column lookup uses the index's own owner, which can differ from the
                        // table owner passed in.
                        Object[] columnArgs = new Object[]{index.getIndexName() ,tempTableName, owner};
                        String queryColumns = " SELECT DISTINCT COLUMN_POSITION, COLUMN_NAME FROM ALL_IND_COLUMNS WHERE INDEX_NAME = ? AND TABLE_NAME = ? AND INDEX_OWNER = ? "
								+ " ORDER BY COLUMN_POSITION ASC ";
                        List<String> indexColumns = (List<String>)tempJdbcTemplate.query
                                (queryColumns, columnArgs,new RowMapper(){
                                  public Object mapRow(ResultSet rs, int rowCount) throws SQLException
                                    {
                                        String columnName = rs.getString("COLUMN_NAME");
                                        return columnName;
                                    }
                                });
                        index.setIndexColumns(indexColumns);
                        return index;
                    }
                }
        );
    return indexes;
    }

    /**
     * Builds the index DDL with quoted index, table and column names. Example: unique index IX1 on
     * table T in schema S with columns A and B gives ' CREATE  UNIQUE  INDEX S."IX1" ON S."T" (
     * "A","B" )'. It needs at least one column, because the closing step cuts at the last comma.
     */
    public String getCreateIndexScript(IndexBean indexBean , String tableName , String schemaName)
    {
        StringBuffer createIndexBfr = new StringBuffer();
        createIndexBfr.append(" CREATE ");
        if("UNIQUE".equalsIgnoreCase(indexBean.getUniqueRule()))
        {
            createIndexBfr.append(" UNIQUE ");
        }
        createIndexBfr.append(" INDEX ");
        if(schemaName != null )
        {
            createIndexBfr.append(schemaName);
            createIndexBfr.append(".");
        }
        createIndexBfr.append("\""+indexBean.getIndexName() + "\"");
        createIndexBfr.append(" ON " );
        if(schemaName != null)
        {
            createIndexBfr.append(schemaName);
            createIndexBfr.append(".");
        }
        createIndexBfr.append("\""+tableName + "\"");
        createIndexBfr.append(" ( ");
        for(String columnName : indexBean.getIndexColumns())
        {
            createIndexBfr.append("\""+columnName);
            createIndexBfr.append("\",");
        }
        // Removes the comma left after the final column.
        String createIndexScript = createIndexBfr.substring(0,createIndexBfr.lastIndexOf(","));
        createIndexScript = createIndexScript + " )" ;
        return createIndexScript;
    }

	@Override
	public void purgeTable(String tableName, String schemaName, JdbcTemplate jdbcTemplate) {
		// Names are not quoted, so they are subject to normal case folding. DROP STORAGE releases
		// the truncated table's space.
		String sqlStr = "TRUNCATE TABLE " + schemaName + "." + tableName + " DROP STORAGE";
		jdbcTemplate.execute(sqlStr);
	}

	/**
	 * Normalizes the status code returned by the export/import utilities for the local platform.
	 */
	public int getExportImportStatus(int localPlatformId, int statusCode) {
		// Status mapping, traced. On Windows with a platform version other than 8I or 9I, 3
		// becomes 1 and 1 becomes -1. On Windows with 8I or 9I, 3 becomes -1. Elsewhere, 1 becomes
		// -1. Finally, anything other than 0 or 1 becomes -1. Examples: Windows "10G" with 3 gives
		// 1; Linux with 0 gives 0; any platform with 5 gives -1.
		String osName = System.getProperty("os.name");

		// Platform details are looked up through the bean factory on every call, keyed by
		// localPlatformId.
		PlatformDAO platDao = (PlatformDAO) AMBeanFactory.get("platformDAO");
		PlatformBean platformBean = platDao.getPlatformDetails(localPlatformId);
		int returnCode = statusCode;
		if (osName.indexOf("Windows") != -1) {
			if (!"8I".equalsIgnoreCase(platformBean.getPlatformVersion())
					&& !"9I".equalsIgnoreCase(platformBean.getPlatformVersion())) {
				if (statusCode == 3) {
					returnCode = 1;

				} else if (statusCode == 1) {
					returnCode = -1;
				}
			} else {
				if (statusCode == 3) {
					returnCode = -1;

				}
			}
		} else {
			if (statusCode == 1) {
				returnCode = -1;

			}
		}
		
		// Any status other than 1 or 0 is treated as a failure
		if (returnCode != 1 && returnCode != 0) {
			returnCode = -1;
		}
		return returnCode;
	}
	
	/**
	 * Creates the DB link.
	 * 
	 * @param attributes
	 *            the list of attribute to be used for dblink creation
	 * @param dbLinkName
	 *            the name of the dblink to be created
	 * @throws Exception
	 */
	public void createDbLink(JdbcTemplate dbLinkOnJdbcTemplate, List<RepositoryAttributeBean> attributes, String dbLinkName,
			boolean isPblicDblink) throws Exception {
		String publicKeyword = "";
		if (isPblicDblink == true) {
			publicKeyword = "PUBLIC";
		}

		// Attributes are flattened into a name-to-value map; when a name repeats, the later value
		// wins. HOST, PORT, SID, APPS_LOGIN and APPS_PASSWORD are read from it.
		HashMap<String, String> attributeNameValues = new HashMap<String, String>();
		for (RepositoryAttributeBean attribute : attributes) {
			attributeNameValues.put(attribute.getAttributeName(), attribute.getAttributeValue());
		}
		
		String password = attributeNameValues.get("APPS_PASSWORD");
		Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");
		// The stored password is decrypted before use and placed inside double quotes in the
		// IDENTIFIED BY clause.
		password = encryptor.decrypt(password);
		boolean isRAC = false;

		if ((attributeNameValues.get("HOST").contains(RAC_DELIMITER))) {
			isRAC = true;
		}

		String sql = null;
		if (isRAC) {

			sql = "CREATE " + publicKeyword + " DATABASE LINK " + dbLinkName + " CONNECT TO "
					+ attributeNameValues.get("APPS_LOGIN") + " IDENTIFIED BY \"" + password + "\" USING '"
					+ "(DESCRIPTION = (ADDRESS_LIST = ";

			// Hosts and ports are paired by position, so both lists must have the same number of
			// tokens. Example: HOST "h1,h2" and PORT "1521,1522" give two ADDRESS entries
			// (h1:1521, h2:1522), followed by LOAD_BALANCE and FAILOVER.
			StringTokenizer hostTokenizer = new StringTokenizer(attributeNameValues.get("HOST"), RAC_DELIMITER);
			StringTokenizer portTokenizer = new StringTokenizer(attributeNameValues.get("PORT"), RAC_DELIMITER);
			if (hostTokenizer.countTokens() != portTokenizer.countTokens()) {
				throw new Exception("The host name must have the same number of tokens as the port.");
			}
			while (hostTokenizer.hasMoreTokens()) {
				sql = sql + "(ADDRESS = (COMMUNITY = tcp.world)" + "(PROTOCOL = TCP)" + "(Host = "
						+ hostTokenizer.nextToken() + ")" + "(Port = " + portTokenizer.nextToken() + "))";
			}
			sql = sql + ")(LOAD_BALANCE = yes)(FAILOVER=ON)";
			sql = sql + "(CONNECT_DATA = (SERVICE_NAME = " + attributeNameValues.get("SID") + ")))'";
		} else {
			// A single-host link gets one ADDRESS entry and no load-balance or failover settings.
			// SID is used as the SERVICE_NAME in both forms.
			sql = "CREATE " + publicKeyword + " DATABASE LINK " + dbLinkName + " CONNECT TO "
					+ attributeNameValues.get("APPS_LOGIN") + " IDENTIFIED BY \"" + password + "\" USING '"
					+ "(DESCRIPTION = (ADDRESS_LIST = (ADDRESS = (COMMUNITY = tcp.world)(PROTOCOL = TCP)(Host = "
					+ attributeNameValues.get("HOST") + ")" + "(Port = " + attributeNameValues.get("PORT") + ")))" + " ";
			sql = sql + "(CONNECT_DATA = (SERVICE_NAME = " + attributeNameValues.get("SID") + ")))'";
		}
		dbLinkOnJdbcTemplate.execute(sql);
	}


	/**
	 * Drops a DB link.
	 * 
	 * @param dbLinkName
	 *            the name of the dblink to be dropped
	 * @throws Exception
	 */
	public void dropDbLink(JdbcTemplate dbLinkOnJdbcTemplate, String dbLinkName, boolean isPublicDblink)
			throws Exception {
		String publicKeyword = "";
		if (isPublicDblink == true) {
			publicKeyword = "PUBLIC";
		}
		// The link name is not quoted. PUBLIC is included only when isPublicDblink is true.
		String sql = "DROP " + publicKeyword + " DATABASE LINK " + dbLinkName;
		dbLinkOnJdbcTemplate.execute(sql);
	}


 @Override
    public void dropColumnFromTable(String tableName, String columnName, String schemaName, JdbcTemplate jdbcTemplate)
	{
		// The two internal columns named here are marked SET UNUSED instead of being dropped
		// through the parent method. Every other column goes to the parent's drop.
		if(!("VALLAZA_ROWID".equalsIgnoreCase(columnName) || "VALLAZA_JOB_ID".equalsIgnoreCase(columnName))){
			super.dropColumnFromTable(tableName, columnName, schemaName, jdbcTemplate);
		}
		else{
			String stmt = "ALTER TABLE " + schemaName + "." + tableName + " SET UNUSED ("+columnName+")";
			log.info(stmt);
			jdbcTemplate.execute(stmt);

		}
	}


	/**
	 * Builds one CREATE TABLE with a quoted table name and quoted column names. Each column gets a
	 * formula expression or its type with size, then its constraints. Examples: VARCHAR2 with
	 * length 20 and CHAR_USED C renders as "VARCHAR2 (20 CHAR )"; NUMBER with length 10 and scale
	 * 2 renders as "NUMBER (10,2)". It needs at least one column, because the final step replaces
	 * the last comma with ")".
	 */
	public String getCreateTableScript(String tableName, String schemaName, List<ColumnBean> columnList)
    {
    	log.debug("************* in DBUtilsForOraleDAOImpl tableName = " + tableName);
        StringBuffer createStatementBuffer = new StringBuffer("CREATE TABLE ");

		if (schemaName != null)
		{
			createStatementBuffer.append(schemaName).append(".");
		}

		createStatementBuffer.append(StringUtil.surroundWith(tableName, "\""));
        createStatementBuffer.append("(");

        for(ColumnBean columnBean : columnList)
        {
            createStatementBuffer.append( StringUtil.surroundWith(columnBean.getColumnName(), "\"") );

            createStatementBuffer.append(" ");
					// A formula column with a non-null formula gets its whole type text from
					// getFormulaColumnSyntax. Owner, size and semantics are skipped for it.
					if (columnBean.isFormulaColumn() && columnBean.getFormula() != null )
  				{
  					String type = getFormulaColumnSyntax(columnBean);	
  					createStatementBuffer.append(type);
  				}
  				
  				else{
							if (columnBean.getColumnTypeOwner() != null && columnBean.getColumnTypeOwner().trim().length() > 0)
  				       	{
  				       	createStatementBuffer.append(columnBean.getColumnTypeOwner()).append(".");
  				        }
                			createStatementBuffer.append(columnBean.getColumnType());
							// INTERVAL types get no size suffix, because the type text read from
							// the dictionary already carries its precision.
							if (!(columnBean.getColumnType().contains("INTERVAL"))){
                				long length = columnBean.getLength();
                				if(length > 0)
                				{
                    			createStatementBuffer.append(" (");
                    			createStatementBuffer.append(length);
								}
                				int scale = columnBean.getScale();
                				// A scale is written only inside a length clause. A column with
                				// scale but length 0 shows neither.
                				if(length > 0 && scale > 0)
                				{
                    				createStatementBuffer.append(",");
                    				createStatementBuffer.append(scale);
                				}
                				if(length>0){
                    				log.debug("************* in DBUtilsForOraleDAOImpl columnBean.getColumnName() = " + 
                    			columnBean.getColumnName() + " :: columnBean.getCharUsed() = " + columnBean.getCharUsed());
						       		String dataType = columnBean.getColumnType();
						       		// NCHAR and NVARCHAR2 lengths are always counted in
						       		// characters, so no BYTE or CHAR qualifier is written, only a
						       		// space before the ")".
						       		if("NCHAR".equalsIgnoreCase(dataType) || "NVARCHAR2".equalsIgnoreCase(dataType))
						       		{
						       			createStatementBuffer.append(" ");
						       		}
						       		else
						       		{
                    					if(columnBean.getCharUsed() != null)
                    					{
                    						if("B".equalsIgnoreCase(columnBean.getCharUsed()))
                    						{
                    							createStatementBuffer.append(" BYTE ");
                    						}
                    						else if("C".equalsIgnoreCase(columnBean.getCharUsed()))
                    						{
                    							createStatementBuffer.append(" CHAR ");
                    						}
                    					}
						        	}                 
						            createStatementBuffer.append(")");
                				}

							}
                   			else {
								System.out.println("DATATYPE INTERVAL");
                			}

						}
			// A primary key always gets NOT NULL PRIMARY KEY, whatever the nullable flag says.
			if (columnBean.isPrimaryKey())
			{
				createStatementBuffer.append(" NOT NULL PRIMARY KEY");
			} else if (!columnBean.isNullable())
			{
				createStatementBuffer.append(" NOT NULL");
			}

				createStatementBuffer.append(",");
			}
        	// Replaces the comma after the last column with the closing parenthesis.
        	String createStatement = createStatementBuffer.substring(0, createStatementBuffer.lastIndexOf(",")) + ")";
        	log.debug("[getCreateTableScript] "+createStatement);
        	return createStatement;


    }


    /**
     * Compares each column of columnList1 against the column with the exact same name in
     * columnList2. A missing column is marked "A"; a column that differs is marked "M". Columns
     * found only in columnList2 are not reported. Differences are checked in order: nullability
     * (unless bit 1 of flags is set), type, length, scale, then formula. Example: formulas "a+b"
     * and "A+B" count as equal.
     */
    public Map<ColumnBean,String> getColumnDifferences(List<ColumnBean> columnList1,
        List<ColumnBean> columnList2, int flags)
    {
		boolean ignoreNullable = (flags & 1) == 1;

        Map<ColumnBean, String> diffCols = new HashMap<ColumnBean, String>();
        for (int i = 0; i < columnList1.size(); i++)
        {
            ColumnBean columnBean1 = columnList1.get(i);

            ColumnBean columnBean2 = null;
            // Find the column in list2. Kind of a baby nested loop, since we don't assume that
            // columns in list2 are the same order as in list1
            for(int j = 0; j < columnList2.size(); j++)
            {
                if(columnBean1.getColumnName().equals(columnList2.get(j).getColumnName()))
                {
                    columnBean2 = columnList2.get(j);
                    break;
                }
            }
            // If the column is not found in list2, it's missing. Mark that and move on.
            if(columnBean2 != null)
            {
				// Taken together, this condition means "not ignoring nullability, and the nullable
				// flags differ".
				if (!ignoreNullable &&
					(ignoreNullable || columnBean1.isNullable() != columnBean2.isNullable()) )
				{
                    diffCols.put(columnBean1, "M");
                }
                else if(!(columnBean1.getColumnType().equals(columnBean2.getColumnType())))
                {
                    diffCols.put(columnBean1, "M");
                }
				else if(columnBean1.getLength() != columnBean2.getLength())
				{
					diffCols.put(columnBean1, "M");
				}
				else if (columnBean1.getScale() != columnBean2.getScale())
				{
					diffCols.put(columnBean1, "M");
				}
                else{

									// Formula checks: both non-blank but different after trimming
									// the first and ignoring case means a change. Only one of the
									// two non-blank also means a change. Both blank means no
									// change.
									String formula1= columnBean1.getFormula();
									String formula2 = columnBean2.getFormula();
									if((formula1 != null) && !("".equals(formula1.trim())))
									{

										if(formula2 != null && !("".equals(formula2.trim())))
										{
											if (!formula1.trim().equalsIgnoreCase(formula2))
											{
												diffCols.put(columnBean1, "M");
											}
										}
										else
										{
												diffCols.put(columnBean1, "M");
										}
									}
									else if((formula2 != null) && !("".equals(formula2.trim())))
									{
										diffCols.put(columnBean1, "M");
									}
								}
            }
            else
            {
                diffCols.put(columnBean1, "A");
            }
        }
        return diffCols;
    }

	/**
	 * Produces ALTER TABLE ... ADD or MODIFY for one column, with the same type rendering as
	 * getCreateTableScript but without the BYTE or CHAR qualifier. On MODIFY with a target column,
	 * NULL or NOT NULL is written only when nullability changes, because restating the current
	 * nullability is rejected by Oracle. Nullability clauses are written only for non-formula,
	 * non-INTERVAL columns.
	 */
	public String getAlterTableScript(String tableName, String schemaName, ColumnBean columnBean,
		boolean isAddColumn, ColumnBean targetColumn)
	{
	   StringBuffer alterStatementBuffer = new StringBuffer();
		alterStatementBuffer.append("ALTER TABLE ");

		if (schemaName != null)
		{
			alterStatementBuffer.append(schemaName).append(".");
		}

		alterStatementBuffer.append(StringUtil.surroundWith(tableName, "\""));

		if (isAddColumn)
		{
			alterStatementBuffer.append(" ADD ");
		}
		else
		{
			alterStatementBuffer.append(" MODIFY ");
		}

        alterStatementBuffer.append(" ").append( StringUtil.surroundWith(columnBean.getColumnName(), "\"") );
        alterStatementBuffer.append(" ");

			if (columnBean.isFormulaColumn() && columnBean.getFormula() != null )
				{
					String type = getFormulaColumnSyntax(columnBean);
					alterStatementBuffer.append(type);
				}

				else{
					if (columnBean.getColumnTypeOwner() != null && columnBean.getColumnTypeOwner().trim().length() > 0)
	        {
						alterStatementBuffer.append(columnBean.getColumnTypeOwner()).append(".");
	        }
					alterStatementBuffer.append(columnBean.getColumnType());
					if (!(columnBean.getColumnType().contains("INTERVAL"))){
					long length = columnBean.getLength();
					int scale = columnBean.getScale();

					if (length > 0)
					{
					alterStatementBuffer.append(" (");
					alterStatementBuffer.append(length);
					if (scale > 0)
					{
						alterStatementBuffer.append(",");
						alterStatementBuffer.append(scale);
					}

					alterStatementBuffer.append(")");
					}
					if (!isAddColumn && targetColumn != null) {
					if(targetColumn.isNullable() != columnBean.isNullable())
					{
						if(columnBean.isNullable())
						{
							alterStatementBuffer.append(" NULL");
						}
						else
						{
							alterStatementBuffer.append(" NOT NULL");
						}
					}
				} else if (!columnBean.isNullable())
					{
						alterStatementBuffer.append(" NOT NULL");
					}

					}

				}
			String alterStatement = alterStatementBuffer.toString();
			log.debug("[getAlterTableScript] "+alterStatement);
			return alterStatement;

	}

	/**
     * Schema name + '.' + type is prefixed to the column types of the source table that match a user defined type.
     * Parameters : createTableColumns--> List<ColumnBean> details of Columns
     * 					userDefinedDataTypes--> HashMap<String, String> details of User Defined DataTypes
     * @return createTableColumns --> List<ColumnBean> details of Columns
     */

    public List<ColumnBean> prefixSourceSchemaNameToCustomType(List<ColumnBean> createTableColumns, HashMap<String, String> userDefinedDataTypes)
    {
			for(ColumnBean columnBean : createTableColumns)
    	{
    	for(String typeName : userDefinedDataTypes.keySet())
			{
				if(columnBean.getColumnType().trim().equalsIgnoreCase(typeName))
				{
					columnBean.setColumnType(userDefinedDataTypes.get(typeName)+"."+columnBean.getColumnType());
				}
			}
    }
			return createTableColumns;
		}


		// Returns the owners of the column types along with their dependent types
		public HashMap<String , String  > getColumnTypeOwnersMap(List<ColumnBean> lstType , JdbcTemplate sourceJdbcTemplate) {
		HashMap<String,String> colMap = new HashMap<String, String>();
		for(ColumnBean colBean :lstType){
			if(!(colMap.containsKey(colBean.getColumnType()))){
				colMap.put(colBean.getColumnType(),null);
			}

		}

		StringBuffer typeOwnerSqlBuff=new StringBuffer();
		List<Object> typeArgs = new ArrayList<Object>();
		Iterator<String> ite=colMap.keySet().iterator();
		int size=colMap.size();
		int index=0;
		while (ite.hasNext()) {
			String key = ite.next();
			typeOwnerSqlBuff.append("?");
			typeArgs.add(key);
			// Writes a comma only before each placeholder after the first, so n keys give n
			// placeholders separated by n-1 commas.
			if(++index<size){
				typeOwnerSqlBuff.append(",");
			}

		}
		
		String sql = "SELECT TYPE_NAME ,OWNER  FROM ALL_TYPES WHERE TYPE_NAME  IN ("+typeOwnerSqlBuff.toString() +")"+
								 " AND OWNER<> 'SYS' "  ;
		
		List<String[]> rows = sourceJdbcTemplate.query(sql , typeArgs.toArray(),
		        new RowMapper() {

							public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		                String[] row = new String[2];
		                row[0] = rs.getString("TYPE_NAME");
		                row[1] = rs.getString("OWNER");
		                return  row ;
		                }  });

		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for(String[] row : rows){
			 // A type is added, and its dependencies looked up, only when the row has an owner.
			 if(row[1] != null) {
				 map.put(row[0], row[1]);
				 // Adding a key that is already present keeps its first position in the
				 // LinkedHashMap, so a shared dependency appears only once.
				 getDependentTypesForUDT(map, sourceJdbcTemplate, row[0], row[1]);
		       }
		}

		return   map ;
	}

		/**
     * Retrieves the types a user defined type(UDT) depends on, following the dependency hierarchy.
     * Parameters : dependentTypes--> Type name and owner pairs; the dependent type names and owners
     * 							of the input type are added to it
     */
		protected void getDependentTypesForUDT(LinkedHashMap<String, String> dependentTypes, JdbcTemplate sourceJdbcTemplate, String typeName, String typeOwner)
		{

			StringBuffer buf = new StringBuffer();
			buf.append("with x as ( ");
			buf.append("    select name, type, referenced_name, referenced_type, referenced_owner ");
			buf.append("    from ALL_DEPENDENCIES ");
			buf.append("    where owner = ? and type = 'TYPE' and referenced_type = 'TYPE' ");
			buf.append(") ");
			buf.append("select referenced_name, referenced_owner ");
			buf.append("from x ");
			buf.append("start with name = ? ");
			buf.append("connect by prior referenced_name = name and prior referenced_type = type ");
			buf.append("order by level desc");
			List<String[]> rows = sourceJdbcTemplate.query(buf.toString(), new String[]{ typeOwner, typeName},
		        new RowMapper() {

			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		                String[] row = new String[2];
		                row[0] = rs.getString("REFERENCED_NAME");
		                row[1] = rs.getString("REFERENCED_OWNER");
		                return  row ;
		                }  });
			if(rows != null && rows.size() > 0) {
				for(String[] row : rows){
					dependentTypes.put(row[0], row[1]);
				}
			}
		}

	    /**
	     * Queries the source dictionary for the index's uniqueness, columns and locality. It
	     * builds an unqualified, unquoted script such as " CREATE UNIQUE INDEX IX on T ( A,B )
	     * LOCAL". With the PARTITION bit set, this script replaces the caller's script. With the
	     * COMPRESS bit set, " COMPRESS " is then appended.
	     */
	    public String getIndexPartitionCreateScript(JdbcTemplate sourceJdbcTemplate, String createIndexScript, String index,
	    		String srcSchemaName, String tableName, String dataTablespace, String indexTablespace, int options)
	    {

	    	Object[] args = new Object[]{ srcSchemaName, tableName, index};
	        String partitionIndexScript = " CREATE";
	    	String nonpart_compress_sql = "select owner, table_name, compression from ALL_INDEXES where table_owner = ? and table_name = ? and index_name = ?";
	    	List<String> compression_list = (List<String>)sourceJdbcTemplate.query(nonpart_compress_sql, args, new RowMapper()
	                {
	                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException
	                    {
	                    	return rs.getString("compression");
	                    }
	                });

	    	// The compression value is only logged; the COMPRESS decision below depends on the
	    	// options bit.
	    	String compression = "";
	    	if(compression_list.size()>0)
	    	{
	    		compression = compression_list.get(0);
	    	}
	    	log.debug("compression" + compression);

	    	String partition_index_list = "select table_owner, owner, table_name, index_name, uniqueness, partitioned from ALL_INDEXES where table_owner = ? and table_name = ? and index_name = ?";

	        log.info("partition_index_list"+ partition_index_list);
	    	List<String[]> partition_indexes_list = (List<String[]>)sourceJdbcTemplate.query(partition_index_list, args, new RowMapper()
	                {
	                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException
	                    {
	                    	String[] row = new String[2];
		                  row[0] = rs.getString("uniqueness");
		                  row[1] = rs.getString("partitioned");
		                  return  row ;
	                    }
	                });

	    	String uniqueness = "";
	    	String partitioned = "";
	    	// When the index is missing, uniqueness and partitioned stay empty strings, so the
	    	// script is built as non-unique.
	    	if(partition_indexes_list.size()>0)
	    	{
	    		uniqueness = partition_indexes_list.get(0)[0];
	    		partitioned = partition_indexes_list.get(0)[1];
	    	}
	    	log.debug("uniqueness" + uniqueness);

	    	if(uniqueness.equalsIgnoreCase("UNIQUE"))
	    	{
	    		partitionIndexScript = partitionIndexScript + " UNIQUE";
	    	}
	    	partitionIndexScript = partitionIndexScript + " INDEX "+index + " on "+tableName;
	    	// Columns are appended in the order the query returns them, since this query has no
	    	// ORDER BY.
	    	String index_columns = "select column_name from ALL_IND_COLUMNS where table_owner = ? and table_name = ? and index_name = ?";

	        log.info("index_columns"+ index_columns);
	    	List<String> index_column_list = (List<String>)sourceJdbcTemplate.query(index_columns, args, new RowMapper()
	                {
	                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException
	                    {
	                        return rs.getString("column_name");
	                    }
	                });
	    	partitionIndexScript = partitionIndexScript + " ( ";
	    	if(index_column_list.size()>0)
	    	{
	        	for (int i =0; i<index_column_list.size();i++)
	        	{
	        		String column_name = index_column_list.get(i);
	    	    	partitionIndexScript = partitionIndexScript + column_name;
	    	    	if(i+1!=index_column_list.size())
	    	    	{
	    	    		partitionIndexScript = partitionIndexScript + ",";
	    	    	}
	        	}
	    	}
	    	partitionIndexScript = partitionIndexScript+ " ) ";
	    	String index_span ="select owner, table_name, index_name, locality, partitioning_type, partition_count " +
	      		 "from ALL_PART_INDEXES where owner = ? and table_name = ? and index_name = ?";

	      	 // Unlike the earlier queries, this one binds srcSchemaName as the index owner, not
	      	 // the table owner.
	      	 List<String[]> indexes_span_list = (List<String[]>)sourceJdbcTemplate.query(index_span, args, new RowMapper()
	      		 {
	      		     public Object mapRow(ResultSet rs, int rowNum) throws SQLException
	      		     {
	      		     	String[] row = new String[3];
		                  row[0] = rs.getString("locality");
		                  row[1] = rs.getString("partitioning_type");
		                  row[2] = rs.getString("partition_count");
		                  return  row ;
	      		     }
	      		 });

	       	 String locality = "";
	       	 if(indexes_span_list.size()>0)
	       	 {
	       		locality = indexes_span_list.get(0)[0];
	       	 }
	       	 // For a non-partitioned index no row is found and locality stays empty, so nothing is
	       	 // appended.
	       	 if(locality!=null)
	       	 {
	       		partitionIndexScript = partitionIndexScript +locality;
	       	 }
	       	 log.debug("index partition query" +partitionIndexScript);

	       boolean compress = (options & COMPRESS) == COMPRESS;
           boolean partition = (options & PARTITION) == PARTITION;

	       if(partition)
	       {
	    	   createIndexScript = partitionIndexScript;
	       }

	       // A unique index with a single key column cannot be compressed
	       if(compress)
	       {
	        	// A single-column unique index is left uncompressed. The case is only logged.
	        	if(uniqueness.equals("UNIQUE") && index_column_list.size()==1)
	        	{
	        		log.info("cannot use COMPRESS option for a single column key unique index");
	        	}
	        	else
	        	{
	        		createIndexScript = createIndexScript +" COMPRESS ";
	    	   }
	       }
	      log.debug("create index script" + createIndexScript);
	      return createIndexScript;
	    }

        /**
         * Reads the source table's compression, partitioned flag, partitioning type, key columns
         * and partitions with their bound values, and assembles a partition clause. The clause is
         * appended to createStatement only when the PARTITION bit is set and the source table is
         * partitioned (YES). COMPRESS is appended when that bit is set and the source compression
         * is ENABLED.
         */
        public String getTablePartitionCreateScript(JdbcTemplate sourceJdbcTemplate, String createStatement,
                String srcSchemaName, String tableName, String dataTablespace, String indexTablespace, int options )
        {

          Object[] args = new Object[]{ srcSchemaName, tableName};

          String partitionCreateQuery = "";
          String compress_sql = "select COMPRESSION from ALL_TABLES where owner = ? and table_name = ?";
          List<String> compress_list = (List<String>)sourceJdbcTemplate.query(compress_sql, args, new RowMapper()
          		{
                      public Object mapRow(ResultSet rs, int rowNum) throws SQLException
                      {
                          return rs.getString("COMPRESSION");
                      }
                   });
          String table_compression = "";
          if(compress_list.size()>0)
          {
        	  table_compression = compress_list.get(0);
          }
          log.debug("table compression" + table_compression);

          String partition_sql = "select PARTITIONED from ALL_TABLES where owner = ? and table_name = ?";
          List<String> partition_value = (List<String>)sourceJdbcTemplate.query(partition_sql, args, new RowMapper()
          {
              public Object mapRow(ResultSet rs, int rowNum) throws SQLException
              {
                  return rs.getString("PARTITIONED");
              }
           });
          String table_partition = "";
          if(partition_value.size()>0)
          {
        	  table_partition = partition_value.get(0);
          }
          log.debug("table partitioned" + table_partition);
          String type_sql = "select partitioning_type from ALL_PART_TABLES where owner = ? and table_name = ?";
  	    	List<String> type_list = (List<String>)sourceJdbcTemplate.query(type_sql, args, new RowMapper()
  	                {
  	                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException
  	                    {
  	                    	return rs.getString("partitioning_type");
  	                    }
  	                });

  	    	String partition_type = "";
  	    	if(type_list.size()>0)
  	    	{
  	    		partition_type = type_list.get(0);
  	    	}

  	    	log.debug("partition type" + partition_type);
  	    	if(partition_type!=null)
  	    	{
  	    		partitionCreateQuery = " partition by "+partition_type;
  	    	}

  	    	// The partition count is only logged; the partition list below decides how many
  	    	// partition clauses are written.
  	    	String count_sql = "SELECT partition_count FROM ALL_PART_TABLES where owner = ? and table_name = ?";
  	    	List<String> count_list = (List<String>)sourceJdbcTemplate.query(count_sql, args, new RowMapper()
  	                {
  	                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException
  	                    {
  	                    	return rs.getString("partition_count");
  	                    }
  	                });
  	    	String partition_count = "";
  	    	if(count_list.size()>0)
  	    	{
  	    		partition_count = count_list.get(0);
  	    	}

  	    	log.debug("number of  partitions" + partition_count);

  	    	String sqlColumns = "select owner, object_type, name, column_name, column_position from ALL_PART_KEY_COLUMNS where owner = ? and object_type = 'TABLE' and name = ? order by owner, object_type, name, column_position";
  	    	List<String> partition_columns = (List<String>)sourceJdbcTemplate.query(sqlColumns, args, new RowMapper()
  	                {
  	                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException
  	                    {
  	                        return rs.getString("column_name");
  	                    }
  	                });
  	    	partitionCreateQuery = partitionCreateQuery +" ( ";
  	    	if(partition_columns.size()>0)
  	    	{
  	        	for (int i =0; i<partition_columns.size();i++)
  	        	{
  	        		String column_name = partition_columns.get(i);
  	        		partitionCreateQuery = partitionCreateQuery + column_name;
  	    	    	if(i+1!=partition_columns.size())
  	    	    	{
  	    	    		partitionCreateQuery = partitionCreateQuery + ",";
  	    	    	}
  	        	}
  	    	}
  	        partitionCreateQuery = partitionCreateQuery+ " ) ";
  	        // Partitions are ordered by partition_position, so the generated clauses keep the
  	        // source's bound order, which range partitioning requires.
  	        String sql_part_info = "select table_owner, table_name, partition_name, high_value, partition_position, compression from ALL_TAB_PARTITIONS where table_owner = ? and table_name = ? order by table_owner, table_name, partition_position";


  	    	List<String[]> partition_info = (List<String[]>)sourceJdbcTemplate.query(sql_part_info, args, new RowMapper()
  	                {
  	                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException
  	                    {
  	                    	String[] row = new String[4];
  	                        row[0] = rs.getString("partition_name");
  	                        row[1] = rs.getString("high_value");
  	                        row[2] = rs.getString("partition_position");
  	                        row[3] = rs.getString("compression");
  	                        return  row ;
  	                    }
  	                });

  	        log.debug("number of partitions in the table" + partition_info.size());

  	    	String partition_name = "";
  	    	String high_value = "";
  	    	String compression = "";
  	        partitionCreateQuery = partitionCreateQuery + " ( ";
  	        if(partition_info.size()>0)
  	       	{
  	       	 	// Trace for RANGE on column D with partitions P1 (bound 100) and P2 (MAXVALUE) in
  	       	 	// tablespace DATA: " partition by RANGE ( D )  ( partition <P1> values less than (
  	       	 	// 100 ) tablespace DATA,partition <P2> values less than ( MAXVALUE ) tablespace
  	       	 	// DATA ) ". Names are quoted by StringUtil.surroundWithQuotes, and bound values
  	       	 	// are inserted verbatim.
  	       	 	for (int i=0; i<partition_info.size(); i++)
  	        	{
  	       		    partition_name = partition_info.get(i)[0];
  	       		    high_value = partition_info.get(i)[1];
  	       		    compression = partition_info.get(i)[3];
  	       		    // Only RANGE and LIST get a per-partition clause. Partitions of other types
  	       		    // contribute only their COMPRESS marker and separating comma.
  	       		    if(partition_type.equals("RANGE"))
  	        		{
  	       			partitionCreateQuery = partitionCreateQuery + "partition "+ StringUtil.surroundWithQuotes(partition_name) +" values less than ( "+high_value +" ) tablespace "+ dataTablespace;
  	        		}
  	        		else if(partition_type.equals("LIST"))
  	        		{
  	        			partitionCreateQuery = partitionCreateQuery + "partition "+StringUtil.surroundWithQuotes(partition_name) +" values ( "+high_value +" ) tablespace "+ dataTablespace;
  	        		}

  	        		if("ENABLED".equals(compression))
  	        		{
  	        			partitionCreateQuery = partitionCreateQuery +" COMPRESS";
  	        		}
  	        		if(i+1!=partition_info.size())
  	        		{
  	        			partitionCreateQuery = partitionCreateQuery + ",";
  	        		}
  	        	}
  	       	}
  	        partitionCreateQuery = partitionCreateQuery+ " ) ";
  	        log.debug("table partition query"+partitionCreateQuery);

  	        boolean compress = (options & COMPRESS) == COMPRESS;
  	        boolean partition = (options & PARTITION) == PARTITION;

  	        if(partition)
  	        {
  	        	if(table_partition != null && table_partition.equals("YES"))
  	        	{
  	        		createStatement = createStatement+partitionCreateQuery;
  	        	}
  	        }
  	        if(compress)
  	        {
  	        	if(table_compression != null && table_compression.equals("ENABLED"))
  	        	{
  	        		createStatement = createStatement + " COMPRESS ";
  	        	}
  	        }
  	        return createStatement;
      }


/**
 * NESTED, PARTITION and COMPRESS bits in options select the optional clauses. Nested-table DDL
 * goes directly after the column list and before the partition clause. A table with up to 200
 * columns is created in one statement. Beyond that, the first 200 go into CREATE TABLE and each
 * later column is added with its own ALTER TABLE ADD. For example, 250 columns give one create and
 * 50 alters.
 */
public void createTable(JdbcTemplate sourceJdbcTemplate, JdbcTemplate destinationJdbcTemplate, String srcSchemaName,
        String tableName, String schemaName, List<ColumnBean> columnList, String dataTablespace,
        String indexTablespace, int options)throws Exception

    {
		String nestedTableDDL = "";
		if((options & NESTED) == NESTED){
			// Passes a null table name, so nested storage tables get no numeric suffix.
			nestedTableDDL = getDDLForNestedTable(sourceJdbcTemplate, null, columnList);
		}
		log.info("nested table ddl is " + nestedTableDDL);

      	if(columnList.size()<=200) {

      		String createStatement = getCreateTableScript(tableName, schemaName, columnList);

      		if(nestedTableDDL != null && nestedTableDDL.trim().length() > 0){
      			createStatement += nestedTableDDL;
			}

      		if((options & PARTITION) == PARTITION || (options & COMPRESS) == COMPRESS)
        	{
      			// getTablePartitionCreateScript receives options before the bit below is ORed in,
      			// so it sees the caller's original mask.
      			createStatement = getTablePartitionCreateScript(sourceJdbcTemplate, createStatement, srcSchemaName,tableName, dataTablespace,
      		            indexTablespace, options );
        	}

        log.debug("create Query ****" + createStatement);
        	// Always create the table with logging enabled
        	options = options | 2;

        	executeCreateTable(destinationJdbcTemplate, new StringBuffer(createStatement), dataTablespace,
            		indexTablespace, options);
                }

		   else {
			 //Create Table with first 200 columns limit
				 List<ColumnBean> columnList1 = new ArrayList<ColumnBean>();
				 // Assumes more than 200 columns, which the branch condition guarantees.
				 for(int i=0; i<200 ; i++)
				 {
					 columnList1.add(columnList.get(i));
				 }
				 String createStatement = getCreateTableScript(tableName, schemaName, columnList1);

				  if(nestedTableDDL != null && nestedTableDDL.trim().length() > 0){
					  createStatement += nestedTableDDL;
				  }
				 if((options & PARTITION) == PARTITION || (options & COMPRESS) == COMPRESS)
				 {
  					createStatement = getTablePartitionCreateScript(sourceJdbcTemplate, createStatement, srcSchemaName,
  							tableName, dataTablespace, indexTablespace, options );
				 }

				 log.debug("create Query (<200)****" + createStatement);
				 // Always create the table with logging enabled
				 options = options | 2;
				 executeCreateTable(destinationJdbcTemplate, new StringBuffer(createStatement), dataTablespace,
			            		indexTablespace, options);
		  //Add remaining columns using alter Table statement
		      for(int i=200; i<columnList.size(); i++)
	  	{
	  	  // Uses getAlterTableScript with the ADD flag. The columns are added one statement at a
	  	  // time, in list order, after the table exists.
	  	  executeAlterTable(destinationJdbcTemplate, new StringBuffer(getAlterTableScript(tableName, schemaName, columnList.get(i), true)));
	  	}

	        }


    }

	/**
	 * Sync partition for a given table based on source and target table partition definition and refresh it in target
	 *
	 * @return the number of partition statements executed
	 */
	public int syncPartitions(JdbcTemplate sourceJdbcTemplate, JdbcTemplate destinationJdbcTemplate,
			String srcSchemaName, String tableName, String destSchemaName, String dataTablespace, String indexTablespace,
			int options) {

		// Runs each generated statement on the destination in order and counts them. A failing
		// statement propagates and stops the rest; statements already run stay applied.
		List<String> lstAlterPartitionScripts = getTablePartitionAlterScript(sourceJdbcTemplate, destinationJdbcTemplate,
				srcSchemaName, tableName, destSchemaName, dataTablespace, indexTablespace, options);
  	int countOfPartitionsAdded = 0;
  	for(String alterStatment : lstAlterPartitionScripts){
  		destinationJdbcTemplate.update(alterStatment);
  		countOfPartitionsAdded++;
  	}
		return countOfPartitionsAdded;
	}
	public List<String> getTablePartitionAlterScript(JdbcTemplate sourceJdbcTemplate, JdbcTemplate destinationJdbcTemplate, String srcSchemaName,
   String tableName, String destSchemaName, String dataTablespace, String indexTablespace, int options)
	{
		// Prefix for plain ADD PARTITION statements, with the destination schema and table quoted.
		String ALTER_TABLE = "ALTER TABLE " + StringUtil.surroundWithQuotes(destSchemaName) + "."
  	+ StringUtil.surroundWithQuotes(tableName)+" ADD PARTITION ";
  	List<String> lstAlterPartitionScripts = new ArrayList<String>();
  	StringBuffer alterPartitionScript = new StringBuffer();

  	String isTargetTablePartitioned = isTablePartitioned(destinationJdbcTemplate, tableName, destSchemaName);
  	// isPartitionTypeInterval returns false for every table in this class, so only the target's
  	// partitioned flag controls whether scripts are produced.
  	boolean isPartitionTypeInterval = isPartitionTypeInterval(sourceJdbcTemplate, tableName, srcSchemaName);

  	//Only when the target is partitioned and the source partitioning is not interval based
  	if("YES".equalsIgnoreCase(isTargetTablePartitioned) && !isPartitionTypeInterval){

  			List<PartitionBean> srcPartitions = getTablePartitionsInfo(sourceJdbcTemplate, tableName, srcSchemaName);
  			List<PartitionBean> targetPartitions = getTablePartitionsInfo(destinationJdbcTemplate, tableName, destSchemaName);
  			log.debug("number of partitions in src table" + srcPartitions.size());
            log.debug("number of partitions in dest table" + targetPartitions.size());
    	// Source partitions missing from the target come back with any DEFAULT or MAXVALUE
    	// partition first. That partition is therefore added before the others are split out of
    	// it.
    	List<PartitionBean> newPartitions = compareSourceAndTargetTablePartitions(srcPartitions, targetPartitions);

    	if (newPartitions.size()>0)
    	{
    		String partitionType = getPartitiontType(sourceJdbcTemplate, tableName, srcSchemaName);

    		for(PartitionBean partition : newPartitions)
    		{
    			alterPartitionScript = new StringBuffer();
    			if(partitionType.equals("RANGE"))
        		{
    				// When the source has a catch-all partition, a new bounded partition is
    				// created by splitting the catch-all at its bound, since ADD cannot place a
    				// partition below it. Example: source P1(100), P2(200), PMAX(MAXVALUE) and
    				// target P1, PMAX give a statement that splits PMAX at (200) into P2 and PMAX.
    				if(hasDefaultPartition(srcPartitions) && !(partition.equals(getDefaultPartitionBean(srcPartitions)))){
    					alterPartitionScript.append("ALTER TABLE "+StringUtil.surroundWithQuotes(destSchemaName) + "."
    							+ StringUtil.surroundWithQuotes(tableName));
    					alterPartitionScript.append(" SPLIT PARTITION "+StringUtil.surroundWithQuotes(getDefaultPartitionBean(srcPartitions).getPartitionName())
    							+" AT ("+partition.getHighValue()+")");
    					alterPartitionScript.append(" INTO ( PARTITION "+StringUtil.surroundWithQuotes(partition.getPartitionName())+", ");
    					alterPartitionScript.append(" PARTITION "+StringUtil.surroundWithQuotes(getDefaultPartitionBean(srcPartitions).getPartitionName())+" )");
    				}else{
    					alterPartitionScript.append(ALTER_TABLE);
    					alterPartitionScript.append(StringUtil.surroundWithQuotes(partition.getPartitionName())+
    							" values less than ( "+partition.getHighValue() +" ) tablespace "+ dataTablespace);
    				}
        		}
    			else if(partitionType.equals("LIST"))
    			{
    				// LIST version of the split: the DEFAULT partition gives up the new
    				// partition's values into a new partition, and the rest stays in DEFAULT.
    				if(hasDefaultPartition(srcPartitions) && !(partition.equals(getDefaultPartitionBean(srcPartitions)))){
    					alterPartitionScript.append("ALTER TABLE "+StringUtil.surroundWithQuotes(destSchemaName) + "."
    							+ StringUtil.surroundWithQuotes(tableName));
    					alterPartitionScript.append(" SPLIT PARTITION "+StringUtil.surroundWithQuotes(getDefaultPartitionBean(srcPartitions).getPartitionName())
    								+" VALUES ("+partition.getHighValue()+")");
    					alterPartitionScript.append(" INTO ( PARTITION "+StringUtil.surroundWithQuotes(partition.getPartitionName())+ ", ");
    					alterPartitionScript.append(" PARTITION "+StringUtil.surroundWithQuotes(getDefaultPartitionBean(srcPartitions).getPartitionName())+" )");

    				}else{
    					alterPartitionScript.append(ALTER_TABLE);
    					alterPartitionScript.append(StringUtil.surroundWithQuotes(partition.getPartitionName())+
    		        							" values ( "+partition.getHighValue() +" ) tablespace "+ dataTablespace);
    				}
     			}

    			// Partition types other than RANGE and LIST leave the buffer empty, so they
    			// produce no statement.
    			if (alterPartitionScript.length() > 0)
    			{
    				lstAlterPartitionScripts.add(alterPartitionScript.toString());
    			}

    		}

    	}
  	}

		return lstAlterPartitionScripts;
	}

	 /**
	  * Returns the table's partition key columns joined with commas in key-position order, for
	  * example "REGION,YEAR". An unpartitioned table gives an empty string.
	  */
	 public String getPartitionColumns(JdbcTemplate jdbcTemplate,String tableName, String schemaName)
		{
		  	StringBuffer partitionColumns = new StringBuffer();
		  	Object[] args = new Object[]{ schemaName, tableName};

		  	String sqlColumns = "select owner, object_type, name, column_name, column_position from ALL_PART_KEY_COLUMNS where owner = ? and object_type = 'TABLE' and name = ? order by owner, object_type, name, column_position";

		  	List<String> lstpartitionColumns = (List<String>)jdbcTemplate.query(sqlColumns, args, new RowMapper()
		        {
		         public Object mapRow(ResultSet rs, int rowNum) throws SQLException
		          {
		                return rs.getString("column_name");
		          }
		         });

		  	if(lstpartitionColumns.size()>0)
		  	{
		      	for (int i =0; i<lstpartitionColumns.size();i++)
		      	{
		      		String column_name = lstpartitionColumns.get(i);
		      		partitionColumns.append(column_name);
		  	    	if(i+1!=lstpartitionColumns.size())
		  	    	{
		  	    		partitionColumns.append(",");
		  	    	}
		      	}
		  	}
			return partitionColumns.toString();
		}
	 
	 /**
	  * Returns ALL_PART_TABLES.partitioning_type, or an empty string when the table is not
	  * partitioned.
	  */
	 public String getPartitiontType(JdbcTemplate jdbcTemplate,String tableName, String schemaName)
	 {
		 String type_sql = "select partitioning_type from ALL_PART_TABLES where owner = ? and table_name = ?";
		 Object[] args = new Object[]{ schemaName, tableName};
		 List<String> type_list = (List<String>)jdbcTemplate.query(type_sql, args, new RowMapper()
			    {
			        public Object mapRow(ResultSet rs, int rowNum) throws SQLException
			        {
			        	return rs.getString("partitioning_type");
			        }
			    });

			String partitionType = "";
			if(type_list.size()>0)
			{
				partitionType = type_list.get(0);
			}

			log.debug("partition type" + partitionType);
			return partitionType;
	 }

	 /**
	  * Detects a catch-all partition by substring match on its bound text, so a multi-column bound
	  * such as "100, MAXVALUE" also counts.
	  */
	 public boolean hasDefaultPartition(List<PartitionBean> partitionBeans)
	 {
		boolean hasDefault = false;
		if(partitionBeans.size()>0)
		{
			for (PartitionBean bean : partitionBeans) {

				if (bean.getHighValue().contains("DEFAULT") || bean.getHighValue().contains("MAXVALUE")) {
					hasDefault = true;
					break;
				}
			}
		}

		log.debug("has Default partition: " +hasDefault);
		return hasDefault;
	 }

	 /**
	  * Returns the first partition whose bound contains DEFAULT or MAXVALUE. Callers check
	  * hasDefaultPartition first, as getTablePartitionAlterScript does, because the debug line
	  * reads the result's name.
	  */
	 public PartitionBean getDefaultPartitionBean(List<PartitionBean> partitionBeans)
	 {
		PartitionBean defaultBean = null;
		for (PartitionBean bean : partitionBeans) {

				if (bean.getHighValue().contains("DEFAULT") || bean.getHighValue().contains("MAXVALUE")) {
					defaultBean = bean;
					break;
				}
			}
		log.debug("Default partition bean name: " +defaultBean.getPartitionName());
		return defaultBean;
	 }

	 /**
	  * Keeps the source partitions that equal no target partition, compared with
	  * PartitionBean.equals. Catch-all partitions come first, the others follow in source order,
	  * which is partition_position order when the list comes from getTablePartitionsInfo.
	  */
	 public List<PartitionBean> compareSourceAndTargetTablePartitions(List<PartitionBean> srcPartitions, List<PartitionBean> targetPartitions)
	 {
     	boolean newPartitionInSource = true;
     	List<PartitionBean> newPartitions = new ArrayList<PartitionBean>();
        	List<PartitionBean> allNewPartitions = new ArrayList<PartitionBean>();
        for(PartitionBean srcPartition : srcPartitions) {
        		newPartitionInSource = true;
            for (PartitionBean destPartition : targetPartitions) {
            	if (destPartition.equals(srcPartition)) {
		        		newPartitionInSource = false;
		        		break;
		        	}
                }
            if(newPartitionInSource){
            		if(srcPartition.getHighValue() != null && (srcPartition.getHighValue().contains("MAXVALUE")||srcPartition.getHighValue().contains("DEFAULT"))){
            			allNewPartitions.add(srcPartition);
            		}else{
            			newPartitions.add(srcPartition);
            			}
	        	}
        	}
            allNewPartitions.addAll(newPartitions);
            return allNewPartitions;
	 }

	 /**
	  * Returns one bean per partition in partition_position order, holding name, bound text,
	  * position and compression.
	  */
	 public List<PartitionBean> getTablePartitionsInfo(JdbcTemplate jdbcTemplate,String tableName, String schemaName )
	 {
		 Object[] args = new Object[]{ schemaName, tableName};
		 String sql_part_info = "select table_owner, table_name, partition_name, high_value, partition_position, compression from ALL_TAB_PARTITIONS where table_owner = ? and table_name = ? order by table_owner, table_name, partition_position";

		 List<PartitionBean> partition_info = (List<PartitionBean>)jdbcTemplate.query(sql_part_info, args, new RowMapper()
	                {
	                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException
	                    {
	                    	PartitionBean partBean = new PartitionBean();
	                    	partBean.setPartitionName(rs.getString("partition_name"));
	                    	partBean.setHighValue(rs.getString("high_value"));
	                    	partBean.setPartitionPosition(rs.getInt("partition_position"));
	                    	partBean.setCompression(rs.getString("compression"));
	                        return  partBean ;
	                    }
	                });
	        return partition_info;

	 }

	 /**
	  * Returns the PARTITIONED column as read, usually YES or NO, and "NO" when the table is not
	  * found.
	  */
	 public String isTablePartitioned(JdbcTemplate jdbcTemplate,String tableName, String schemaName)
	 {
		String strIsTablePartitioned= "NO";
		Object[] args = new Object[]{ schemaName, tableName};
		String partition_sql = "select PARTITIONED from ALL_TABLES where owner = ? and table_name = ?";
	   List<String> partition_value = (List<String>)jdbcTemplate.query(partition_sql, args, new RowMapper()
	              {
	                  public Object mapRow(ResultSet rs, int rowNum) throws SQLException
	                  {
	                      return rs.getString("PARTITIONED");
	                  }
	               });

	      if(partition_value.size()>0)
	      {
	    		strIsTablePartitioned = partition_value.get(0);
	      }
		  return strIsTablePartitioned;
	 }

	 /**
	  * Every table is reported as not interval-partitioned here.
	  */
	 public boolean isPartitionTypeInterval(JdbcTemplate jdbcTemplate,String tableName, String schemaName)
	 {
		 return false;

	 }

	@Override
	public boolean isTableNested(JdbcTemplate jdbcTemplate, List<ColumnBean> columnList) {

			// The table counts as nested when at least one ALL_NESTED_TABLES row matches the
			// columns' types.
			List<NestedTableBean> lstNestedTableBean = getNestedTables(jdbcTemplate, columnList);
			boolean isNested = false;
			if (lstNestedTableBean != null && lstNestedTableBean.size() > 0) {

				isNested = true;
			}

		return isNested;


	}

	/**
	 * Uses the first column's schema as the owner filter, so the list must not be empty. Each
	 * distinct column type becomes one bind placeholder. For example, NUMBER, PHONE_TAB, NUMBER
	 * give IN(?,?). The parent-table filter uses the table name of the first distinct-typed column
	 * that has one.
	 */
	@Override
	public List<NestedTableBean> getNestedTables(JdbcTemplate jdbcTemplate, List<ColumnBean> columnList) {


		String owners = "";
		String tableTypeNames = "";
		String tableSchema = columnList.get(0).getSchemaName();
		Set<String> owersSet = new HashSet<String>();
		Set<String> tableTypeNamesSet = new HashSet<String>();
		List<Object> nestedTableArgs = new ArrayList<Object>();
		int counter = 1;
		String tableName = null;
		for (ColumnBean columnBean : columnList) {
			if (tableTypeNamesSet.add(columnBean.getColumnType())) {

				// counter is 1 before the first distinct type, so separators start with the second
				// type.
				if (counter > 1) {
					owners = owners + ",";
					tableTypeNames = tableTypeNames + ",";
				}

				owners = owners + "'" + columnBean.getColumnTypeOwner() + "'";
				tableTypeNames = tableTypeNames + "?";
				nestedTableArgs.add(columnBean.getColumnType());
				if (tableName == null || tableName.trim().length() == 0) {
					tableName = columnBean.getTableName();
				}
				counter++;
			}

		}

		String nestedTableSQL = "SELECT TABLE_NAME, TABLE_TYPE_NAME,TABLE_TYPE_OWNER, PARENT_TABLE_COLUMN FROM ALL_NESTED_TABLES WHERE TABLE_TYPE_NAME IN("
				+ tableTypeNames + ")";

		if (tableName != null && tableName.trim().length() > 0) {

			nestedTableSQL = nestedTableSQL + " AND PARENT_TABLE_NAME = ? ";
			nestedTableArgs.add(tableName);
		}

		if (tableSchema != null && tableSchema.trim().length() > 0) {
			// The owner is compared upper-cased on both sides, so the schema's case does not
			// matter.
			nestedTableSQL = nestedTableSQL + " AND UPPER(OWNER) = ? ";
			nestedTableArgs.add(tableSchema.toUpperCase());
		}

		List<NestedTableBean> lstNestedTableBean = (List<NestedTableBean>) jdbcTemplate.query(nestedTableSQL, nestedTableArgs.toArray(), new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

				NestedTableBean nestedTableBean = new NestedTableBean();

				nestedTableBean.setTableName(rs.getString("TABLE_NAME"));
				nestedTableBean.setParentTableColumn(rs.getString("PARENT_TABLE_COLUMN"));
				nestedTableBean.setOwner(rs.getString("TABLE_TYPE_OWNER"));
				nestedTableBean.setTableTypeName(rs.getString("TABLE_TYPE_NAME"));
				return nestedTableBean;

			}

		});


		return lstNestedTableBean;
	}

	@Override
	public String getDDLForNestedTable(JdbcTemplate jdbcTemplate, String tableName, List<ColumnBean> columnList) {
		List<NestedTableBean> lstNestedTableBean = getNestedTables(jdbcTemplate, columnList);

		String nestedTablePostfix = null;
		// A numeric part after the last underscore becomes the suffix for storage-table names.
		// "ORDERS_3" gives "3"; "ORDERS_HIST" is not numeric, so no suffix is used. A null name
		// also gives no suffix.
		if (tableName != null && tableName.contains("_")) {
			nestedTablePostfix = tableName.substring(tableName.lastIndexOf("_") + 1, tableName.length());
			try {
				Integer.valueOf(nestedTablePostfix);
			} catch (NumberFormatException nfe) {
				nestedTablePostfix = null;
			}
		}

		String nestedTableDDL = "";
		Set<String> setTableNames = new HashSet<String>();
		nestedTableDDL = getDDLForNestedTable(jdbcTemplate, lstNestedTableBean, nestedTableDDL, setTableNames, nestedTablePostfix);
		return nestedTableDDL;
	}

	/**
	 * Builds the DDL for nested tables recursively.
	 *
	 * @param jdbcTemplate
	 * @param lstNestedTableBean
	 * @param nestedTableDDL
	 * @param setTableNames - a set needed to avoid duplicate table names (if two columns contain the same nested table name)
	 * @param nestedTablePostFix - numeric suffix appended to the nested table names, if any
	 */
	 public String getDDLForNestedTable(JdbcTemplate jdbcTemplate, List<NestedTableBean> lstNestedTableBean, String nestedTableDDL,
			Set<String> setTableNames, String nestedTablePostFix) {

		String nestedTableDDLlocal = "";
		List<String> lstNestedTableDDL = new ArrayList<String>();
		for (NestedTableBean nestedTableBean : lstNestedTableBean) {
		if(setTableNames.add(nestedTableBean.getTableName()))
		{
			nestedTableDDLlocal = "";
			nestedTableDDL = "";
			// Without a suffix a single space still separates this clause from whatever follows.
			String postFix = " ";
			if (nestedTablePostFix != null && nestedTablePostFix.trim().length() > 0) {
				postFix = "_" + nestedTablePostFix + " ";

			}
			nestedTableDDLlocal = nestedTableDDLlocal + " NESTED TABLE " + nestedTableBean.getParentTableColumn() + " STORE AS "
					+ nestedTableBean.getTableName() + postFix;

			if (doesTableHasChildren(jdbcTemplate, nestedTableBean.getTableName(), nestedTableBean.getOwner())) {
				nestedTableDDL = nestedTableDDL + getDDLForNestedTableChildren(jdbcTemplate, nestedTableBean.getTableName(),
						nestedTableBean.getOwner(), nestedTableDDL, setTableNames, postFix);
			}
			if (nestedTableDDL != null && nestedTableDDL.trim().length() > 0) {
				nestedTableDDLlocal = nestedTableDDLlocal + "(" + nestedTableDDL + ")";
			}
			lstNestedTableDDL.add(nestedTableDDLlocal);
		}
			// The result is rebuilt from every clause gathered so far, so after the loop it holds
			// all the clauses joined in input order.
			nestedTableDDL = "";
			for (String ddl : lstNestedTableDDL) {

				nestedTableDDL = nestedTableDDL + ddl;

			}

		}
		return nestedTableDDL;

	}

	/**
	 * Finds nested tables whose parent is the given storage table and appends their STORE AS
	 * clauses. A child that has children of its own recurses first, then its clause is wrapped
	 * around the DDL gathered so far. setTableNames is shared with the caller, so names already
	 * used are skipped.
	 */
	public String getDDLForNestedTableChildren(JdbcTemplate jdbcTemplate, String nestedTableName, String owner, String nestedTableDDL,
			Set<String> setTableNames, String postFix) {

		String nestedTableSQL = "SELECT TABLE_NAME, TABLE_TYPE_NAME,TABLE_TYPE_OWNER, PARENT_TABLE_COLUMN FROM ALL_NESTED_TABLES WHERE PARENT_TABLE_NAME  = ? "
				+ " AND TABLE_TYPE_OWNER = ?";
		Object[] args = new Object[] { nestedTableName, owner };

		List<NestedTableBean> lstNestedTableBean = (List<NestedTableBean>) jdbcTemplate.query(nestedTableSQL, args,
				new RowMapper() {

					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

						NestedTableBean nestedTableBean = new NestedTableBean();

						nestedTableBean.setTableName(rs.getString("TABLE_NAME"));
						nestedTableBean.setParentTableColumn(rs.getString("PARENT_TABLE_COLUMN"));
						nestedTableBean.setOwner(rs.getString("TABLE_TYPE_OWNER"));
						return nestedTableBean;

					}

				});

		String nestedTableDDLlocal = "";
		for (NestedTableBean nestedTableBean : lstNestedTableBean) {
			// Dont add a duplicate table name
			if (setTableNames.add(nestedTableBean.getTableName())) {
				if (doesTableHasChildren(jdbcTemplate, nestedTableBean.getTableName(), nestedTableBean.getOwner())) {
					nestedTableDDLlocal = "";
					nestedTableDDL = nestedTableDDL
							+ getDDLForNestedTableChildren(jdbcTemplate, nestedTableBean.getTableName(), nestedTableBean.getOwner(),
									nestedTableDDL, setTableNames, postFix);
					nestedTableDDLlocal = nestedTableDDLlocal + " NESTED TABLE " + nestedTableBean.getParentTableColumn() + " STORE AS "
							+ nestedTableBean.getTableName() + postFix;
					if (nestedTableDDL != null && nestedTableDDL.trim().length() > 0) {
						nestedTableDDLlocal = nestedTableDDLlocal + "(" + nestedTableDDL + ")";
					}
					nestedTableDDL = nestedTableDDLlocal;

				} else {
					nestedTableDDL = nestedTableDDL + " NESTED TABLE " + nestedTableBean.getParentTableColumn() + " STORE AS "
							+ nestedTableBean.getTableName() + postFix;
				}
			}
		}
		return nestedTableDDL;

	}

	/**
	 * True when at least one nested table lists this storage table as its parent under the given
	 * type owner.
	 */
	boolean doesTableHasChildren(JdbcTemplate jdbcTemplate, String tableName, String schemaName) {
		String childTableQuery = "SELECT count(*) FROM ALL_NESTED_TABLES WHERE PARENT_TABLE_NAME = ? AND TABLE_TYPE_OWNER = ?";
		Object[] args = new Object[] { tableName, schemaName };
		int childCount = jdbcTemplate.queryForInt(childTableQuery, args);
		if (childCount > 0) {
			return true;
		}
		return false;
	}

	/**
	 * For each distinct nested-table type, first collects the DDL of the types it depends on
	 * (depth-first), then its own DDL, so dependencies are created first. Each statement runs
	 * separately on the destination; a failure is logged and the remaining statements still run.
	 */
	@Override
	public void compileNestedTableTypes(JdbcTemplate sourceJdbcTemplate, JdbcTemplate destinationJdbcTemplate,
			List<NestedTableBean> lstNestedTableBean) {

		Set<String> typeNames = new HashSet<String>(); // Maintain a set to avoid re-execution of nested tables with same type
		List<String> compileTypesStatements = new ArrayList<String>();
		String compileTableTypeStatement = "";

		for (NestedTableBean ntb : lstNestedTableBean) {
			compileTableTypeStatement = "";
			if (typeNames.add(ntb.getTableTypeName())) {

				getCompileNestedTableTypeDDL(sourceJdbcTemplate, compileTypesStatements, ntb.getTableTypeName(), ntb.getOwner(), typeNames);
				compileTableTypeStatement = createTableTypeDDL(sourceJdbcTemplate, ntb.getTableTypeName(), ntb.getOwner());
			}
			if (compileTableTypeStatement != null && compileTableTypeStatement.trim().length() > 0) {
				compileTypesStatements.add(compileTableTypeStatement);
			}
		}
		for (String createTypeStmt : compileTypesStatements) {
			try {
				destinationJdbcTemplate.update(createTypeStmt);
			} catch (Exception e) {
				log.error(e);

			}
		}

	}

	/**
	 * Depth-first over ALL_DEPENDENCIES rows where the type references other types. Each
	 * referenced type's own dependencies are appended before its DDL. The referenced types are
	 * looked up under the parent's owner. The shared typeNames set stops a type from being visited
	 * twice, which also ends cycles.
	 */
	private List<String> getCompileNestedTableTypeDDL(JdbcTemplate sourceJdbcTemplate, List<String> compileTypesStatements,
			String parentType, String owner, Set<String> typeNames) {

		final String TYPE_DEPENDENCY_SQL = "SELECT" + "\tA.NAME," + "\tA.OWNER," + "A.TYPE," + "\tA.REFERENCED_OWNER,"
				+ "\tA.REFERENCED_NAME," + "\tA.REFERENCED_TYPE," + "\tA.REFERENCED_LINK_NAME," + "\tA.DEPENDENCY_TYPE "
				+ "\tFROM ALL_DEPENDENCIES A " + " WHERE " + "\tREFERENCED_TYPE='TYPE' AND A.NAME = ? AND A.OWNER =?";

		Object[] args = new Object[] { parentType, owner };
		List<NestedTableBean> lstNestedTableBean = (List<NestedTableBean>) sourceJdbcTemplate.query(TYPE_DEPENDENCY_SQL, args,
				new RowMapper() {

					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

						NestedTableBean nestedTableBean = new NestedTableBean();
						nestedTableBean.setTableTypeName(rs.getString("REFERENCED_NAME"));
						nestedTableBean.setOwner(rs.getString("OWNER"));
						return nestedTableBean;

					}

				});

		String compileTableTypeStatement = "";
		for (NestedTableBean ntb : lstNestedTableBean) {
			compileTableTypeStatement = "";
			if (typeNames.add(ntb.getTableTypeName())) {
				getCompileNestedTableTypeDDL(sourceJdbcTemplate, compileTypesStatements, ntb.getTableTypeName(), owner, typeNames);
				compileTableTypeStatement = createTableTypeDDL(sourceJdbcTemplate, ntb.getTableTypeName(), owner);
			}
			if (compileTableTypeStatement != null && compileTableTypeStatement.trim().length() > 0) {
				compileTypesStatements.add(compileTableTypeStatement);
			}
		}

		return compileTypesStatements;
	}

	/**
	 * Joins every ALL_SOURCE line for this name and owner in line order, then prefixes "CREATE OR
	 * REPLACE " to form a single statement.
	 */
	private String createTableTypeDDL(JdbcTemplate sourceJdbcTemplate, String tableType, String owner) {
		final String CREATE_OR_REPLACE = "CREATE OR REPLACE ";
		String CREATE_TYPE_SQL = "SELECT TEXT  FROM  ALL_SOURCE ALLS WHERE ALLS.NAME = ? AND ALLS.OWNER = ? ORDER BY ALLS.LINE";
		Object[] args = new Object[] { tableType, owner };
		List<String> lstTypeDDL = (List<String>) sourceJdbcTemplate.query(CREATE_TYPE_SQL, args, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				String text = "";
				text = rs.getString("TEXT");
				return text;
			}
		});
		StringBuffer typeDDL = new StringBuffer();
		for (String typeText : lstTypeDDL) {
			typeDDL.append(typeText);
		}

		String createTypeDDL = "CREATE OR REPLACE " + typeDDL.toString();
		return createTypeDDL;
	}

	@Override
	public void dropTable(String tableName, String schemaName, JdbcTemplate jdbcTemplate) {
		// Schema and table are quoted, so they are matched case-sensitively. PURGE drops the table
		// without keeping it in the recycle bin.
		String sqlStr = "DROP TABLE " + StringUtil.surroundWithQuotes(schemaName) + "." + StringUtil.surroundWithQuotes(tableName)
				+ " PURGE";
		jdbcTemplate.execute(sqlStr);

	}
}
