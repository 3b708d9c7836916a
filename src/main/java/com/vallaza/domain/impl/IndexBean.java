/*
 * Describes one table index by its name, type, uniqueness rule, and the columns it covers.
 */
package com.vallaza.domain.impl;

import java.util.List;

/**
 * An index of a table and its columns.
 */
public class IndexBean extends DomainImpl {

	private String indexName;
	private String indexType;
	private String uniqueRule;
	/**
	 * Stored by reference in the order the caller gives; a null list and an empty list are both
	 * kept unchanged.
	 */
	private List<String> indexColumns;

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public String getIndexType() {
		return indexType;
	}

	public void setIndexType(String indexType) {
		this.indexType = indexType;
	}

	public String getUniqueRule() {
		return uniqueRule;
	}

	public void setUniqueRule(String uniqueRule) {
		this.uniqueRule = uniqueRule;
	}

	public List<String> getIndexColumns() {
		return indexColumns;
	}

	public void setIndexColumns(List<String> indexColumns) {
		this.indexColumns = indexColumns;
	}
}
