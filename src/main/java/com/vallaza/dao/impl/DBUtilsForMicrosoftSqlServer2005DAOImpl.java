package com.vallaza.dao.impl;

import com.vallaza.util.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBUtilsForMicrosoftSqlServer2005DAOImpl  extends DBUtilsForMicrosoftSqlServerDAOImpl {
	private static Log log = LogFactory
			.getLog(DBUtilsForMicrosoftSqlServer2005DAOImpl.class);

	

	@Override
	public String convertToSqlServerCompatiblDataTypes(String sql) {
		if(sql!=null){
			// Tabs become spaces so a tab-separated DATE still matches the space-bounded patterns
			// below, while names merely containing DATE are left alone.
			sql = sql.replace("\t", "  ");
			sql = StringUtil.replaceAllIgnoreCase(sql, " DATE ", " DATETIME "); // fix for DATE data type, repalce with DATETIME datatype
			sql = StringUtil.replaceAllIgnoreCase(sql, " DATE,", " DATETIME,"); // fix for DATE data type, repalce with DATETIME datatype
		}

		return super.convertToSqlServerCompatiblDataTypes(sql);
	}

	
}
