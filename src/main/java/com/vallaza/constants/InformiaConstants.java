/*
 * Holds shared constants: attribute keys for registering datasource connections, one-letter job
 * status codes with matching display labels, database type names, special column names, size and
 * timer defaults, and dotted property keys. Nothing is computed here. Code that looks up or
 * compares against these values depends on the string, so changing a value changes what stored
 * data matches, while renaming a field does not.
 */
package com.vallaza.constants;

/**
 * Fields in an interface are implicitly public, static and final, so any class implementing it can
 * use these names unqualified.
 */
public interface InformiaConstants {

	/* constants for registering entities like various datasources (nlQueries, informia home )*/
	public static final String HOST="HOST";
	public static final String PORT="PORT";
	public static final String SID="SID";
	public static final String DRIVER="DRIVER";
	public static final String USERNAME="USERNAME";
	public static final String PASSWORD="PASSWORD";
	public static final String DATABASE="DATABASE";
	/**
	 * Each REP_ constant's value drops the REP_ prefix, so REP_ADMIN_USERNAME stands for the key
	 * ADMIN_USERNAME; search stored attributes by the value, not the field name.
	 */
	public static final String REP_ADMIN_USERNAME="ADMIN_USERNAME";
	public static final String REP_ADMIN_PASSWORD="ADMIN_PASSWORD";
	public static final String REP_APPS_USERNAME="APPS_USERNAME";
	public static final String REP_APPS_PASSWORD="APPS_PASSWORD";
	public static final String REP_STAGING_USERNAME="STAGING_USERNAME";
	public static final String REP_STAGING_PASSWORD="STAGING_PASSWORD";
	public static final String REP_ADMIN_LOGIN="ADMIN_LOGIN";
	public static final String REP_APPS_LOGIN="APPS_LOGIN";
	public static final String REP_STAGING_LOGIN="STAGING_LOGIN";
	public static final String ADMIN_DATABASE_OWNER="ADMIN_DATABASE_OWNER";
	public static final String APPS_DATABASE_OWNER="APPS_DATABASE_OWNER";
	public static final String STAGING_DATABASE_OWNER="STAGING_DATABASE_OWNER";
	public static final String DATA_SOURCE="DATA_SOURCE";		
	public static final String DISABLE_TRIGGERS="DISABLE_TRIGGERS";
	public static final String REP_STAGING_TABLESPACE="STAGING_TABLESPACE";


	/**
	 * Each code pairs with the label sharing its suffix, for example STATUS_CODE_COMPLETE "C" with
	 * STATUS_COMPLETE "Completed". Letters recur elsewhere here: "N" is also NO, "R" also
	 * REFERENTIAL, "P" also PUBLISHED and PROGRAMS, so a bare letter means something only
	 * alongside the field it is compared with.
	 */
	public static final String STATUS_CODE_COMPLETE="C";
	public static final String STATUS_CODE_TERMINATE="T";
	public static final String STATUS_CODE_NOTEXECUTED="N";
	public static final String STATUS_CODE_PAUSED="P";
	public static final String STATUS_CODE_RUNNING="R";
	public static final String STATUS_CODE_ERROR="E";
	public static final String STATUS_CODE_WARNING="W";
	
	
	public static final String STATUS_WARNING = "Warning";
	public static final String STATUS_COMPLETE = "Completed";
	public static final String STATUS_TERMINATE = "Terminated";
	public static final String STATUS_NOTEXECUTED = "Not Executed";
	public static final String STATUS_PAUSED = "Paused";
	public static final String STATUS_RUNNING = "Running";
	public static final String STATUS_ERROR = "Error";

	/**
	 * These are special column names. The values keep underscores that the field names drop, such
	 * as VALLAZA_JOB_ID for VALLAZA_JOBID.
	 */
	public static final String VALLAZA_ROWID = "VALLAZA_ROWID";
	public static final String VALLAZA_JOBID = "VALLAZA_JOB_ID";
	public static final String VALLAZA_LOBID = "VALLAZA_LOB_ID";
	public static final String APP_ENTITY_TABLE_ID = "APP_ENTITY_TABLE_ID";
	
