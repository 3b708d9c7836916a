/*
 * Stand-in for com.valmeto.ilm.visualization.bean.VisualizationBean of the visualization (JReport)
 * server's client library, which cannot be had: the catalogue's settings as DataVisualizationCatalogService
 * fills them, and whether VisualizationCatalog created the catalogue.
 */
package com.valmeto.ilm.visualization.bean;

import java.util.List;

public class VisualizationBean {

	private int repId;
	private int pfvid;
	private String pfvName;
	private String repoName;
	private String jserver;
	private String jreportKey;
	private String jreportUserId;
	private String catlogPath;
	private String catalogName;
	private String catalogSchemaName;
	private String catalogTableMappingName;
	private String catalogConnName;
	private String catalogConnDesc;
	private String catalogConnDriver;
	private String catalogConnURL;
	private String catalogConnUserID;
	private String catalogConnPassword;
	private boolean useODBCJDBCBridgeDriver;
	private boolean catlogCreated;
	private List<String> entityTableList;

	public int getRepId() { return repId; }
	public void setRepId(int repId) { this.repId = repId; }
	public int getPfvid() { return pfvid; }
	public void setPfvid(int pfvid) { this.pfvid = pfvid; }
	public String getPfvName() { return pfvName; }
	public void setPfvName(String pfvName) { this.pfvName = pfvName; }
	public String getRepoName() { return repoName; }
	public void setRepoName(String repoName) { this.repoName = repoName; }
	public String getJserver() { return jserver; }
	public void setJserver(String jserver) { this.jserver = jserver; }
	public String getJreportKey() { return jreportKey; }
	public void setJreportKey(String jreportKey) { this.jreportKey = jreportKey; }
	public String getJreportUserId() { return jreportUserId; }
	public void setJreportUserId(String jreportUserId) { this.jreportUserId = jreportUserId; }
	public String getCatlogPath() { return catlogPath; }
	public void setCatlogPath(String catlogPath) { this.catlogPath = catlogPath; }
	public String getCatalogName() { return catalogName; }
	public void setCatalogName(String catalogName) { this.catalogName = catalogName; }
	public String getCatalogSchemaName() { return catalogSchemaName; }
	public void setCatalogSchemaName(String catalogSchemaName) { this.catalogSchemaName = catalogSchemaName; }
	public String getCatalogTableMappingName() { return catalogTableMappingName; }
	public void setCatalogTableMappingName(String name) { this.catalogTableMappingName = name; }
	public String getCatalogConnName() { return catalogConnName; }
	public void setCatalogConnName(String catalogConnName) { this.catalogConnName = catalogConnName; }
	public String getCatalogConnDesc() { return catalogConnDesc; }
	public void setCatalogConnDesc(String catalogConnDesc) { this.catalogConnDesc = catalogConnDesc; }
	public String getCatalogConnDriver() { return catalogConnDriver; }
	public void setCatalogConnDriver(String catalogConnDriver) { this.catalogConnDriver = catalogConnDriver; }
	public String getCatalogConnURL() { return catalogConnURL; }
	public void setCatalogConnURL(String catalogConnURL) { this.catalogConnURL = catalogConnURL; }
	public String getCatalogConnUserID() { return catalogConnUserID; }
	public void setCatalogConnUserID(String catalogConnUserID) { this.catalogConnUserID = catalogConnUserID; }
	public String getCatalogConnPassword() { return catalogConnPassword; }
	public void setCatalogConnPassword(String catalogConnPassword) { this.catalogConnPassword = catalogConnPassword; }
	public boolean isUseODBCJDBCBridgeDriver() { return useODBCJDBCBridgeDriver; }
	public void setUseODBCJDBCBridgeDriver(boolean use) { this.useODBCJDBCBridgeDriver = use; }
	public boolean isCatlogCreated() { return catlogCreated; }
	public void setCatlogCreated(boolean catlogCreated) { this.catlogCreated = catlogCreated; }
	public List<String> getEntityTableList() { return entityTableList; }
	public void setEntityTableList(List<String> entityTableList) { this.entityTableList = entityTableList; }
}
