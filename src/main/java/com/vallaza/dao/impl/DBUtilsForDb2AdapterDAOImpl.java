/*
 * DB2-specific overrides of the DBUtilsDAOImpl operations, which build DDL and DML as plain
 * strings and run them through executeSql. executeSql takes its own connection from the
 * JdbcTemplate's DataSource, commits, and on failure rolls back and wraps the error in
 * Db2SqlException. Table creation runs getCreateTableScript, then the four-argument
 * executeCreateTable. That method normalises the text with fixStatement, appends the data
 * tablespace, runs the statement and then calls executeGrantStmt. The grant goes through
 * executeSqlWithNoError, so a failed grant never fails the create. The dblink operations only
 * write a log message.
 */
package com.vallaza.dao.impl;

import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

public class DBUtilsForDb2AdapterDAOImpl extends DBUtilsDAOImpl {

    /**
     * Used only for debug output of each SQL text before it runs.
     */
    private static final Log logger = LogFactory.getLog(DBUtilsForDb2AdapterDAOImpl.class);

    /**
     * An unchecked wrapper, so callers of executeSql need not declare SQLException; the message
     * repeats the cause's message.
     */
    public static class Db2SqlException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public Db2SqlException(String message, Throwable t) {
            super(message, t);
        }
    }

    /**
     * SQL to test if a table exists.
     */
    protected static final String DOES_TABLE_EXIST_SQL = "SELECT count(1) FROM SYSIBM.SYSTABLES WHERE NAME = ? and CREATOR = ?";

 

    // DBUtils interface methods - overridden

    @Override
    public void dropTable(String tableName, String schemaName, JdbcTemplate jdbcTemplate) {
        // Schema and table are joined unquoted, so the database applies its usual case folding to
        // them.
        String sqlStr = "DROP TABLE " + schemaName + "." + tableName;

        executeSql(sqlStr, jdbcTemplate);

    }

    // *******************************DDL operations****************************
    @Override
    public void purgeTable(String tableName, String schemaName, JdbcTemplate jdbcTemplate) {
        // A DELETE with no WHERE clause removes every row but keeps the table definition.
        String sqlStr = "DELETE FROM " + schemaName + "." + tableName;

        executeSql(sqlStr, jdbcTemplate);

    }

    /**
     * Existence is decided only from the SYSIBM.SYSTABLES catalog, matched on NAME and CREATOR.
     */
    @Override
    public boolean doesTableExist(String tableName, String schemaName, JdbcTemplate jdbcTemplate,
            boolean includeTablesOnly) {

        try {
            // Both names are bound as parameters, so they must match the catalog's stored text
            // exactly, including case.
            int count = jdbcTemplate.queryForInt(DOES_TABLE_EXIST_SQL, tableName, schemaName);

            // Any positive count counts as existing; zero means the table is absent for that
            // creator.
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (DataAccessException se) {
            // A data access failure is passed on to the caller rather than read as a missing table.
            throw se;
        }
    }

    @Override
    public String getCreateTableScript(String tableName, String schemaName, List<ColumnBean> columnList) {

        // Builds the CREATE TABLE text: each column gets its quoted name, a mapped type, an
        // optional length and scale, and NOT NULL if it is a key, followed by a trailing comma.
        // That last comma is cut off and a PRIMARY KEY clause is added. Example: ID NUMBER length
        // 10 as key and NAME VARCHAR2 length 20 give ..."ID" NUMERIC (10) NOT NULL,"NAME" VARCHAR
        // (20), PRIMARY KEY("ID" )).
        StringBuffer createStatementBuffer = new StringBuffer("CREATE TABLE ");

        boolean existPrimaryKey = false;
        // Gathers the key column names as "NAME" , entries; the opening parenthesis is already in
        // place.
        StringBuffer primaryColumns = new StringBuffer("(");

        if (schemaName != null) {
            createStatementBuffer.append(schemaName);
            createStatementBuffer.append(".");
        }

        createStatementBuffer.append(StringUtil.surroundWithQuotes(tableName));
        createStatementBuffer.append("(");

        for (ColumnBean columnBean : columnList) {

            // quoted column name
            createStatementBuffer.append("\"").append(columnBean.getColumnName());
            createStatementBuffer.append("\" ");
            // Formula columns take their whole definition from getFormulaColumnSyntax and skip the
            // type, length and scale handling.
            if (columnBean.isFormulaColumn() && columnBean.getFormula() != null) {
                String type = getFormulaColumnSyntax(columnBean);
                createStatementBuffer.append(type);

            } else {
                if (columnBean.getColumnTypeOwner() != null && columnBean.getColumnTypeOwner().trim().length() > 0) {
                    createStatementBuffer.append(columnBean.getColumnTypeOwner()).append(".");
                }

                String type = columnBean.getColumnType();
                // Maps type names to DB2 names: TIMESTMP to TIMESTAMP, NUMBER to NUMERIC, VARCHAR2
                // to VARCHAR.
                if (type.equals("TIMESTMP")) {
                    type = "TIMESTAMP";
                }
                if (type.equals("NUMBER")) {
                    type = "NUMERIC";
                }
                if (type.equals("VARCHAR2")) {
                    type = "VARCHAR";
                }
                // bit data types are written together with their length below
                if (type.equals("CHAR FOR BIT DATA") || type.equals("VARCHAR FOR BIT DATA")) {
                } else {
                    createStatementBuffer.append(type);
                }

                // The test uses the original type name and substring matching, so any type
                // containing TIME, DATE, INTEGER and so on gets no length clause. TIME alone also
                // covers TIMESTAMP.
                if (!columnBean.getColumnType().contains("INTERVAL") && !columnBean.getColumnType().contains("TIMESTAMP")
                        && !columnBean.getColumnType().contains("TIMESTMP") && !columnBean.getColumnType().contains("INTEGER")
                        && !columnBean.getColumnType().contains("LONG VARCHAR")
                        && !columnBean.getColumnType().contains("LONG VARGRAPHIC")
                        && !columnBean.getColumnType().contains("BIGINT") && !columnBean.getColumnType().contains("SMALLINT")
                        && !columnBean.getColumnType().contains("REAL") && !columnBean.getColumnType().contains("DOUBLE")
                        && !columnBean.getColumnType().contains("DATE") && !columnBean.getColumnType().contains("TIME")) {

                    long length = columnBean.getLength();

                    // A zero or negative length writes no length clause at all.
                    if (length > 0) {
                        // For ROWID a length only produces NOT NULL, with no parenthesised length.
                        if (type.toUpperCase().contains("ROWID")) {
                            createStatementBuffer.append(" NOT NULL");
                        } else if (type.toUpperCase().equals("CHAR FOR BIT DATA")) {

                            // The bit data types were held back above because their length sits
                            // inside the type name. Example: length 8 gives CHAR (8) FOR BIT DATA.
                            createStatementBuffer.append("CHAR (" + length + ") FOR BIT DATA");
                        } else if (type.toUpperCase().equals("VARCHAR FOR BIT DATA")) {

                            createStatementBuffer.append("VARCHAR (" + length + ") FOR BIT DATA");
                        } else {
                            createStatementBuffer.append(" (");
                            createStatementBuffer.append(length);
                        }
                        // Example: DECIMAL with length 10 and scale 2 gives DECIMAL (10,2); a
                        // scale of zero adds nothing.
                        int scale = columnBean.getScale();
                        if (length > 0 && scale > 0) {
                            createStatementBuffer.append(",");
                            createStatementBuffer.append(scale);
                        }
                        // Closes the parenthesis opened at " (". The bit data and ROWID branches
                        // opened none, or closed their own.
                        if (length > 0 && !type.equals("CHAR FOR BIT DATA") && !type.equals("ROWID")
                                && !type.equals("VARCHAR FOR BIT DATA")) {
                            createStatementBuffer.append(")");
                        }

                    }

                }

            }
            // ROWID columns are left out of the key list and get NOT NULL only from the length
            // branch above.
            if (columnBean.isPrimaryKey()
                    && !columnBean.getColumnType().equals("ROWID")) {
                createStatementBuffer.append(" NOT NULL");
                existPrimaryKey = true;
                primaryColumns.append("\"").append(columnBean.getColumnName());
                primaryColumns.append("\" ");

                primaryColumns.append(",");
            }
            // Every column ends with a comma, including the last, which is removed below.
            createStatementBuffer.append(",");

        }

        // Cuts at the last comma, which is the trailing separator. With an empty column list there
        // is no comma, lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException, so at least one column is needed.
        String createStatement = createStatementBuffer.substring(0, createStatementBuffer.lastIndexOf(","));

        if (existPrimaryKey) {
            // Drops the key list's trailing comma. Example: ("ID" ,"CODE" , becomes ("ID" ,"CODE"
            // and then gets its ")".
            String createPrimary = primaryColumns.substring(0, primaryColumns.lastIndexOf(","));
            createPrimary += ")";

            createStatement += ", PRIMARY KEY" + createPrimary;

        }

        createStatement += ")";

        return createStatement;

    }

    /**
     * The generated script is passed to the four-argument executeCreateTable, so it goes through
     * the same normalisation, tablespace clause and grant.
     */
    @Override
    public void createTable(JdbcTemplate jdbcTemplate, String tableName, String schemaName, List<ColumnBean> columnList,
            String dataTablespace, String indexTablespace, int options) throws Exception {
  
        String createStmt = getCreateTableScript(tableName, schemaName, columnList);

        StringBuffer createStmtBuffer = new StringBuffer(createStmt);
        executeCreateTable(jdbcTemplate, createStmtBuffer, dataTablespace, indexTablespace);
    }

    /**
     * This overload and the next one both route to the four-argument form.
     */
    @Override
    public void executeCreateTable(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace,
            String indexTablespace, int options) throws Exception {
        executeCreateTable(jdbcTemplate, createStatement, dataTablespace, indexTablespace);

    }

    @Override
    protected void executeCreateTable(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace,
            String indexTablespace, boolean indexOrganized) throws Exception {
        executeCreateTable(jdbcTemplate, createStatement, dataTablespace, indexTablespace);

    }

    // ******************** Column manipulation interface methods DB2 Adapter
    // specific ********************************************************** ~//

    @Override
    public void addColumnToTable(String tableName, String columnName, String columnType, String schemaName,
            JdbcTemplate jdbcTemplate) {
        // Unlike drop and purge, the schema prefix is left out when schemaName is null. The column
        // type is appended exactly as given.
        String sqlStr = "ALTER TABLE " + ((schemaName != null) ? schemaName + "." : "") + tableName
                + " ADD COLUMN " + columnName + " " + columnType;
        executeSql(sqlStr, jdbcTemplate);

    }

    @Override
    public void dropColumnFromTable(String tableName, String columnName, String schemaName, JdbcTemplate jdbcTemplate) {
        String sqlStr = "ALTER TABLE " + ((schemaName != null) ? schemaName + "." : "") + tableName
                + " DROP COLUMN " + columnName;
        executeSql(sqlStr, jdbcTemplate);

    }

    // *********************************~DDL operations
    // **********************************~

    /**
     * create a table from the given create statement
     * 
     * @param jdbcTemplate
     *            connection on which the table is to be created
     * @param createStatement
     *            createStatement to create the table
     * @param dataTablespace
     *            data tablespace name
     * @param indexTablespace
     *            index tablespace name
     * @throws Exception
     *             Exception in Table creation
     */
    @Override
    public void executeCreateTable(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace,
            String indexTablespace) throws Exception {

        // Normalising first also fixes the layout that the table name extraction below depends on.
        createStatement = new StringBuffer(fixStatement(createStatement.toString()));
        createStatement.append(" IN ");
        createStatement.append(dataTablespace);
        // Offset 12 is the length of "CREATE TABLE", so the name is everything up to the first
        // parenthesis, surrounding spaces included. Example: CREATE TABLE S."XC_T"(... becomes
        // CREATE TABLE S. "XC_T" ( ... and the name is S. "XC_T" .
        String tableName = createStatement.toString().substring(12,
                createStatement.toString().indexOf("("));
        executeSql(createStatement.toString(), jdbcTemplate);
        // The grant follows the create because it needs the table to exist; grant errors are
        // swallowed.
        executeGrantStmt(tableName, jdbcTemplate);
    }

    @Override
    public void createDbLink(JdbcTemplate jdbcTemplate, List<RepositoryAttributeBean> attributes, String dbLinkName,
            boolean isPblicDblink) {

        log.info("Create dblink step skipped because dblinks are not used in case of DB2");
    }

    @Override
    public void dropDbLink(JdbcTemplate dbLinkOnJdbcTemplate, String dbLinkName, boolean isPublicDblink) {
        log.info("Drop dblink step skipped because dblinks are not used in case of DB2");

    }

    /**
     * create an index from the given create statement
     * 
     * @param jdbcTemplate
     *            connection to which index to be created
     * @param createStatement
     *            createStatement to create the index
     * @param dataTablespace
     *            data tablespace name
     * @param indexTablespace
     *            index tablespace name
     * @throws Exception
     *             Exception in index creation
     */
    @Override
    public void executeCreateIndex(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace,
            String indexTablespace) throws Exception {
        // An index tablespace that is null or blank adds no storage clause.
        createStatement = new StringBuffer(fixStatement(createStatement.toString()));
        if (indexTablespace != null && indexTablespace.toString().trim().length() != 0) {
            createStatement.append(" USING STOGROUP ");
            createStatement.append(indexTablespace);
        }
        
        executeSql(createStatement.toString(), jdbcTemplate);

    }

    /**
     * Puts single spaces around dots, commas, equals signs and parentheses, and turns newlines,
     * carriage returns, tabs and the char 0x85 into spaces. The rewrite also applies inside quoted
     * names and literals. Example: A.B(x,y) becomes A. B ( x , y ) with a trailing space.
     */
    private static String fixStatement(String statement) {

        String newString = String.valueOf(statement);
        // Dots and parentheses are regex metacharacters for String.replaceAll, so these three
        // replacements use StringUtil.replaceAll instead.
        newString = StringUtil.replaceAll(newString, ".", ". ");
        char spcl = 0x85;
        newString = newString.replace(spcl, ' ');
        newString = newString.replaceAll("=", " = ");
        newString = newString.replaceAll("\n", " ");
        newString = newString.replaceAll("\r", " ");
        newString = newString.replaceAll("\t", " ");
        newString = newString.replaceAll(",", " , ");
        newString = StringUtil.replaceAll(newString, "(", " ( ");
        newString = StringUtil.replaceAll(newString, ")", " ) ");
        // Each pass shortens every run of spaces, so the loop ends once only single spaces are
        // left.
        while (newString.indexOf("  ") != -1) {
            newString = newString.replaceAll("  ", " ");
        }
        return newString;
    }

    /**
     * Executes the specified alter statement
     * 
     * @param jdbcTemplate
     *            jdbcTemplate to which alter table to be done
     * @param alterStatement
     *            alterStatement to execute
     * @throws Exception
     *             exception in alter execution
     */
    @Override
    public void executeAlterTable(JdbcTemplate jdbcTemplate, StringBuffer alterStatement) throws Exception {
        executeSql(alterStatement.toString(), jdbcTemplate);
    }

    /**
     * Runs outside JdbcTemplate's own statement handling on a fresh connection and commits
     * explicitly after the statement.
     */
    public void executeSql(String sql, JdbcTemplate jdbcTemplate) {

        Connection conn = null;
        Statement stmt = null;
        
        try {

            conn = jdbcTemplate.getDataSource().getConnection();

            stmt = conn.createStatement();

            logger.debug("sql = " + sql);

            stmt.execute(sql);
            // The commit is the only point where the change is made final on this connection.
            conn.commit();

        } catch (SQLException e) {
            e.printStackTrace();
            // A failure to get the connection leaves conn null, so no rollback is tried. If the
            // rollback itself fails, that error is thrown in place of the original one.
            try {
                if (conn != null)
                    conn.rollback();
            } catch (SQLException e1) {
                throw new DBUtilsForDb2AdapterDAOImpl.Db2SqlException("The following exception occurred: "
                        + e1.getMessage(), e1);
            }
            throw new DBUtilsForDb2AdapterDAOImpl.Db2SqlException("The following exception occurred: " + e.getMessage(), e);

        } finally {
            // Closes the statement and then the connection. An exception thrown while closing
            // replaces any exception already thrown from the try block.
            try {
                if (stmt != null)
                    stmt.close();
                if (conn != null)
                    conn.close();

            } catch (SQLException e) {
                throw new DBUtilsForDb2AdapterDAOImpl.Db2SqlException("The following exception occurred: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Same steps as executeSql, but every SQLException is printed or ignored and never reaches the
     * caller.
     */
    public void executeSqlWithNoError(String sql, JdbcTemplate jdbcTemplate) {

        Connection conn = null;
        Statement stmt = null;
        
        try {

            conn = jdbcTemplate.getDataSource().getConnection();

            stmt = conn.createStatement();

            logger.debug("sql = " + sql);

            stmt.execute(sql);
            conn.commit();

        } catch (SQLException e) {
            e.printStackTrace();
            try {
                if (conn != null)
                    conn.rollback();
            } catch (SQLException e1) {
            }

        } finally {
            try {
                if (stmt != null)
                    stmt.close();
                if (conn != null)
                    conn.close();

            } catch (SQLException e) {

            }
        }
    }

  
	@Override
	public String getAlterTableScript(String tableName, String schemaName,
            ColumnBean columnBean, boolean isAddColumn, ColumnBean targetColumn) {
        // Builds either ADD COLUMN name type or ALTER COLUMN name SET DATA TYPE type. Example:
        // adding a non-nullable AMT DECIMAL with length 10 and scale 2 to S.T gives  ALTER TABLE
        // S.T ADD COLUMN  "AMT" DECIMAL (10,2) DEFAULT NOT NULL.
        StringBuffer alterStatementBuffer = new StringBuffer();
        alterStatementBuffer.append(" ALTER TABLE ");
        if (schemaName != null) {
            alterStatementBuffer.append(schemaName).append(".");
        }
        alterStatementBuffer.append(tableName);

        if (isAddColumn) {
            alterStatementBuffer.append(" ADD COLUMN ");
        } else {
            alterStatementBuffer.append(" ALTER COLUMN ");
        }

        alterStatementBuffer.append(" \"").append(columnBean.getColumnName());

        alterStatementBuffer.append("\" ");

        if (!isAddColumn) {
            alterStatementBuffer.append(" SET DATA TYPE ");
        }

        if (columnBean.isFormulaColumn() && columnBean.getFormula() != null) {
            String type = getFormulaColumnSyntax(columnBean);
            alterStatementBuffer.append(type);

        } else {
            if (columnBean.getColumnTypeOwner() != null && columnBean.getColumnTypeOwner().trim().length() > 0) {
                alterStatementBuffer.append(columnBean.getColumnTypeOwner()).append(".");
            }
            // These renames write the new type back into the caller's ColumnBean, so the change
            // outlasts this call. A type containing TIMESTMP or LONGVAR is replaced as a whole.
            if (columnBean.getColumnType().contains("TIMESTMP")) {
                columnBean.setColumnType("TIMESTAMP");
            }
            if (columnBean.getColumnType().contains("LONGVAR")) {
                columnBean.setColumnType("LONG VARCHAR");
            }
            alterStatementBuffer.append(columnBean.getColumnType());

            // Types are written as given apart from the two renames above. The length test is the
            // same substring exclusion used for CREATE TABLE.
            if (!columnBean.getColumnType().contains("INTERVAL") && !columnBean.getColumnType().contains("TIMESTAMP")
                    && !columnBean.getColumnType().contains("TIMESTMP") && !columnBean.getColumnType().contains("INTEGER")
                    && !columnBean.getColumnType().contains("LONG VARCHAR")
                    && !columnBean.getColumnType().contains("LONG VARGRAPHIC")
                    && !columnBean.getColumnType().contains("BIGINT") && !columnBean.getColumnType().contains("SMALLINT")
                    && !columnBean.getColumnType().contains("REAL") && !columnBean.getColumnType().contains("DOUBLE")
                    && !columnBean.getColumnType().contains("DATE") && !columnBean.getColumnType().contains("TIME")) {

                long length = columnBean.getLength();
                int scale = columnBean.getScale();
                if (length > 0) {
                    alterStatementBuffer.append(" (");
                    alterStatementBuffer.append(length);

                    if (scale > 0) {
                        alterStatementBuffer.append(",");
                        alterStatementBuffer.append(scale);
                    }

                    alterStatementBuffer.append(")");
                }

                // The not-null clause sits inside the length branch and applies only when adding,
                // so excluded types such as INTEGER, and ALTER COLUMN, never get it.
                if (!columnBean.isNullable() && isAddColumn) {
                    alterStatementBuffer.append(" DEFAULT NOT NULL");
                }

            }

        }

        return alterStatementBuffer.toString();
    }
    
    public void executeGrantStmt(String tableName, JdbcTemplate jdbcTemplate){
		// The match is case-sensitive and needs a double quote right before the prefix, so only
		// quoted names starting with XC_, XA_ or AA_ are granted.
		if (tableName.contains("\"XC_") || tableName.contains("\"XA_") || tableName.contains("\"AA_")){

			// The name is used as extracted, spaces included, which SQL allows around identifiers.
			String sqlStr = "GRANT SELECT ON "+tableName+" TO PUBLIC";

			logger.debug("sql for Grant = " + sqlStr);

			executeSqlWithNoError(sqlStr, jdbcTemplate);
		}
    }


}
