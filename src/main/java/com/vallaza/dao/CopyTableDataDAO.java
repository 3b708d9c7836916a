package com.vallaza.dao;

import com.vallaza.domain.impl.ColumnBean;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Interface for methods to copy table data from specified source to target
 * table. This method uses dedicated connection of source and target
 * elements(banks) to copy the data.
 * 
 */
public interface CopyTableDataDAO {
	public final static String BEAN_NAME = "copyTableDataDAO";

	/**
	 * This is a single-bit mask. Test it with (flags & NO_APPEND_HINT) != 0 and combine it with
	 * further masks using |.
	 */
	public static final int NO_APPEND_HINT = 0x01;

	public boolean doesSpecialColumnExist(List<ColumnBean> sourceColumns);

	/**
	 * @param sourceTableName
	 * @param targetTableName
	 * @param columns
	 * @param whereClause
	 * @param sourceJdbcTemplate
	 * @param targetJdbcTemplate
	 * @param commitInterval
	 * @param fetchSize
	 * @param versionCount
	 * @param flags
	 * @throws Exception
	 */
	public long copyTableDataUsingJDBC(String sourceTableName, String targetTableName, List<ColumnBean> columns,
			String whereClause, JdbcTemplate sourceJdbcTemplate, JdbcTemplate targetJdbcTemplate, 
			int commitInterval, int fetchSize, int versionCount, int flags) throws Exception;
	
	/**
	 * Each overload adds trailing parameters to the previous one. This one adds delimiters, file
	 * name and path, and the verification switch; the next adds isSourceFlat, and the last adds
	 * options.
	 */
	public long copyTableDataUsingJDBC(String sourceTableName, String targetTableName, List<ColumnBean> columns, String whereClause,
			JdbcTemplate sourceJdbcTemplate, JdbcTemplate targetJdbcTemplate, int commitInterval, int fetchSize,
			int versionCount, int flags,String delCharacter,String targetDelCharacter, String fileName,String filePath, boolean isVerficationRequired) throws Exception;

	public long copyTableDataUsingJDBC(String sourceTableName, String targetTableName, List<ColumnBean> columns, String whereClause,
			JdbcTemplate sourceJdbcTemplate, JdbcTemplate targetJdbcTemplate, int commitInterval, int fetchSize,
			int versionCount, int flags,String delCharacter,String targetDelCharacter, String fileName,String filePath, boolean isVerficationRequired,
			boolean isSourceFlat) throws Exception;

	public long copyTableDataUsingJDBC(String sourceTableName, String targetTableName, List<ColumnBean> columns, String whereClause,
			JdbcTemplate sourceJdbcTemplate, JdbcTemplate targetJdbcTemplate, int commitInterval, int fetchSize,
			int versionCount, int flags,String delCharacter,String targetDelCharacter, String fileName,String filePath, boolean isVerficationRequired,
			boolean isSourceFlat, int options) throws Exception;
}
