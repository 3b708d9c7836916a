package com.vallaza.dao;

import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.domain.impl.IndexBean;
import com.vallaza.domain.impl.NestedTableBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Interface to define various useful database operations that can be reused
 * across the core.
 * 
 */
public interface DBUtilsDAO {

	/**
	 * This is evaluated in int arithmetic. 2 * 1024 * 1024 * 1024 wraps to -2147483648, and
	 * subtracting 1 wraps again to 2147483647, which is Integer.MAX_VALUE. Moving to long
	 * arithmetic or reordering the expression changes the result.
	 */
	public final static int TWO_GIGABYTE = 2 * 1024 * 1024 * 1024 - 1;
	public final static String BEAN_NAME = "dbUtilsDAO";
	/**
	 * These table option masks are OR-ed into one int. INDEX_ORGANIZED, LOGGING, COMPRESS,
	 * PARTITION and NESTED each occupy a single bit.
	 */
	public static final int INDEX_ORGANIZED = 0x01;
	public static final int LOGGING = 0x02;
	public static final int COMPRESS = 0x04;
	public static final int NESTED = 0x10;
	public static final int PARTITION = 0x08;

	/**
	 * This mask has the same value, 0x01, as INDEX_ORGANIZED, so the two mask sets only make sense
	 * in separate flags arguments.
	 */
	public static final int IGNORE_NULLABLE = 0x01;

	/**
	 * Method to check if the specified table exists in given table owned by
	 * owner.
	 * 
	 * @param owner
	 * @param tableName
	 * @param jdbcTemplate
	 * @return
	 */
	public boolean doesTableExist(String owner, String tableName, JdbcTemplate jdbcTemplate);

	/**
	 * Method to check if the specified table exists in given table owned by
	 * owner. Boolean flag 'includeViews' determines whether to verify for the
	 * input string in views as well.
	 * 
	 * @param owner
	 * @param tableName
	 * @param jdbcTemplate
	 * @param includeViews
	 * @return
	 */
	public boolean doesTableExist(String owner, String tableName, JdbcTemplate jdbcTemplate, boolean includeViews);

	/**
	 * Method to purge specified table by giving 'purge table' command.
	 * 
	 * @param tableName
	 * @param jdbcTemplate
	 */
	public void purgeTable(String owner, String tableName, JdbcTemplate jdbcTemplate);

	public void purgeTable(String owner, String tableName, JdbcTemplate jdbcTemplate, boolean ignoreOwnerInformation);

	/**
	 * Method to drop specified table
	 * 
	 * @param tableName
	 * @param jdbcTemplate
	 */
	public void dropTable(String owner, String tableName, JdbcTemplate jdbcTemplate);

	/**
	 * Method to fetch list of column objects for specified table under
	 * specified jdbc template connection.
	 * 
	 * @param tableName
	 * @param jdbcTemplate
	 * @return
	 */
	public List<ColumnBean> getColumnDetails(String owner, String tableName, JdbcTemplate jdbcTemplate) throws Exception;

	/**
	 * Method to check specified table is empty for specified connection.
	 * 
	 * @param tableName
	 * @param jdbcTemplate
	 * @return
	 */
	public boolean isTableEmpty(String owner, String tableName, JdbcTemplate jdbcTemplate);

	/**
	 * @param sourceColumns
	 * @param targetColumns
	 * @return
	 */
	public Map<ColumnBean, String> getColumnDifferences(List<ColumnBean> sourceColumns,
			List<ColumnBean> targetColumns);

	/**
	 * @param sourceColumns
	 * @param targetColumns
	 * @param flags
	 * @return
	 */
	public Map<ColumnBean, String> getColumnDifferences(List<ColumnBean> sourceColumns, List<ColumnBean> targetColumns,
			int flags);

	/**
	 * @param sourceColumns
	 * @param targetColumns
	 * @return
	 */
	public boolean areColumnsSame(List<ColumnBean> sourceColumns, List<ColumnBean> targetColumns);

