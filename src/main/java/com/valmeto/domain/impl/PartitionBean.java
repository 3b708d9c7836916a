/*
 * Holds one partition's name, compression, position and high value as a mutable bean. Equality and
 * hashing use the partition name alone, so beans with the same name but different positions or
 * high values count as equal in sets and maps.
 */
package com.valmeto.domain.impl;

import java.util.Objects;

public class PartitionBean {
	
	String partitionName;
	String compression;
	int partitionPosition;
	String highValue;

	public String getPartitionName() {
		return partitionName;
	}

	public void setPartitionName(String partitionName) {
		this.partitionName = partitionName;
	}

	public int getPartitionPosition() {
		return partitionPosition;
	}

	public void setPartitionPosition(int partitionPosition) {
		this.partitionPosition = partitionPosition;
	}

	public String getHighValue() {
		return highValue;
	}

	public void setHighValue(String highValue) {
		this.highValue = highValue;
	}
	public String getCompression() {
		return compression;
	}

	public void setCompression(String compression) {
		this.compression = compression;
	}

	@Override
	public int hashCode() {
		// Consistent with equals, which compares partition names only
		return Objects.hashCode(partitionName);
	}

	/**
	 * Null and any object that is not a PartitionBean are unequal. Otherwise only the names
	 * decide, and the other three fields are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PartitionBean)) {
			return false;
		}
		PartitionBean partBean = (PartitionBean) obj;
		if (partitionName.equals(partBean.partitionName)) {
			return true;
		} else {
			return false;
		}
	}
	
}
