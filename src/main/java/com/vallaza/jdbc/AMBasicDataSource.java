/*
 * DBCP data source that accepts an encrypted password and decrypts it into the real password. When
 * a schema name is set, each connection it hands out is first switched to that schema. The switch
 * statement comes from a vendor template chosen by matching the driver class name.
 */
package com.vallaza.jdbc;

import com.vallaza.server.util.StringEncryptor;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * When a connection is got from this datasource, if schemaname is configured,
 * then it is automatically set as default schema for the obtained connection
 * 
 */
public class AMBasicDataSource extends BasicDataSource {

	public static final String BEAN_NAME = "amhomeDataSource";
	public static final String DB2 = "DB2";
	public static final String ORACLE = "ORACLE";
	public static final String SQL_SERVER = "SQLSERVER";

	private String encryptedPassword;
	private static transient Logger logger = Logger
			.getLogger(AMBasicDataSource.class);

	private String schemaname;

	public String getSchemaname() {
		return schemaname;
	}

	public void setSchemaname(String schemaname) {
		this.schemaname = schemaname;
	}

	public String getEncryptedPassword() {
		return encryptedPassword;
	}

	/**
	 * A null or empty value leaves the password unchanged; if decryption fails, only a warning is
	 * logged and the earlier password stays in effect.
	 */
	public void setEncryptedPassword(String encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
		if (encryptedPassword != null && !encryptedPassword.isEmpty()) {
			try {
				setPassword(StringEncryptor.decrypt(encryptedPassword));
			} catch (Exception e) {
				logger.warn("Unable to decrypt password", e);
			}
		}
	}

	/**
	 * The statement is always closed. The connection is closed only when the schema switch failed,
	 * so a caller gets either an open, switched connection or an exception.
	 */
	public Connection getConnection() throws SQLException {
		Statement stmt = null;
		Connection con = null;
		boolean success = false;
		try {
			con = super.getConnection();
			if (getSchemaname() != null  && !getSchemaname().isEmpty()) {
				// Example: schema "SALES" on an Oracle driver runs "ALTER SESSION SET
				// CURRENT_SCHEMA=SALES". For an unrecognized driver the template is null, replace
				// throws NullPointerException, and the finally block closes the connection.
				String schemaChangeSQL = getSchemaChangeSQLTemplate(getDBType()).replace("&schemaName",getSchemaname());
				stmt = con.createStatement();
				stmt.execute(schemaChangeSQL);
			}
			success = true;
			return con;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (!success && con != null) {
				con.close();
			}
		}
	}

	/**
	 * Same schema switch and cleanup as getConnection() above, but for a connection opened with
	 * explicit credentials.
	 */
	public Connection getConnection(String username, String password)
			throws SQLException {
		Statement stmt = null;
		Connection con = null;
		boolean success = false;
		try {
			con = super.getConnection(username, password);
			if (getSchemaname() != null  && !getSchemaname().isEmpty()) {
				String schemaChangeSQL = getSchemaChangeSQLTemplate(getDBType()).replace("&schemaName",getSchemaname());
				stmt = con.createStatement();
				stmt.execute(schemaChangeSQL);
			}
			success = true;
			return con;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (!success && con != null) {
				con.close();
			}
		}

	}
	
	/**
	 * Case-insensitive substring match on the driver class name, tried in the order DB2, ORACLE,
	 * SQLSERVER. For example, "oracle.jdbc.OracleDriver" gives ORACLE; no match gives null.
	 */
	public String getDBType(){
		String driverClassName = getDriverClassName();
		if(driverClassName.toUpperCase().contains(DB2)){
			return DB2;
		}else if(driverClassName.toUpperCase().contains(ORACLE)){
			return ORACLE;
		}else if(driverClassName.toUpperCase().contains(SQL_SERVER)){
			return SQL_SERVER;
		}
		return null;
	}
	
	/**
	 * Each template holds a &schemaName placeholder that the callers replace with the raw schema
	 * name.
	 */
	private String getSchemaChangeSQLTemplate(String dbType){
		if(DB2.equalsIgnoreCase(dbType)){
			return "SET SCHEMA &schemaName";
		}else if(ORACLE.equalsIgnoreCase(dbType)){
			return "ALTER SESSION SET CURRENT_SCHEMA=&schemaName";
		}else if(SQL_SERVER.equalsIgnoreCase(dbType)){
			return "USE &schemaName";
		}
		return null;
		
	}
}