	/**
	 * Method to add a column to table
	 * 
	 * @param tableName
	 * @param columnName
	 * @param columnType
	 * @param jdbcTemplate
	 */
	public void addColumnToTable(String owner, String tableName, String columnName, String columnType,
			JdbcTemplate jdbcTemplate);

	public void addColumnToTable(String owner, String tableName, String columnName, String columnType,
			JdbcTemplate jdbcTemplate, String mode);

	/**
	 * method to drop specified column name from specified table.
	 * 
	 * @param tableName
	 * @param columnName
	 * @param jdbcTemplate
	 */
	public void dropColumnFromTable(String owner, String tableName, String columnName, JdbcTemplate jdbcTemplate);

	/**
	 * Method to check if the column exists for given source, table.
	 * 
	 * @param sourceName
	 * @param tableName
	 * @param columnName
	 * @param jdbcTemplate
	 * @return
	 */
	public boolean doesColumnExist(String sourceName, String tableName, String columnName, JdbcTemplate jdbcTemplate);

	/**
	 * Method to create synonym and grant access to user defined data type in
	 * source connection to target database connection.
	 * 
	 * @param udtOwnersMap
	 * @param udtName
	 * @param targetUser
	 * @param jdbcTemplate
	 */
	public void createSynonymForUserDefinedDataType(HashMap<String, String> udtOwnersMap, String udtName,
			String targetUser, JdbcTemplate jdbcTemplate);

	/**
	 * Method to re-compile user defined data type.
	 * 
	 * @param udtOwnersMap
	 * @param udtName
	 * @param jdbcTemplate
	 */
	public void compileUserDefinedDataType(HashMap<String, String> udtOwnersMap, String udtName,
			JdbcTemplate jdbcTemplate, String targetUser, JdbcTemplate targetJdbcTemplate);

	/**
	 * Method to get user defined data type.
	 * 
	 * @param udtOwnersMap
	 * @param udtName
	 * @param jdbcTemplate
	 */
	public ArrayList<String> getUserDefinedDataType(HashMap<String, String> udtOwnersMap, String udtName,
			JdbcTemplate jdbcTemplate);

	/**
	 * The statement text is passed as a StringBuffer, and owner and tableName are passed
	 * separately from it.
	 */
	public void executeCreateTable(JdbcTemplate jdbcTemplate, StringBuffer createTableQuery, String owner,
			String tableName) throws Exception;

	/**
	 * flags is an int bit set in the style of the masks declared above.
	 */
	public void executeCreateTable(JdbcTemplate jdbcTemplate, StringBuffer createTableQuery, String owner,
			String tableName, int flags) throws Exception;

	public void executeAlterTable(JdbcTemplate jdbcTemplate, StringBuffer alterTableQuery) throws Exception;

	public void executeCreateIndex(JdbcTemplate jdbcTemplate, StringBuffer createIndexQuery, String owner,
			String indexName) throws Exception;

	/**
	 * Method to get rowid special column information
	 * 
	 * @return
	 */
	public String[] getRowIdColumnDetails();

	/**
	 * estimatePercent and degree are passed as Strings even when they hold numbers. The
	 * six-argument overload adds degree.
	 */
	public void analyzeTable(JdbcTemplate jdbcTemplate, String owner, String tableName, String estimatePercent,
			String methodOpt);

	public void analyzeTable(JdbcTemplate jdbcTemplate, String owner, String tableName, String estimatePercent,
			String methodOpt, String degree);

	public String getCreateTableScript(String tableName, String tableOwner, List<ColumnBean> columns);

	/**
	 * ignoreColList is one String, not a List of column names.
	 */
	public void createTable(JdbcTemplate jdbcTemplate, String tableName, String tableOwner, List<ColumnBean> columns,
			String ignoreColList, String delCharacter) throws Exception;

