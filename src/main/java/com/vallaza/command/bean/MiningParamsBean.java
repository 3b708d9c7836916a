/*
 * Carries every parameter a schema-mining run needs in one mutable object. That covers the JDBC
 * template and live connections for the mined database and the ID database, the job step being
 * logged, GUI choices such as table patterns, schemas and flags, and connection details stored
 * with a PFV. Every member is a plain field with a getter and setter that store and return the
 * same reference, with no validation and no copying. The bean holds Connection objects but never
 * opens or closes them, so whoever sets them keeps that responsibility.
 */
package com.vallaza.command.bean;

import com.vallaza.aop.AMEngineLogAdvice;

import java.sql.Connection;
import java.util.ArrayList;

import org.springframework.jdbc.core.JdbcTemplate;

public class MiningParamsBean {

	/**
	 * Package-private, like every field in this class, so code in the same package can read or
	 * change it without the accessors.
	 */
	JdbcTemplate miningJdbcTemplate;
	String idConndbType;
	/**
	 * Paired with idConndbType, which is stored separately from dbType, so this connection and the
	 * mining connection can be described by different database types.
	 */
	Connection idConn;
	String dbType;
	int jobStepId;
	AMEngineLogAdvice advice;
	Connection globalConn;
	/**
	 * Set through setExternalIdConn and read through isExternalIdConn, so JavaBeans introspection
	 * sees the property as externalIdConn, not isExternalIdConn.
	 */
	boolean isExternalIdConn;
	String homePlatform;

	//Parameters sent from GUI used in both mining and incremental mining
	String includeTblsPattern = null;
	String excludeTblsPattern = null;

	/**
	 * These GUI options are kept as text rather than booleans and stay null until the caller sets
	 * them.
	 */
	String mineChildren = null;

	String miningConnection = null;
	String mineExistingTbls = null;

	/**
	 * Typed as ArrayList rather than List, so setSchemas only accepts that class; it is null until
	 * set.
	 */
	ArrayList<String> schemas = null; // Input by user
	String driver = null;
	String username = null;// Input by user
	String encryptedpassword = null;// Input by user

	/**
	 * Primitive, so it reads 0 rather than null until setPfvId is called.
	 */
	long pfvId = 0L;
	String mineApps = null;

	String release = null;
	String includeViews = null;

	// Pfv database insertion
	String idConnection = null;
	String idDriver = null;
	String idDbType = null;
	String idUser = null;
	/**
	 * Held alongside encryptedpassword; this bean performs no encryption or decryption, so each
	 * field keeps exactly what the caller stored.
	 */
	String password = null;

	/**
	 * Starts as an empty string, unlike the other String fields, which start as null, so
	 * getSqlServerServiceName returns a non-null value unless a caller sets null.
	 */
	String sqlServerServiceName = ""; // applicable only for Windows based
	// Sqlserver database

	boolean isPSPFV ; // for PowerSoft tables
	/**
	 * Both flags default to false, and nothing in this class prevents both from being set to true
	 * together.
	 */
	boolean physical = false;
	boolean logical = false;

	String sapMining = null;

	public String getSapMining() {
		return sapMining;
	}

	public void setSapMining(String sapMining) {
		this.sapMining = sapMining;
	}

	public AMEngineLogAdvice getAdvice() {
		return advice;
	} 
	
	public void setAdvice(AMEngineLogAdvice advice) {
		this.advice = advice;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public Connection getGlobalConn() {
		return globalConn;
	}

	public void setGlobalConn(Connection globalConn) {
		this.globalConn = globalConn;
	}

	public Connection getIdConn() {
		return idConn;
	}

	public void setIdConn(Connection idConn) {
		this.idConn = idConn;
	}

	public String getIdConndbType() {
		return idConndbType;
	}

	public void setIdConndbType(String idConndbType) {
		this.idConndbType = idConndbType;
	}

	public boolean isExternalIdConn() {
		return this.isExternalIdConn;
	}

	public void setExternalIdConn(boolean isExternalIdConn) {
		this.isExternalIdConn = isExternalIdConn;
	}

	public int getJobStepId() {
		return jobStepId;
	}

	public void setJobStepId(int jobStepId) {
		this.jobStepId = jobStepId;
	}

	public JdbcTemplate getMiningJdbcTemplate() {
		return miningJdbcTemplate;
	}

	public void setMiningJdbcTemplate(JdbcTemplate miningJdbcTemplate) {
		this.miningJdbcTemplate = miningJdbcTemplate;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getEncryptedpassword() {
		return encryptedpassword;
	}

	public void setEncryptedpassword(String encryptedpassword) {
		this.encryptedpassword = encryptedpassword;
	}

	public String getExcludeTblsPattern() {
		return excludeTblsPattern;
	}

	public void setExcludeTblsPattern(String excludeTblsPattern) {
		this.excludeTblsPattern = excludeTblsPattern;
	}

	public String getIdConnection() {
		return idConnection;
	}

	public void setIdConnection(String idConnection) {
		this.idConnection = idConnection;
	}

	public String getIdDbType() {
		return idDbType;
	}

	public void setIdDbType(String idDbType) {
		this.idDbType = idDbType;
	}

	public String getIdDriver() {
		return idDriver;
	}

	public void setIdDriver(String idDriver) {
		this.idDriver = idDriver;
	}

	public String getIdUser() {
		return idUser;
	}

	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}

	public String getIncludeTblsPattern() {
		return includeTblsPattern;
	}

	public void setIncludeTblsPattern(String includeTblsPattern) {
		this.includeTblsPattern = includeTblsPattern;
	}

	public String getIncludeViews() {
		return includeViews;
	}

	public void setIncludeViews(String includeViews) {
		this.includeViews = includeViews;
	}

	public String getMineApps() {
		return mineApps;
	}

	public void setMineApps(String mineApps) {
		this.mineApps = mineApps;
	}

	public String getMineChildren() {
		return mineChildren;
	}

	public void setMineChildren(String mineChildren) {
		this.mineChildren = mineChildren;
	}

	public String getMineExistingTbls() {
		return mineExistingTbls;
	}

	public void setMineExistingTbls(String mineExistingTbls) {
		this.mineExistingTbls = mineExistingTbls;
	}

	public String getMiningConnection() {
		return miningConnection;
	}

	public void setMiningConnection(String miningConnection) {
		this.miningConnection = miningConnection;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getPfvId() {
		return pfvId;
	}

	public void setPfvId(long pfvId) {
		this.pfvId = pfvId;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSqlServerServiceName() {
		return sqlServerServiceName;
	}

	public void setSqlServerServiceName(String sqlServerServiceName) {
		this.sqlServerServiceName = sqlServerServiceName;
	}

	/**
	 * With the isPSPFV and setPSPFV accessor pair, JavaBeans introspection names the property
	 * PSPFV, because a name starting with two capitals keeps its case.
	 */
	public boolean isPSPFV() {
		return isPSPFV;
	}

	public void setPSPFV(boolean isPSPFV) {
		this.isPSPFV = isPSPFV;
	}

	public boolean isPhysical() {
		return physical;
	}

	public void setPhysical(boolean physical) {
		this.physical = physical;
	}

	public boolean isLogical() {
		return logical;
	}

	public void setLogical(boolean logical) {
		this.logical = logical;
	}

	public String getHomePlatform() {
		return homePlatform;
	}

	public void setHomePlatform(String homePlatform) {
		this.homePlatform = homePlatform;
	}

	public ArrayList<String> getSchemas() {
		return schemas;
	}

	public void setSchemas(ArrayList<String> schemas) {
		this.schemas = schemas;
	}

}
