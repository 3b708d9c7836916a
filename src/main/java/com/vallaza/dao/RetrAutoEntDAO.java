/*
 * Declares retrieval of schemas, meta tables and meta application details over a caller-supplied
 * JDBC Connection. processTableList then takes the selected table rows with upload, overwrite and
 * process settings and returns an int. The string constants hold single-letter codes, class URIs,
 * program parameters and a timestamp pattern.
 */
package com.vallaza.dao;

import com.vallaza.command.bean.RetrAutoEntParamsBean;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public interface RetrAutoEntDAO {

	public static final String BEAN_NAME = "retrAutoEntDAO";

	/**
	 * Single-letter codes kept as Strings, so they are compared with equals rather than as chars.
	 */
	public static final String POOL_CLUSTER = "H";
	public static final String POOL_CLUSTER_ARCHIVED_DATA = "M";
	public static final String TRANSPARENT_CLUSTER_ARCHIVED_DATA = "E";
	public static final String TRANSPARENT_TABLE_ARCHIVED_DATA = "B";
	public static final String INSERT_INTO_ARCHIVE_TABLES = "Insert into Archive Tables";

	public static final String ARCHIVE_SAP_LOGICAL_TABLE = "java://com.vallaza.archive.dao.impl.ArchiveSapLogicalTable";
	public static final String ARCHIVE_SAP_ARCHIVED_TABLE = "java://com.vallaza.archive.dao.impl.ArchiveSapArchivedTable";


	/**
	 * Written as one "NAME=value" pair, ready to pass as a single parameter string.
	 */
	public static final String PARAM_ABAP_PROGRAM_NAME_ADK = "ABAP_PRG_NAME=ZINFA_COPY_ADK_FILES_TO_BCP";

	
	public static final String PARAM_ABAP_PROGRAM_NAME_HR = "ABAP_PRG_NAME=ZINFA_CREATE_BCP_FILES_MAIN";

	/**
	 * Gives a four-digit year, month and day joined by hyphens, then a hyphen and a 24-hour time
	 * with dots between hours, minutes and seconds.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd-HH.mm.ss";
	
	//For GET methods
	public static final String GET_HOME_PLATFORM_NAME_GIVEN_HOME_PLATFORM_ID = "ARCHIVE#RETIRE#GET#PLATFORM#NAME";

	/**
	 * Returns a raw ArrayList, so callers must cast its elements.
	 */
	public ArrayList getSchemas(final Connection connection,
			final int applicationId);
	
	public ArrayList<RetrAutoEntParamsBean> getMetaTableList(final Connection connection,
			final int applicationType,
			final String objectId);
	
	
	/**
	 * The selected tables arrive as RetrAutoEntParamsBean rows, the same element type
	 * getMetaTableList returns. applicationMap has the same String-to-Integer shape
	 * getMetaApplicationDetails returns.
	 */
	public int processTableList(final Connection connection,
			final ArrayList<RetrAutoEntParamsBean> selectedTables,
			final int selectedApplicationId,
			final String selectedTableName,
			final String databaseType,
			final int uploadPfvId,
			final int selectedApplicationTypeId,
			final boolean overWriteDatabaseVersion,
			final String userName, int processId,
			final HashMap<String,Integer> applicationMap,
			boolean inactive) throws Exception;

	/**
	 * The parameter is named installationTypeId although the method is named setPfvId.
	 */
	public void setPfvId(int installationTypeId);
	public HashMap<String, Integer> getMetaApplicationDetails(final Connection connection, final int applicationId) ;
	public int getSAPMetaTableTypeCount(final Connection connection, final int applicationId) ;
	public String getHomePlatformNameGivenId() throws Exception;
	
}