	public void createTable(JdbcTemplate jdbcTemplate, JdbcTemplate sourceJdbcTemplate, String tableName,
			String tableOwner, String sourceOwner, List<ColumnBean> columns, String ignoreColList, String delCharacter,
			int flags) throws Exception;

	public void createTable(JdbcTemplate jdbcTemplate, String tableName, String tableOwner, List<ColumnBean> columns,
			String ignoreColList, String delCharacter, boolean isSourceFlat) throws Exception;

	public void createTable(JdbcTemplate jdbcTemplate, String tableName, String tableOwner, List<ColumnBean> columns,
			String ignoreColList, String delCharacter, int flags) throws Exception;

	public String getAlterTableScript(String owner, String tableName, ColumnBean column, boolean modify);

	/**
	 * The overloads differ only in how source column information is given: none, the whole source
	 * list, or one source column.
	 */
	public String getAlterTableScript(String owner, String tableName, ColumnBean column, boolean modify,
			List<ColumnBean> srcColumns);

	public String getAlterTableScript(String owner, String tableName, ColumnBean column, boolean modify,
			ColumnBean sourceColumn);

	/**
	 * dropTableIndexes covers all indexes of the table, while dropUniqueIndexesOnTable covers only
	 * the unique ones.
	 */
	public void dropTableIndexes(JdbcTemplate jdbcTemplate, String owner, String tableName) throws Exception;

	public void dropUniqueIndexesOnTable(JdbcTemplate jdbcTemplate, String owner, String tableName) throws Exception;

	/**
	 * Parallel DML is switched on a Connection, not a JdbcTemplate. Pair each enable with
	 * disableParallelDml on the same Connection before that Connection is reused.
	 */
	public void enableParallelDml(Connection conn) throws Exception;

	public void disableParallelDml(Connection conn) throws Exception;

	/**
	 * sid and serial identify the session to trace and are passed as Strings. Pair each call with
	 * disableTrace on the same Connection.
	 */
	public void enableTrace(Connection conn, String sid, String serial) throws Exception;

	public void disableTrace(Connection conn) throws Exception;

	public String getSessionId(Connection conn);

	public List<String> getAllUserTables(JdbcTemplate jdbcTemplate) throws Exception;

	public void enableConstraints(JdbcTemplate jdbcTemplate, String tableOwner, String tableName, String condition)
			throws Exception;

	public void disableConstraints(JdbcTemplate jdbcTemplate, String tableOwner, String tableName, String condition,
			boolean exceptionEnabled) throws Exception;

	public void enableTriggers(JdbcTemplate jdbcTemplate, String rep_owner, String tableName, String condition)
			throws Exception;

	public void disableTriggers(JdbcTemplate jdbcTemplate, String rep_owner, String tableName, String condition)
			throws Exception;

	public List<IndexBean> getIndexDetailsForTable(JdbcTemplate jdbcTemplate, String owner, String tableName);

	public String getCreateIndexScript(IndexBean index, String owner, String tableName);

	/**
	 * This method takes the list returned by disableEnabledTriggers, so only the triggers switched
	 * off there are switched back on. Triggers that were already disabled stay disabled.
	 */
	public void enableDisabledTriggers(JdbcTemplate jdbcTemplate, List<String> disabledTriggers, String tableOwner)
			throws Exception;

	public List<String> disableEnabledTriggers(JdbcTemplate jdbcTemplate, String tableOwner, String tableName,
			String triggerType) throws Exception;

	public int getExportImportStatus(int exportTaskId, int connectionId);

	/**
	 * Method to create database link in the database referenced by
	 * jdbcTemplate.
	 * 
	 * @param jdbcTemplate
	 * @param connectionAttributes
	 * @param linkName
	 * @param dropLinkIfExists
	 */
	public void createDbLink(JdbcTemplate jdbcTemplate, List<RepositoryAttributeBean> connectionAttributes,
			String linkName, boolean dropLinkIfExists) throws Exception;

