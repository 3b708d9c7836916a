/*
 * Carries the criteria of a repository search from the screen to
 * DataRepositoryCommand.getFilteredRepositoryList. In DataRepositoryScreensTest, the name "rc1"
 * finds a repository named SRC1, a blank platform name leaves the result unchanged, and a product
 * name the repository lacks empties it.
 */
package com.vallaza.command.bean;

/**
 * The search fields of the data repository screen.
 */
public class RepositorySearchBean {

	private String repositoryName;
	private String description;
	private String pfvName;
	private String platformName;
	private String productName;
	/**
	 * An int, so an unset search carries type 0; the tests set 1 for source repositories.
	 */
	private int repTypeId;

	public String getRepositoryName() {
		return repositoryName;
	}

	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPfvName() {
		return pfvName;
	}

	public void setPfvName(String pfvName) {
		this.pfvName = pfvName;
	}

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getRepTypeId() {
		return repTypeId;
	}

	public void setRepTypeId(int repTypeId) {
		this.repTypeId = repTypeId;
	}
}
