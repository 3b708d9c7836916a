/*
 * Tightens the Oracle copy rules: a remote insert-as-select is allowed only when each column's
 * declared type is in a fixed handled list, and special columns include LONG-style types,
 * VARBINARY and any column whose type has an owner.
 */
package com.vallaza.dao.impl;

import com.vallaza.domain.impl.ColumnBean;

import java.util.List;

public class CopyTableDataForOracle9iDAOImpl extends CopyTableDataForOracleDAOImpl {
	
	@Override
	protected boolean canDoInsertAsSelect(List<ColumnBean> columnList, boolean isRemoteSelect) {
		// Non-remote selects use the parent's rule; an empty column list returns true.
		if (isRemoteSelect) {
			boolean canDoInsertAsSelect = true;
			String [] manageableTypes = new String[]{"VARCHAR2", "NVARCHAR2", "VARCHAR", "CHAR", "NCHAR", "NUMERIC", "NUMBER", "DECIMAL", "PLS_INTEGER", "BINARY_INTEGER",
					"DATE", "TIMESTAMP", "TIMESTAMP(6)", "ROWID", "UROWID", "CLOB", "BLOB", "RAW"};
			
			for (ColumnBean columnBean : columnList) {
				boolean typeFound = false;
				for (String manageableType : manageableTypes) {
					// A null or blank type counts as handled; others must equal a listed name
					// ignoring case, so "TIMESTAMP(3)" fails.
					if (columnBean.getColumnType() == null || columnBean.getColumnType().trim().length() == 0 || manageableType.equalsIgnoreCase(columnBean.getColumnType())) {
						typeFound = true;
						break;
					}
				}
				
				if (!typeFound) {
					canDoInsertAsSelect = false;
					break;
				}
			}
			
			return canDoInsertAsSelect;
		}
		
		return super.canDoInsertAsSelect(columnList, isRemoteSelect);
	}
	
	@Override
	public boolean doesSpecialColumnExist(List<ColumnBean> columnList) {
		boolean hasSpecialColumn = false;
		String [] specialTypes = new String[]{"LONG", "LONG RAW", "LONG VARBINARY", "LONG VARCHAR", "VARBINARY"};
		for (ColumnBean columnBean : columnList) {
			for (String specialType : specialTypes) {
				if (specialType.equalsIgnoreCase(columnBean.getColumnType())) {
					hasSpecialColumn = true;
					break;
				}
			}
		}
		
		// The owner check runs only when no listed special type matched.
		if (!hasSpecialColumn) {
			for (ColumnBean col : columnList) {
				if (col.getColumnTypeOwner() != null) {
					hasSpecialColumn = true;
				}
			}
		}
		
		return hasSpecialColumn;
	}
}