	public static final String VALLAZA_RETENTION_DATE = "VALLAZA_RETENTION_DATE";

	/*
	 * Degree of parallelism parameter marker.
	 */
	public static final String DOP_PARAM = "#";
	public static final String NUMERIC = "NUMERIC";
	/**
	 * Both are ints of 5000, the same type as the commitInterval and fetchSize parameters of
	 * copyTableDataUsingJDBC, so they can be passed straight through.
	 */
	public static final int DEFAULT_COMMIT_INTERVAL = 5000;
	public static final int DEFAULT_FETCH_SIZE = 5000;
	
	public static final int DEFAULT_MAIL_PORT = 25;

	public static final String ADD = "A";
	public static final String MODIFY = "M";
	public static final String YES = "Y";
	public static final String NO = "N";
	
	public static final String SYSADM = "SYSADM";
	public static final String SIEBEL = "SIEBEL";
	public static final String DELTEK = "DELTEK";
	public static final String CREATE = "CREATE";
	public static final String ALTER = "ALTER";

	/**
	 * The estimate percent is an int, while analyzeTable takes estimatePercent and methodOpt as
	 * Strings, so 10 must become "10" before being passed.
	 */
	public static final int DEFAULT_ESTIMATE_PERCENT = 10;
	public static final String DEFAULT_METHOD_OPT = "for all columns size 1";

	public static final String ORACLE = "ORACLE";
	public static final String SQLSERVER = "SQLSERVER";
	public static final String DB2 = "DB2";
	public static final String DB2ZOS = "DB2ZOS";
	/**
	 * SQLSERVER and MS_SQL_SERVER are different strings, so a check for one never matches the
	 * other.
	 */
	public static final String MS_SQL_SERVER = "MICROSOFT_SQL_SERVER";
	public static final String MYSQL = "MYSQL";
	public static final String UDB = "DB2/NT";
	public static final String LEGACY_DB = "LEGACY_ADAPTER";
	public static final String CUSTOM_JDBC = "CUSTOM_JDBC";
	public static final String PWX_ADAPTER = "POWER_EXCHANGE_ADAPTER";
	public static final String AS400_DB = "AS400_DB";
	public static final String REFERENTIAL = "R";
	public static final String DB2_ADAPTER = "DB2_ADAPTER";
	public static final String SYBASE_ADAPTER = "SYBASE_ADAPTER";
	public static final String TERADATA = "TERADATA";

	/**
	 * Same value as DB2_ADAPTER, so the two names are interchangeable in comparisons.
	 */
	public static final String DB2_ADAPTER_UDB = "DB2_ADAPTER";
	public static final String DB2_ADAPTER_AS400 = "DB2_AS400_ADAPTER";
	public static final String INFORMIX_ADAPTER = "INFORMIX_ADAPTER";
	public static final String MSSQL_ADAPTER = "MSSQL_ADAPTER";
	public static final String NETEZZA_ADAPTER = "NETEZZA_ADAPTER";
	public static final String VALLAZA_USERID = "VALLAZA_USERID";
	
	public static final String PUBLISHED = "P";
	public static final String DEFINITIONS = "D";
	public static final String PROGRAMS = "P";
	
	/**
	 * This key and ARC_MODE_PROPERTY, SAP_ON_WINDOWS, USE_PC_FOR_EXEC and sourceDatabaseType share
	 * the dotted informia. prefix, unlike the bare upper-case attribute keys.
	 */
	public static final String TEMP_DIR_PARAMETER ="informia.TempDirectory";
	
	//	Auto refresh time period
	public static final String JOBS_AUTO_REFRESH_TIME_PERIOD="JOBS_AUTO_REFRESH_TIME_PERIOD" ;
	/**
	 * The default is the String "10000", like the log view count "10" below, so callers must parse
	 * it to a number.
	 */
	public static final String JOBS_AUTO_REFRESH_TIME_PERIOD_DEFAULT="10000";

	//Date format
	public static final String DATE_FORMAT="dd-MMM-yyyy HH:mm:ssz";

