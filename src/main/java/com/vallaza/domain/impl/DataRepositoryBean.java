/*
 * Holds a data repository's name, a separate repository name, a platform id, a repository id and a
 * type id as plain settable values. No validation or derivation takes place, and unset ints read
 * as zero.
 */
package com.vallaza.domain.impl;

/**
 * Holds the names, platform id and type id of a data repository.
 */
public class DataRepositoryBean extends DomainImpl {

	/**
	 * Independent of repName: setName and setRepName each write only their own field.
	 */
	private String name;
	private String repName;
	private int platformId;
	private int repId;
	private int repTypeId;

	public String getRepName() {
		return repName;
	}

	public void setRepName(String pName) {
		repName = pName;
	}

	public int getPlatformId() {
		return platformId;
	}

	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}

	public int getRepId() {
		return repId;
	}

	public void setRepId(int repId) {
		this.repId = repId;
	}

	public int getRepTypeId() {
		return repTypeId;
	}

	public void setRepTypeId(int repTypeId) {
		this.repTypeId = repTypeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String pName) {
		name = pName;
	}

}