	/**
	 * Method to drop database link specified by linkname parameter.
	 * 
	 * @param jdbcTemplate
	 * @param linkName
	 */
	public void dropDbLink(JdbcTemplate jdbcTemplate, String linkName, boolean isInformational) throws Exception;

	/**
	 * Method to get rownumber special column information
	 * 
	 * @return
	 */
	public String[] getRowNumberColumnDetails();

	/**
	 * Method to prefix the source user name to custom types of columns.
	 * 
	 * @param targetColumns
	 * @param typeOwnersMap
	 * @return
	 */
	public List<ColumnBean> prefixSourceSchemaNameToCustomType(List<ColumnBean> targetColumns,
			HashMap<String, String> typeOwnersMap);

	/**
	 * Method to remove formula named columns from column list.
	 * 
	 * @param sourceColumns
	 * @return
	 */
	public List<ColumnBean> removeFormulaColumn(List<ColumnBean> sourceColumns);

	/**
	 * Method to get owners map for custom data types.
	 * 
	 * @param sourceColumns
	 * @param jdbcTemplate
	 * @return
	 */
	public HashMap<String, String> getColumnTypeOwnersMap(List<ColumnBean> sourceColumns, JdbcTemplate jdbcTemplate);

	/**
	 * Method to get table partition script for given table, bank name, key
	 * part.
	 * 
	 * @param jdbcTemplate
	 * @param owner
	 * @param tableName
	 * @param partitionBy
	 * @param bankName
	 * @param query
	 * @param keyPart
	 * @return
	 */
	public String getTablePartitionCreateScript(JdbcTemplate jdbcTemplate, String owner, String tableName,
			String partitionBy, String bankName, String query, int keyPart);

	/**
	 * Method to get index partition create script
	 * 
	 * @param jdbcTemplate
	 * @param owner
	 * @param indexName
	 * @param tableName
	 * @param partitionBy
	 * @param bankName
	 * @param query
	 * @param keyPart
	 * @return
	 */
	public String getIndexPartitionCreateScript(JdbcTemplate jdbcTemplate, String owner, String indexName,
			String tableName, String partitionBy, String bankName, String query, int keyPart);

	/**
	 * Method to synchronise partitions by simply copying partition details (if
	 * required) to target bank
	 * 
	 * @param sourceJdbcTemplate
	 * @param targetJdbcTemplate
	 * @param sourceSchema
	 * @param targetSchema
	 * @param targetBankName
	 * @param sourceBankName
	 * @param paramValue
	 * @param bankNumber
	 * @return -1 if existing partition(s) is not reused 1 if existing
	 *         partition(s) reused n where (n>1) Non-Negative number
	 *         representing number of new partition(s) which should be created
	 *         for specified table.
	 */
	public int syncPartitions(JdbcTemplate sourceJdbcTemplate, JdbcTemplate targetJdbcTemplate, String sourceSchema,
			String targetSchema, String targetBankName, String sourceBankName, String paramValue, int bankNumber);

	/**
	 * Method to syncNestedTables and return value represents if nested
	 * recreation has to considered or not.
	 * 
	 * @param jdbcTemplate
	 * @param columns
	 * @return
	 */
	public boolean isTableNested(JdbcTemplate jdbcTemplate, List<ColumnBean> columns);

	/**
	 * Method to prepare list of nested table bean objects to be used for type
	 * level operations.
	 * 
	 * @param jdbcTemplate
	 * @param columns
	 * @return
	 */
	public List<NestedTableBean> getNestedTables(JdbcTemplate jdbcTemplate, List<ColumnBean> columns);

	/**
	 * Method to compile source & target nested table types using source parent
	 * type and target parent type.
	 * 
	 * @param sourceJdbcTemplate
	 * @param targetJdbcTemplate
	 * @param nestedTables
	 */
	public void compileNestedTableTypes(JdbcTemplate sourceJdbcTemplate, JdbcTemplate targetJdbcTemplate,
			List<NestedTableBean> nestedTables);

}