	//Display AM job log page load default constant
	public static final String AM_JOBLOGLINES_VIEWCOUNT ="10";
	
	/*	Repository id of the home repository */
	public static final int HOME_REP_ID=0;
	
	/**
	 * Of the MF_ keys only this one's value equals its name; the others drop the _ATTR suffix, so
	 * MF_FTP_SERVER_ATTR holds "MF_FTP_SERVER".
	 */
	public static final String MF_HIGH_LEVEL_QUALIFIER = "MF_HIGH_LEVEL_QUALIFIER";
	public static final String MF_FTP_SERVER_ATTR = "MF_FTP_SERVER";
	public static final String MF_FTP_PORT_ATTR = "MF_FTP_PORT";
	public static final String MF_FTP_USER_ATTR = "MF_FTP_USER";
	public static final String MF_FTP_PASSWORD_ATTR = "MF_FTP_PASSWORD";
	public static final String MF_FTP_DEST_LOC_ATTR = "MF_FTP_DEST_LOC";
	
	public static final int DB2ZOS_PLATFORM = 18;
	public static final String ARC_MODE_PROPERTY = "informia.archiveMode";
	/**
	 * Lower-case, unlike most values here, so a case-sensitive comparison matches only "subset".
	 */
	public static final String SUBSET_ARCHIVE_MODE = "subset";
	public static final String ENFORCE_ENHANCED_SECURITY = "ENFORCE_ENHANCED_SECURITY";
	public static final String FAS_DOWN_MESSAGE = "Connection refused";
	public static final String FILE_ARCHIVE_DEFAULT_SCHEMA = "dbo";
	
	//custom jdbc
	public static final String JDBC_URL="JDBC_URL";
	public static final String DRIVER_NAME="DRIVER_NAME";
	
	/**expiry date column name*/
	public static final String EXPIRY_DATE_COL_NAME = "npa_expiry_date";
	
	public static final String CUSTOM_JDBC_DRIVER_PREFIX = "zz_";
	public static final String EXPIRY_DATE_COL_DESC = "Retention Expiration Date";
	public static final String INFA_UDT = "INFA_UDT";

		/**
		 * The value is "LEGACY_FAS", not "FAS", so it never equals FAS.
		 */
		public static final String FLAT_FILE = "LEGACY_FAS";
		public static final String FAS = "FAS";
		public static final String SAND_DEFAULT_DB = "ADM";
		
		public static final String SAP_ON_WINDOWS="informia.isSapOnWindows";
		
		/**
		 * One double-quote character; the backslash is Java escape syntax, not part of the value,
		 * and SINGLE_QUOTE likewise holds one apostrophe.
		 */
		public static final String QUOTE = "\"";
		public static final String SINGLE_QUOTE = "\'";
		/**
		 * The four-character delimiter has no regex metacharacters, so String.split treats it
		 * literally; it does contain "#", the same character as DOP_PARAM.
		 */
		public static final String CONSTRAINT_COLUMN_DELIMETER ="@##@";
		
	/**
	 * This name and EXPORT_INDEX_METADATA_CSV_FILE contain spaces and carry no file extension.
	 */
	public static final String MIGRATION_ROWCOUNT_CSV_FILE = "Migrated Tables Row Count Report";
	
	public static final String AUDIT_REPORT_PROGRAM_PARAM_NAME = "LogFileFullName";
	public static final int SOURCE_REPOSTORIES_LOV_ID = 1000000148;
	
	//Smart Partitioning
	public static final String SMART_PARTITION_PROGRAM_TYPE		=	"Smart Partitioning";
	public static final String EXPORT_INDEX_METADATA_CSV_FILE	= "Index Columns";
	public static final String USE_PC_FOR_EXEC = "informia.exposePCForExecution";
	
	public static final String sourceDatabaseType = "informia.pc.sourceDatabaseType";
	
	/**
	 * Has no informia. prefix, so it is a different key from USE_PC_FOR_EXEC.
	 */
	public static final String REP_ATTR_USE_PC_FOR_EXEC = "USE_PC_FOR_EXECUTION";

	
}
